/*
 * Stores the display settings as a kotlinx-serializable value with defaults and converts it to and
 * from JSON through the Codecs helpers. equals and hashCode cover all five fields, so two
 * preferences with the same settings compare equal and hash alike. toString prints those same
 * fields. The switchOn flag appears under the JSON key "switch".
 */
package app.display

import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode
import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class DisplayPreference(
    @SerialName("switch")
    val switchOn: Boolean = false,
    var displayHorRef: DisplayHorRef = DisplayHorRef.Center,
    var brightness: Int = 90,
    var displayMode: DisplayMode = DisplayMode.Full,
    var intensity: Int = 80,
) {
    override fun toString(): String {
        return "DisplayPreference(switch=$switchOn, displayHorRef=$displayHorRef, brightness=$brightness, displayMode=$displayMode, intensity=$intensity)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayPreference) return false

        if (switchOn != other.switchOn) return false
        if (displayHorRef != other.displayHorRef) return false
        if (brightness != other.brightness) return false
        if (displayMode != other.displayMode) return false
        if (intensity != other.intensity) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from 1 or 0 for the switch flag, then folds in each remaining field by
        // multiplying by 31 and adding, in the same order that equals compares them.
        var result = if (switchOn) 1 else 0
        result = 31 * result + displayHorRef.hashCode()
        result = 31 * result + brightness
        result = 31 * result + displayMode.hashCode()
        result = 31 * result + intensity
        return result
    }

    /**
     * Writes with Codecs.secondaryCodec, while fromJson below reads with Codecs.primaryCodec.
     */
    fun toJson(): String = Codecs.secondaryCodec.encode(serializer(), this)

    companion object {
        // Any field missing from the JSON takes its constructor default, such as brightness 90 or
        // intensity 80.
        fun fromJson(json: String) = Codecs.primaryCodec.decode(serializer(), json)
    }
}
