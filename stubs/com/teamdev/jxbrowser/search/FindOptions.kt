// Stand-in for JxBrowser's FindOptions: case matching and direction of a text search.
package com.teamdev.jxbrowser.search

class FindOptions private constructor(val matchCase: Boolean, val searchBackward: Boolean) {
    class Builder internal constructor() {
        private var case = false
        private var backward = false

        fun matchCase(value: Boolean) = apply { case = value }
        fun searchBackward(value: Boolean) = apply { backward = value }
        fun build() = FindOptions(case, backward)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
