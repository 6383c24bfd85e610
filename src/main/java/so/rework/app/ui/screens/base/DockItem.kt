package so.rework.app.ui.screens.base

import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.dock_agent
import app.officemail.desktop.desktop.generated.resources.dock_calendar
import app.officemail.desktop.desktop.generated.resources.dock_chat
import app.officemail.desktop.desktop.generated.resources.dock_contacts
import app.officemail.desktop.desktop.generated.resources.dock_ai_dashboard
import app.officemail.desktop.desktop.generated.resources.dock_email
import com.ninefolders.hd3.domain.model.AppPane
import org.jetbrains.compose.resources.DrawableResource

/**
 * Represents a single item in the dock navigation bar.
 *
 * @property pane The navigation pane this item navigates to
 * @property icon The drawable resource for the dock icon
 */
data class DockItem(
    val pane: AppPane,
    val icon: DrawableResource,
) {
    /**
     * DockItem is a data class, so equality compares pane and icon together. Two items that share
     * a pane but have different icons are not equal. Each instance here pairs one AppPane with one
     * drawable and is created once, when the companion is first used.
     */
    companion object {
        /**
         * Email/Mail pane dock item.
         */
        val mailPane = DockItem(
            pane = AppPane.MailPane,
            icon = Res.drawable.dock_email
        )

        /**
         * Chat pane dock item.
         */
        val chatPane = DockItem(
            pane = AppPane.ChatPane,
            icon = Res.drawable.dock_chat
        )

        /**
         * Contacts pane dock item.
         */
        val contactPane = DockItem(
            pane = AppPane.ContactsPane,
            icon = Res.drawable.dock_contacts
        )

        /**
         * Calendar pane dock item.
         */
        val calendarPane = DockItem(
            pane = AppPane.CalendarPane,
            icon = Res.drawable.dock_calendar
        )

        /**
         * Dashboard pane dock item.
         */
        val dashboardPane = DockItem(
            pane = AppPane.DashboardPane,
            icon = Res.drawable.dock_ai_dashboard
        )

        /**
         * AI Agent pane dock item.
         */
        val aiAgentPane = DockItem(
            pane = AppPane.AiAgentPane,
            icon = Res.drawable.dock_agent
        )
    }
}
