/*
 * Serializable preference holding one switch flag that defaults to false. toJson encodes with
 * Codecs.secondaryCodec, while fromJson decodes with Codecs.primaryCodec; both use the generated
 * serializer.
 */
package app.recordplay

import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.recordPlay.RecordPlayPreference")
data class RecordPlayPreference(
    @SerialName("switch")
    val switch: Boolean = false
) {
    fun toJson() = Codecs.secondaryCodec.encode(serializer(), this)

    companion object {
        fun fromJson(json: String) =
            Codecs.primaryCodec.decode(serializer(), json)
    }
}
