/*
 * A person's display name and email address, held as a plain value.
 */
package com.ninefolders.hd3.domain.model.virtual

data class Person(val displayName: String, val email: String)
