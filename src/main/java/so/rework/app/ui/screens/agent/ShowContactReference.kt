/*
 * Wraps a component instance as a callable reference to its showContact method, which takes one
 * Address.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.entity.values.Address
import kotlin.jvm.internal.AdaptedFunctionReference

// Adapts the non-suspending showContact to a suspend callback.
private class ShowContactReference(
    receiver: Any,
) : AdaptedFunctionReference(
    2,
    receiver,
    DefaultAiAgentPaneComponent::class.java,
    "showContact",
    "showContact(Lcom/ninefolders/hd3/domain/entity/values/Address;)V",
    4,
) {
    /**
     * The receiver is cast back to the component, so anything else passed in makes this call throw
     * ClassCastException.
     */
    suspend operator fun invoke(address: Address) {
        (receiver as DefaultAiAgentPaneComponent).showContact(address)
    }
}
