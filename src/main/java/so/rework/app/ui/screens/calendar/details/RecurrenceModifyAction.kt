/*
 * Two choices for changing a recurring event: This or All.
 */
package so.rework.app.ui.screens.calendar.details

enum class RecurrenceModifyAction {
    This,
    All,
}
