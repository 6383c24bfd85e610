// Stand-in for JxBrowser's JsObject: a page object, here a plain map of properties.
package com.teamdev.jxbrowser.js

import java.util.Optional

open class JsObject {
    private val properties = mutableMapOf<String, Any?>()

    fun putProperty(name: String, value: Any?): Boolean = synchronized(properties) {
        properties[name] = value
        true
    }

    /** The property's value, empty when it is missing or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> property(name: String): Optional<T> = synchronized(properties) {
        Optional.ofNullable(properties[name] as T?)
    }

    fun hasProperty(name: String): Boolean = synchronized(properties) { name in properties }

    fun propertyNames(): List<String> = synchronized(properties) { properties.keys.toList() }
}
