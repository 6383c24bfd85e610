package com.ninefolders.hd3.domain.model.eventbus

/**
 * Events posted on the app's event bus (so.rework.app.ui.utils.EventBus).
 */
sealed class EventNotification {
    /**
     * AccountChange names the account that changed; the other events carry nothing.
     */
    data class AccountChange(val accountId: Long) : EventNotification()
    data object AppMainTabChange : EventNotification()
    data object AiAnswerSettingChanged : EventNotification()
    data object AiTaskChanged : EventNotification()
}
