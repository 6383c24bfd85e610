package com.ninefolders.hd3.domain.model

/**
 * PanelClick analytics and ScreenType name a pane by these values.
 */
enum class AppPane {
    MailPane,
    ContactsPane,
    ChatPane,
    CalendarPane,
    DashboardPane,
    AiAgentPane,
}

/**
 * The screen an action starts from, named by its pane.
 */
data class ScreenType(val appPane: AppPane)

enum class AppWindowClass {
    Main,
    OAuth,
}

enum class AppConfigStoreType {
    Default,
    MarketProfile,
}
