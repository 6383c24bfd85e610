/*
 * Reports an exception only by printing its stack trace to standard error.
 */
package so.rework.app.data.manager

class CrashReportManager {
    fun sendException(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
