/*
 * Serializable navigation settings with a switch, off by default, and cursor data. JSON is written
 * with secondaryCodec and read with primaryCodec.
 */
package app.navigation

import app.cursor.CursorLocalData
import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.navigation.NavigationPreference")
data class NavigationPreference(
    val switch: Boolean = false,
    val cursorLocalData: CursorLocalData = CursorLocalData()
) {
    fun toJson(): String = Codecs.secondaryCodec.encode(serializer(), this)

    companion object {
        fun fromJson(json: String) =
            Codecs.primaryCodec.decode<NavigationPreference>(serializer(), json)
    }
}
