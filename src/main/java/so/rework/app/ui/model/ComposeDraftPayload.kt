package so.rework.app.ui.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A draft the AI agent page asks to open in compose; body is the prompt the AI writes from.
 */
@Serializable
data class ComposeDraftPayload(
    @SerialName("compose_type") val composeType: String? = null,
    val subject: String? = null,
    val body: String? = null,
    @SerialName("to") val toList: List<String> = emptyList(),
    @SerialName("cc") val ccList: List<String> = emptyList(),
    @SerialName("bcc") val bccList: List<String> = emptyList(),
) {
    /**
     * Fields missing from the JSON take their defaults: null text and empty address lists. Any
     * decoding error gives null.
     */
    companion object {
        /** Null when the JSON is not a payload. */
        fun from(json: String): ComposeDraftPayload? = runCatching { jsonWithOption.decodeFromString(serializer(), json) }.getOrNull()
    }
}
