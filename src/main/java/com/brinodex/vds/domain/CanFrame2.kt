/*
 * Holds one decoded CAN frame as a scope marker: type, format, identifier, DLC, payload bytes and
 * CRC as text, plus position, scale and offset values. A new instance is Invalid and Err, with
 * empty strings and lists and zero numbers, until a caller fills it.
 */
package com.brinodex.vds.domain

import com.brinodex.instr.scope.CanDataFormat
import com.brinodex.instr.scope.CanDataType
import com.brinodex.instr.scope.ScopeMarker

class CanFrame2(
    var frameType: CanDataType = CanDataType.Invalid,
    var frameFormat: CanDataFormat = CanDataFormat.Err,
    var id: String = "",
    var dlc: String = "",
    data: List<String> = emptyList(),
    var crc: String = "",
    position: Int = 0,
    scale: Float = 0f,
    offset: Float = 0f,
    dataOffset: List<Float> = emptyList(),
    dataScale: Float = 0f,
    dataShift: Float = 0f,
    dataBase: Float = 0f,
    dataLength: List<Float> = emptyList(),
    reserved2Scale: Float = 0f,
    reserved2Offset: Float = 0f
) : ScopeMarker {

    var position: Int = position

    var scale: Float = scale

    var offset: Float = offset

    /**
     * The constructor's data, dataOffset and dataLength parameters become the data, dataOffsets
     * and dataLengths properties.
     */
    var data: List<String> = data

    /**
     * The name differs from the parameter, so a named argument is dataOffset while a read is
     * dataOffsets.
     */
    var dataOffsets: List<Float> = dataOffset

    var dataScale: Float = dataScale
    var dataShift: Float = dataShift
    var dataBase: Float = dataBase
    var dataLengths: List<Float> = dataLength

    /**
     * Filled from the reserved2Scale parameter, and reservedOffset from reserved2Offset.
     */
    var reservedScale = reserved2Scale

    var reservedOffset = reserved2Offset
}
