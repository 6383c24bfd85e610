// Stand-in for Android's android.util.Log: prints the level, tag, message and throwable.
package android.util

object Log {
    /**
     * Returns Unit here, unlike Android's Log.d, which returns an int.
     */
    fun d(tag: String?, msg: String) = print('D', tag, msg, null)

    fun e(tag: String?, msg: String, tr: Throwable? = null) = print('E', tag, msg, tr)

    private fun print(level: Char, tag: String?, msg: String, tr: Throwable?) {
        val out = if (level == 'E') System.err else System.out
        out.println("$level/$tag: $msg")
        tr?.printStackTrace(out)
    }
}
