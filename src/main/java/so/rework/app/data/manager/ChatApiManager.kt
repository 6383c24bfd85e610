package so.rework.app.data.manager

import so.rework.app.data.repository.PreferenceRepository

/**
 * Chat is supported when the workspace says so (the chatSupported preference, as synced).
 */
class ChatApiManager(private val preferenceRepository: PreferenceRepository) {
    /**
     * Only "true" in any case counts. A missing key or any other text means false.
     */
    fun isSupport(): Boolean = preferenceRepository.get("chatSupported")?.toBoolean() ?: false
}
