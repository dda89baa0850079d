/*
 * Serializable settings record whose field defaults are also what release restores. Encoding uses
 * Codecs.secondaryCodec but decoding uses Codecs.primaryCodec, so round-trips depend on both
 * codecs agreeing on the format.
 */
package braveren

import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.braveren.BraveRenPreference")
data class BraveRenPreference(
    open var switch: Boolean = false, //开启
    var vertMode: Int = 1,
    var mathType: Int = -1,
    val channelProbeImageIndex: ArrayList<Int> = arrayListOf(-1, -1, -1, -1, -1, -1, -1, -1)
) {

    fun toJson() = Codecs.secondaryCodec.encode(serializer(), this)

    companion object BraveRenPreferenceCompanion {
        fun fromJson(json: String) = Codecs.primaryCodec.decode(serializer(), json)
    }
}
