/*
 * Holds CAN decode settings as serializable state behind the CanDecodeSettings interface. Each
 * interface property reads and writes one private constructor field, so values set through the
 * interface are the ones kotlinx.serialization stores and restores.
 */
package com.brinodex.serialization

import scope.trigger.BaudConfig
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.trigger.BaudType
import app.decode2.CanDecodeSettings
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let a payload that is missing any key still decode.
 */
@Serializable
class ScopeBusConfigCAN(
    @SerialName("stype") private var stype: CANSType = CANSType.CAN_H,
    @SerialName("_when") private var sendWhen: CANWhen = CANWhen.FStart,
    private var remoteId: String = "00000000",
    private var dataId: String = "00000000",
    private var rAndDId: String = "00000000",
    private var idAndDataId: String = "00000000",
    private var dlc: String = "0",
    private var data: String = "",
    private var source: Int = 0,
    private var baudConfig: BaudConfig = BaudConfig(125_000L, BaudType.Common, 4),
) : CanDecodeSettings {
    override var signalType: CANSType
        get() = stype
        set(value) {
            stype = value
        }

    override var when2: CANWhen
        get() = sendWhen
        set(value) {
            sendWhen = value
        }

    /**
     * Stored under the key remoteId, which is its backing field.
     */
    override var frameLabel: String
        get() = remoteId
        set(value) {
            remoteId = value
        }

    override var sampleValue: String
        get() = dataId
        set(value) {
            dataId = value
        }

    override var sampleLabel: String
        get() = rAndDId
        set(value) {
            rAndDId = value
        }

    override var canLowLabel: String
        get() = data
        set(value) {
            data = value
        }

    override var txLabel: String
        get() = idAndDataId
        set(value) {
            idAndDataId = value
        }

    /**
     * Backed by dlc, which defaults to "0".
     */
    override var rxLabel: String
        get() = dlc
        set(value) {
            dlc = value
        }

    override var offset: Int
        get() = source
        set(value) {
            source = value
        }

    override var baud: BaudConfig
        get() = baudConfig
        set(value) {
            baudConfig = value
        }

    /**
     * Has its own backing field, so it is serialized under its own name and defaults to empty.
     */
    override var canHighLabel: String = ""

    /**
     * The serialization plugin puts the generated serializer() here.
     */
    companion object
}
