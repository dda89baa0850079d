/*
 * Holds FFT display settings as a mutable, serializable record, written to JSON through the shared
 * Codecs and read back via the companion factory.
 */
package dsp

import app.cursor.CursorLocalData
import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name fixes the type name used in encoded data instead of the Kotlin class
 * path.
 */
@Serializable
@SerialName("com.brinodex.plugin.fft.FFTPreference")
data class FFTPreference(
    @SerialName("switch") var `switch`: Boolean = false,
    var source: Int = 0,
    var window: Int = 0,
    var format: Int = 0,
    var horiPos: Long = 125000L,
    var horiBase: Int = 13,

    var oriHoriBase: Int = 13,
    var vertPos: Float = 0f,
    var vertBase: Int = 2,

    var oriVertBase: Int = 2,
    var peakShow: Boolean = false,
    var cursorLocalData: CursorLocalData = CursorLocalData()
) {
    /**
     * Encodes with the secondary codec, while decoding uses the primary one.
     */
    fun toJson() = Codecs.secondaryCodec.encode(FFTPreference.serializer(), this)

    companion object {
        fun decodeFromString(json: String) = Codecs.primaryCodec.decode(FFTPreference.serializer(), json)
    }
}
