/*
 * Enum of the two compose modes the app distinguishes: New and ReplyAll.
 */
package com.ninefolders.hd3.domain.model

enum class ComposeType {
    New,
    ReplyAll,
}
