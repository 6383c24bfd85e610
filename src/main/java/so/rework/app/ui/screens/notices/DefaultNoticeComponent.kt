package so.rework.app.ui.screens.notices

import com.arkivanov.decompose.ComponentContext
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.windows.AppRouter

/**
 * The main window's notices.
 */
class DefaultNoticeComponent(
    componentContext: ComponentContext,
    private val appRouter: AppRouter,
) : BaseComponent(componentContext)
