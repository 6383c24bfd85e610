package so.rework.app.ui.screens.base

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.model.AppWindowClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.windows.AppRouter

/**
 * The component of a window the router opens; the window closes when setOpen(false) is called.
 */
abstract class BaseAppWindowComponent(
    appRouter: AppRouter,
    componentContext: ComponentContext,
    val windowSizeClass: AppWindowClass,
) : BaseComponent(componentContext) {
    /**
     * Starts open. setOpen only flips the flag, and whatever observes isOpen closes the window.
     */
    private val _isOpen = MutableStateFlow(true)
    val isOpen: StateFlow<Boolean> = _isOpen

    fun setOpen(open: Boolean) {
        _isOpen.value = open
    }
}
