// Stand-in for JxBrowser's navigation events: LoadFinished, NavigationStarted, NavigationRedirected.
package com.teamdev.jxbrowser.navigation.event

import com.teamdev.jxbrowser.navigation.Navigation

/** Fired when a page has loaded, after the InjectJsCallback. */
class LoadFinished(private val navigation: Navigation) {
    fun navigation(): Navigation = navigation
}

/** Fired as a load starts; an observer may stop it with `navigation().stop()`. */
class NavigationStarted(private val navigation: Navigation, private val url: String, val isInMainFrame: Boolean) {
    fun navigation(): Navigation = navigation
    fun url(): String = url
}

/** The stand-in never redirects; a test may fire this through Browser.fire. */
class NavigationRedirected(private val navigation: Navigation, private val destinationUrl: String) {
    fun navigation(): Navigation = navigation
    fun destinationUrl(): String = destinationUrl
}
