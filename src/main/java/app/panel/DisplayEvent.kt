/*
 * Defines a closed set of event types, each pairing a display flag with whatever data that event
 * needs, such as a keyboard config, file paths, a URL or a bitmap. Because the class is sealed, a
 * when expression over it must cover every subtype or have an else branch, so adding a subtype
 * shows up at compile time.
 */
package app.panel

import android.graphics.Bitmap

sealed class DisplayEvent {
    data class RefDisplayEvent(val chNum: Int, val display: Boolean) : DisplayEvent()

    data class ScaleRulerEvent(val config: ScaleRulerConfig, val display: Boolean) : DisplayEvent()

    data class MeasureDelayEvent(val display: Boolean) : DisplayEvent()

    data class MeasurePhaseEvent(val display: Boolean) : DisplayEvent()

    data class RadixKeyboardEvent(
        val config: RadixKeyboardConfig,
        val display: Boolean
    ) : DisplayEvent()

    data class CustomKeyboardEvent(
        val config: CustomKeyboardConfig,
        val display: Boolean
    ) : DisplayEvent()

    data class TorviTiaEvent(val display: Boolean) : DisplayEvent()

    data class HelpEvent(val display: Boolean, val url: String) : DisplayEvent()

    data class AutoMotiveImageEvent(val display: Boolean, val bitmap: Bitmap) : DisplayEvent()

    data class SaveWaveformDisplayEvent(val display: Boolean) : DisplayEvent()

    /**
     * The flag is private, so code outside this class cannot read it, yet the generated equals,
     * hashCode and toString still use it.
     */
    data class RecordButtonDisplayEvent(private val display: Boolean) : DisplayEvent()

    data class RecordDisplayEvent(
        val recordFilePath: String,
        val type: Int,
        val display: Boolean
    ) : DisplayEvent()

    data class DeleteDisplayEvent(val filePathList: ArrayList<String>, val display: Boolean) : DisplayEvent()

    data class ShareDisplayEvent(val filePathList: ArrayList<String>, val display: Boolean) : DisplayEvent()

    data class MailDisplayEvent(val filePath: String, val display: Boolean) : DisplayEvent()

    data class AwaitDisplayEvent(val display: Boolean) : DisplayEvent()
}
