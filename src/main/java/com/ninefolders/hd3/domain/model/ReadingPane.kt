package com.ninefolders.hd3.domain.model

/**
 * Where the reading pane sits: beside the list, or in its place (no split).
 */
enum class ReadingPane {
    Right,
    NoSplit,
}
