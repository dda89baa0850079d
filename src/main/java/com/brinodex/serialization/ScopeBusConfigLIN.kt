/*
 * Holds LIN decode settings as a kotlinx-serializable object and exposes them through
 * LinDecodeSettings. Each overridden property reads and writes one private constructor field, so
 * stored keys follow the field names rather than the interface names.
 */
package com.brinodex.serialization

import app.decode2.LinDecodeSettings
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.decode.LINWhen
import scope.trigger.BaudConfig
import com.brinodex.instr.scope.trigger.BaudType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is missing on decode, the constructor default is used, for example a 19200 Common
 * baud config; renaming a field without SerialName changes its stored key.
 */
@Serializable
class ScopeBusConfigLIN(
    @SerialName("stype") private var stype: LINSType = LINSType.High,
    @SerialName("_when") private var _when: LINWhen = LINWhen.Sync,

    private var id: String = "00",
    private var idAndDataId: String = "00",
    private var dlc: String = "0",
    private var data: String = "0000",

    private var source: Int = 0,
    private var baudConfig: BaudConfig = BaudConfig(19200, BaudType.Common, index = 2),
) : LinDecodeSettings {
    override var when2: LINWhen
        get() = _when
        set(value) {
            _when = value
        }
    /**
     * Stored under the key source, not offset.
     */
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
     * The four label properties map, in order, to id, idAndDataId, dlc and data.
     */
    override var txLabel: String
        get() = id
        set(value) {
            id = value
        }
    override var rxLabel: String
        get() = idAndDataId
        set(value) {
            idAndDataId = value
        }
    override var syncLabel: String
        get() = dlc
        set(value) {
            dlc = value
        }
    override var frameLabel: String
        get() = data
        set(value) {
            data = value
        }
    override var signalType: LINSType
        get() = stype
        set(value) {
            stype = value
        }
}
