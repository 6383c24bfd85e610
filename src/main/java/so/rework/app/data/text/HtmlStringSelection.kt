/*
 * Offers one selection to the clipboard as both a plain string and HTML, and hands back the text
 * that matches the flavor asked for.
 */
package so.rework.app.data.text

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

/**
 * A selection for the clipboard, as plain text and as HTML.
 */
class HtmlStringSelection(private val text: String, private val html: String) : Transferable {
    private val flavors = arrayOf(DataFlavor.stringFlavor, DataFlavor.allHtmlFlavor)

    /**
     * A copy is returned so that a caller changing the array cannot change the flavors this
     * selection reports.
     */
    override fun getTransferDataFlavors(): Array<DataFlavor> = flavors.clone()

    override fun isDataFlavorSupported(flavor: DataFlavor): Boolean = flavor in flavors

    /**
     * Any other flavor throws, as Transferable requires.
     */
    override fun getTransferData(flavor: DataFlavor): Any = when (flavor) {
        DataFlavor.stringFlavor -> text
        DataFlavor.allHtmlFlavor -> html
        else -> throw UnsupportedFlavorException(flavor)
    }
}
