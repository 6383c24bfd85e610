package com.ninefolders.hd3.domain.exception

/**
 * The throwable's stack trace as text; empty for null.
 */
fun Throwable?.toStackTraceString(): String = this?.stackTraceToString() ?: ""
