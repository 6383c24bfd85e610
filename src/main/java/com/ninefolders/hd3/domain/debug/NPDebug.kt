package com.ninefolders.hd3.domain.debug

/**
 * The error is only built here; callers throw it themselves.
 */
object NPDebug {
    /**
     * The error thrown where code reaches a branch it must never take.
     */
    fun shouldNotBeHere(): IllegalStateException = IllegalStateException("should not be here")
}
