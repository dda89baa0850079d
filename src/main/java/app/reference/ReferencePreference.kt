/*
 * Stores a reference on/off switch plus per-channel reference configurations, and turns the object
 * into JSON and back through the Codecs helpers.
 */
package app.reference

import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.reference.ReferencePreference")
class ReferencePreference(
    @SerialName("switch")
    var switchOn: Boolean = false,
) {

    @SerialName("referenceWaveformList")
    val referenceWaveforms: MutableList<ReferenceChannelConfig> = MutableList(4) {
        ReferenceChannelConfig(false, false, null)
    }

    fun toJson() = Codecs.secondaryCodec.encode(serializer(), this)

    companion object {
        fun fromJson(json: String) = Codecs.primaryCodec.decode(serializer(), json)
    }

    /**
     * Equality and hashCode look only at switchOn, so preferences that differ just in their
     * channel lists count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReferencePreference) return false
        if (switchOn != other.switchOn) return false
        //not compare other

        return true
    }

    /**
     * Yields 1 when the switch is on and 0 when it is off.
     */
    override fun hashCode(): Int {
        var result = if (switchOn) 1 else 0
        return result
    }

    override fun toString(): String {
        return "ReferencePreference(switch=$switchOn)"
    }


}
