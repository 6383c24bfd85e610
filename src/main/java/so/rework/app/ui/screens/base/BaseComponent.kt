package so.rework.app.ui.screens.base

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A Decompose component with a coroutine scope on the main thread that ends with its lifecycle,
 * and a dispatcher that runs its event handlers one at a time.
 */
abstract class BaseComponent(componentContext: ComponentContext) : ComponentContext by componentContext {
    /**
     * SupervisorJob keeps one failed child from cancelling the rest, and Main.immediate skips the
     * redispatch when already on the main thread.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Work on this runs one task at a time on the Default pool.
     */
    val singleDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)

    init {
        lifecycle.doOnDestroy { coroutineScope.cancel() }
    }
}
