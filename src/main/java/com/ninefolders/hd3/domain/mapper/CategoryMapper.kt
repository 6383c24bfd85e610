/*
 * Copies a stored category's id, name and colour into the screen model.
 */
package com.ninefolders.hd3.domain.mapper

import com.ninefolders.hd3.domain.entity.CategoryEntity
import com.ninefolders.hd3.domain.model.virtual.Category

fun CategoryEntity.toUiMapper(): Category = Category(id, name, color)
