package so.rework.app.ui.model.threads

import com.rework.foundation.model.ai.AiEventExtraction
import com.rework.foundation.model.ai.AiSummary
import com.rework.foundation.model.ai.AiTaskExtraction
import so.rework.app.ui.model.dashboard.AiDashboard

/**
 * A message's AI extraction as a thread shows it.
 */
interface AiThreadExtraction {
    /**
     * The tasks and events shown; useInfo says whether the summary goes with them.
     */
    data class Extraction(
        val tasks: List<AiTaskExtraction>?,
        val events: List<AiEventExtraction>?,
        val useInfo: Boolean,
    ) {
        /**
         * Null when there is no summary or useInfo is false; the third field is always null here.
         */
        fun toAiInfo(aiSummary: AiSummary?): AiDashboard.AiInfo? =
            aiSummary?.takeIf { useInfo }?.let { AiDashboard.AiInfo(it.topic, it.summary, null) }
    }
}
