package app.decode2

import com.brinodex.instr.scope.decode.BusType

interface DecodeChannel {
    var isEnabled: Boolean

    var busType: BusType

    val linSettings: LinDecodeSettings

    val canSettings: CanDecodeSettings

    var thresholdIndex: Int

    var polarity: Int

    val number: Int

    // Offset of the settings that belong to the current bus type
    fun getDecodeOffset(): Int {
        // Any bus type other than CAN falls back to the LIN settings' offset.
        return if(busType == BusType.CAN) {
            canSettings.offset
        } else {
            linSettings.offset
        }
    }
}
