package com.ninefolders.hd3.domain.model.virtual

/**
 * A category as the screens show it.
 */
data class Category(val id: Long, val name: String, val color: Int)
