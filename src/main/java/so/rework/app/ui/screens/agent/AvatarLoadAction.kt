/*
 * Loads a person's avatar through Coil and passes a JSON string to a JavaScript callback in the
 * owner's browser. A successful load is converted to a Skia image and re-encoded as PNG bytes. The
 * JSON always carries a letter color and hash code derived from the display name, and adds the
 * image type and base64 data only when PNG bytes exist. Nothing is sent once the browser is
 * closed.
 */
package so.rework.app.ui.screens.agent

import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.toBitmap
import com.ninefolders.hd3.domain.model.virtual.Person
import com.ninefolders.hd3.domain.platform.ColorTable
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import java.util.Base64
import kotlin.jvm.optionals.getOrNull
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

internal class AvatarLoadAction(
    private val imageLoader: ImageLoader,
    private val request: ImageRequest,
    private val person: Person,
    private val owner: AiAgentWebViewComponent,
    private val callback: JsFunction?
) {
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun perform() {
        val response = imageLoader.execute(request)
        val imageData = if (response is SuccessResult) {
            val skiaImage = Image.makeFromBitmap(response.image.toBitmap())
            // `use` closes the Skia image after encoding; if `encodeToData` returns null, the
            // color-only JSON is used.
            skiaImage.use { data ->
                data.encodeToData(
                    format = EncodedImageFormat.PNG,
                    quality = 50
                )?.bytes
            }
        } else {
            null
        }

        val color = ColorTable.getLetterColor(person.displayName)
        val colorHashCode = ColorTable.getLetterHashCode(person.displayName)
        val json = if (imageData == null) {
            """
                {
                   "color": $color,
                   "color_hashcode": $colorHashCode
                }
            """.trimMargin()
        } else {
            val base64Image = Base64.getEncoder().encodeToString(imageData)
            """
                {
                    "type": "image/png",
                    "data": "$base64Image",
                    "color": $color,
                    "color_hashcode": $colorHashCode
                }    
                """.trimIndent()
        }

        if (!owner.browser.isClosed) {
            // The first argument is the page's `window` object from the main frame, or null when
            // there is no frame. The second is the JSON text wrapped in backtick characters.
            callback?.invoke(owner.browser.mainFrame()?.getOrNull()?.executeJavaScript<JsObject>("window"), "`$json`")
        }
    }
}
