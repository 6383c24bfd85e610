package com.ninefolders.hd3.domain.platform

/**
 * The colours of letter avatars: a name always gets the same one.
 */
object ColorTable {
    private val colors = intArrayOf(0xFFE57373.toInt(), 0xFF64B5F6.toInt(), 0xFF81C784.toInt(), 0xFFFFB74D.toInt(), 0xFFBA68C8.toInt(), 0xFF4DB6AC.toInt())

    /**
     * Masking the sign bit keeps the hash non-negative, so the index below is never negative. Case
     * and outer spaces do not change the colour.
     */
    fun getLetterHashCode(name: String): Int = name.trim().lowercase().hashCode() and Int.MAX_VALUE

    fun getLetterColor(name: String): Int = colors[getLetterHashCode(name) % colors.size]
}
