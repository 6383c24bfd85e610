package so.rework.app.ui.screens.agent

import kotlin.jvm.functions.Function1

// Slot transformer used when dismissing: always clears the active configuration.
internal object CloseThreadViewDismissMapper : Function1<Any?, Any?> {

    /**
     * Returning null for any input means the dismissed slot never keeps a configuration.
     */
    override fun invoke(configuration: Any?): Any? {
        return null
    }
}
