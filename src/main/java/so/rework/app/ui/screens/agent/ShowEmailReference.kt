package so.rework.app.ui.screens.agent

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to showEmail on the given receiver; arity 3 and the JVM signature string must
 * match the target method.
 */
private class ShowEmailReference(
    receiver: Any,
) : FunctionReferenceImpl(
    3,
    receiver,
    DefaultAiAgentPaneComponent::class.java,
    "showEmail",
    "showEmail(Ljava/lang/String;Ljava/util/List;Z)V",
    0,
), Function3<String, List<String>?, Boolean, Any?> {
    /**
     * Forwards unchanged; aclEmails may be null, and popup opens the email in its own window.
     */
    override fun invoke(
        messageId: String,
        aclEmails: List<String>?,
        popup: Boolean,
    ) {
        (receiver as DefaultAiAgentPaneComponent).showEmail(messageId, aclEmails, popup)
    }
}
