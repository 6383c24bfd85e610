/*
 * The contact editor's two modes: Add and Edit.
 */
package so.rework.app.ui.screens.contacts.editor

enum class ContactEditMode {
    Add,
    Edit,
}
