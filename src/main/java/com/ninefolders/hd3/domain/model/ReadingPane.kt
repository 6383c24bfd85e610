package com.ninefolders.hd3.domain.model

/**
 * Where the reading pane sits beside the mail list; NoSplit shows one of the two at a time.
 */
enum class ReadingPane {
    NoSplit,
    Right,
}
