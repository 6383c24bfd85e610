/*
 * Two entry modes; contacts opened from an address use UnknownContact.
 */
package so.rework.app.ui.screens.contacts.details

enum class EntryMode {
    UnknownContact,
    Contact,
}
