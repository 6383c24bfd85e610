// Stand-in for JxBrowser's JsFunction: a function of the page that the app calls back.
package com.teamdev.jxbrowser.js

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A test makes one as the page's callback: each [invoke] records its arguments in [calls] and runs
 * [body], whose result it returns.
 */
class JsFunction(private val body: ((thisObject: JsObject?, args: List<Any?>) -> Any?)? = null) : JsObject() {
    /** The arguments of each call, in order. */
    val calls: MutableList<List<Any?>> = CopyOnWriteArrayList()

    fun invoke(thisObject: JsObject?, vararg args: Any?): Any? {
        val list = args.toList()
        calls.add(list)
        return body?.invoke(thisObject, list)
    }
}
