/*
 * A serializable preference for the plugin: an enable flag that is stored under "switch" and eight
 * default user-set names. It encodes through the secondary codec but decodes through the primary
 * one.
 */
package app.brabera

import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.brabera.BrabeRaPreference")
class BrabeRaPreference(
    @SerialName("switch")
    var enabled: Boolean = false,
    val userSetNameList: ArrayList<String> = arrayListOf("USERSET_0", "USERSET_1", "USERSET_2", "USERSET_3","USERSET_4", "USERSET_5", "USERSET_6", "USERSET_7")
) {
    fun toJson(): String = Codecs.secondaryCodec.encode(BrabeRaPreference.serializer(), this)

    companion object {
        fun fromJson(str: String): BrabeRaPreference =
            Codecs.primaryCodec.decode(BrabeRaPreference.serializer(), str)
    }
}
