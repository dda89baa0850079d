/*
 * Holds the cursor settings as one serializable value and converts it to and from JSON text.
 * toJson writes through Codecs.secondaryCodec while fromJson reads through Codecs.primaryCodec.
 */
package com.brinodex.plugin.cursor

import app.cursor.CursorUnitParam
import com.brinodex.cursor.CursorInfoPosition
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorModeChoose
import com.brinodex.cursor.CursorTypeChoose
import com.brinodex.cursor.CursorUnits
import com.brinodex.cursor.CursorWindowChoose
import com.brinodex.util.Codecs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The var properties (type, line, axis switches and the four positions) can be changed in place;
 * the val ones change only through copy. Keys missing from stored text take these defaults; x1/x2
 * start at 200/-200 and y1/y2 at 50/-50.
 */
@Serializable
data class CursorPreference(
    @SerialName("switch") val switch: Boolean = false,
    val modeChoose: CursorModeChoose = CursorModeChoose.Manual,
    val windowChoose: CursorWindowChoose = CursorWindowChoose.Main,
    val infoPosition: CursorInfoPosition = CursorInfoPosition.Local,
    val manualSource: CursorSourceEnum = CursorSourceEnum.CH1,
    var typeChoose: CursorTypeChoose = CursorTypeChoose.YAxial,
    var lineChoose: CursorLineChoose = CursorLineChoose.Y1,
    var xSwitch: Boolean = false,
    var ySwitch: Boolean = false,
    val traceX1Source: CursorSourceEnum = CursorSourceEnum.CH1,
    val traceX2Source: CursorSourceEnum = CursorSourceEnum.CH1,
    val xUnits: CursorUnits = CursorUnits.Second,
    val yUnits: CursorUnits = CursorUnits.FollowChannel,
    val xUnitParam: CursorUnitParam = CursorUnitParam(-225, 450),
    val yUnitParam: CursorUnitParam = CursorUnitParam(-125, 250),
    var x1: Int = 200,
    var x2: Int = -200,
    var y1: Int = 50,
    var y2: Int = -50,
) {
    /**
     * Uses the generated serializer with the secondary codec.
     */
    fun toJson(): String = Codecs.secondaryCodec.encode(serializer(), this)


    companion object {
        // Fails with the codec's exception if the text does not match the serializer.
        fun fromJson(json: String): CursorPreference = Codecs.primaryCodec.decode(serializer(), json)
    }
}
