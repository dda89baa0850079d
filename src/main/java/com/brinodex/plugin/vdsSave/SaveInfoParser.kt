/*
 * Turns UTF-8 JSON bytes back into a SaveInfo. It reads the typeCode field and decodes the whole
 * string with the serializer that code selects: 0 for preference, 1 for WAV and 2 for CSV save
 * info.
 */
package com.brinodex.plugin.vdsSave

import com.brinodex.util.Codecs
import org.json.JSONObject

class SaveInfoParser {
    companion object {
        fun parse(dataBytes: ByteArray): SaveInfo? {
            val newInfoStr = String(dataBytes, Charsets.UTF_8)
            // Text that is not JSON, or a typeCode that is missing or unreadable, returns null
            // instead of throwing.
            val typeCode = try {
                JSONObject(newInfoStr).getInt("typeCode")
            } catch (e: Exception) {
                return null
            }
            // Any other code gives null; errors thrown inside decode are not caught here.
            return when (typeCode) {
                0 -> {
                    Codecs.primaryCodec.decode(
                        SaveInfo.PreferenceSaveInfo.serializer(),
                        newInfoStr
                    )
                }

                1 -> {
                    Codecs.primaryCodec.decode(
                        SaveInfo.WavSaveInfo.serializer(),
                        newInfoStr
                    )
                }

                2 -> {
                    Codecs.primaryCodec.decode(
                        SaveInfo.CsvSaveInfo.serializer(),
                        newInfoStr
                    )
                }

                else -> null
            }
        }
    }
}
