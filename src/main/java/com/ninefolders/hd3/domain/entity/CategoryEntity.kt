package com.ninefolders.hd3.domain.entity

import kotlinx.serialization.Serializable

@Serializable
data class CategoryEntity(val id: Long, val name: String, val color: Int = 0)
