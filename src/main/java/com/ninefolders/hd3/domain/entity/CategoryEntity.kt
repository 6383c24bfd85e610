package com.ninefolders.hd3.domain.entity

import kotlinx.serialization.Serializable

@Serializable
data class CategoryEntity(val id: Long, val name: String, val color: Int = 0) {
    /**
     * categoryIndex 5 (binary 101) gives ids 0 and 2; a negative index also includes 63.
     */
    companion object {
        /**
         * The category ids of a message's category index, a bit set: bit n stands for category n.
         */
        fun getCategoryIndexList(categoryIndex: Long): List<Long> = (0L until 64L).filter { categoryIndex shr it.toInt() and 1L == 1L }
    }
}
