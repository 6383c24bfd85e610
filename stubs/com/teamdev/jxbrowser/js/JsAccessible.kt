// Stand-in for JxBrowser's JsAccessible: marks the members the page's scripts may call.
package com.teamdev.jxbrowser.js

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsAccessible
