/*
 * Holds the plugin's settings in a serializable data class with a default for every field, and
 * converts them to and from JSON through the shared codecs.
 */
package app.plugin.config

import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.configs.ConfigPreference")
data class ConfigPreference(
    val switch: Boolean = false,
    val theDecimalSymbol: Int = 0,
    val thousandSeparator: Int = 0,
    private var depthAuto: Boolean = false,
) {
    fun isDepthAuto() = depthAuto

    /**
     * Mutates this instance in place. Because depthAuto is a constructor property, it takes part
     * in equals and hashCode, so changing it changes both results.
     */
    fun setDepthAuto(modify: Boolean) {
        this.depthAuto = modify
    }

    /**
     * Encoding uses Codecs.secondaryCodec, while fromJson decodes with Codecs.primaryCodec.
     */
    fun toJson() = Codecs.secondaryCodec.encode(ConfigPreference.serializer(), this)

    companion object {
        fun fromJson(json: String) = Codecs.primaryCodec.decode(serializer(), json)
    }
}
