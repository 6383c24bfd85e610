package com.ninefolders.hd3

/**
 * The app's log: lines go to standard error with their level.
 */
object LogTimber {
    fun i(message: String) = log("I", message, null)
    fun w(message: String) = log("W", message, null)
    /**
     * With no message, an empty line is printed before the stack trace.
     */
    fun wtf(throwable: Throwable?, message: String? = null) = log("WTF", message ?: "", throwable)

    private fun log(level: String, message: String, throwable: Throwable?) {
        // Lines read as level, then a slash, then the message, e.g. "W/retry".
        System.err.println("$level/$message")
        throwable?.printStackTrace()
    }
}
