// Stand-in for JxBrowser's MediaType: the kind of media element under a context menu.
package com.teamdev.jxbrowser.media

enum class MediaType { NONE, IMAGE, VIDEO, AUDIO }
