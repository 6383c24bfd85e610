package so.rework.app.ui.screens.attachments

import com.ninefolders.hd3.domain.model.ScreenType
import so.rework.app.ui.windows.AppRouter

/**
 * The attachment actions of a message view, in one account.
 */
class DefaultAttachmentActionComponent(
    val accountId: Long,
    val appRouter: AppRouter,
    val screenType: ScreenType,
)
