/*
 * Holds the save settings and converts them to and from JSON, encoding with Codecs.secondaryCodec
 * and decoding with Codecs.primaryCodec.
 */
package com.brinodex.plugin.vdsSave

import com.brinodex.util.Codecs
import kotlinx.serialization.Serializable

@Serializable
data class SavePreference(
    var switch: Boolean = false,
    var saveFormat: SaveFormat = SaveFormat.Wav,
    var saveChannel: Int = 0,
    var wavSaveIndex: Int = 1,
    var csvSaveIndex: Int = 1,
    var lastSaveWAVDate: Int = 0,
    var lastSaveCSVDate: Int = 0,
) {
    fun toJson(): String {
        return Codecs.secondaryCodec.encode(serializer(), this)
    }

    companion object {
        /**
         * Keys missing from json take the constructor defaults above.
         */
        fun fromJson(json: String): SavePreference {
            return Codecs.primaryCodec.decode(serializer(), json)
        }
    }
}
