// Stand-in for the AI service (server) that owns the extractions: it applies the task or event
// status change it is asked for to the extraction it is sent and returns the result.
package so.rework.service.ai

import com.rework.foundation.model.ai.AiExtraction

/**
 * A null status clears the user's status: a task goes back to its original status (orgStatus),
 * an event to none. An id the extraction does not hold is an error, as the server answers it.
 */
class AiService {
    fun changeTaskStatus(extraction: AiExtraction, taskId: String, status: String?): AiExtraction {
        require(extraction.tasks.any { it.id == taskId }) { "task $taskId not found" }
        return extraction.copy(tasks = extraction.tasks.map { if (it.id == taskId) it.copy(status = status ?: it.orgStatus) else it })
    }

    fun changeEventStatus(extraction: AiExtraction, eventId: String, status: String?): AiExtraction {
        require(extraction.events.any { it.id == eventId }) { "event $eventId not found" }
        return extraction.copy(events = extraction.events.map { if (it.id == eventId) it.copy(status = status) else it })
    }
}
