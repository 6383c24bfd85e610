/*
 * Serializable mail address that prints as "name <email>", or the bare email when unnamed.
 */
package com.ninefolders.hd3.domain.entity.values

import kotlinx.serialization.Serializable

@Serializable
data class Address(val name: String? = null, val email: String) {
    override fun toString(): String = if (name.isNullOrEmpty()) email else "$name <$email>"
}
