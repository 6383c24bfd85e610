/*
 * Turns an address into a contact, using an empty name when it has none.
 */
package so.rework.app.ui.screens.contacts.details.extension

import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.virtual.Contact

fun Address.toContact(): Contact = Contact(name ?: "", email)
