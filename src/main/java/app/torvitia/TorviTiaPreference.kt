/*
 * Keeps the plugin settings as serializable fields, and Transient keeps the ranges out of the
 * JSON. Reading decodes with primaryCodec, while writing encodes with secondaryCodec.
 */
package app.torvitia

import app.math.IndexRange
import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("com.brinodex.plugin.torvitia.TorviTiaPreference")
class TorviTiaPreference(
    @SerialName("switch")
    var switchOn: Boolean = false,
    var cylinderNum: Int = 4,
    var angle:Int = 360,
    @SerialName("firstLineLocal")
    var firstLine: Int = 350,
    @SerialName("lastLineLocal")
    var lastLine: Int = -350,
) {
    @Transient
    val cylinderRange = IndexRange(1,12)
    /**
     * Built once from cylinderNum when the object is created; assigning cylinderNum later does not
     * rebuild this range.
     */
    @Transient
    val lineRange = IndexRange(cylinderNum,1800)
    companion object PreferenceCompanion {
        fun fromJson(json: String): TorviTiaPreference {
            return Codecs.primaryCodec.decode(serializer(), json)
        }
    }
    fun toJson() = Codecs.secondaryCodec.encode(serializer(),this)
}
