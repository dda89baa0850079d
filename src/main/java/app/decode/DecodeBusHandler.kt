/*
 * Puts one decode channel and the shared scope instrument behind a single facade for UI code. Most
 * members read or write fields of the channel's CAN or LIN settings. Setting a CAN or LIN baud
 * while the bus is enabled also retunes the scope timebase through one of two threshold tables.
 * Scope events are forwarded to this publisher's subscribers when the handler is built.
 */
package app.decode

import app.chart.Publisher
import app.decode2.DecodeChangeEvent
import app.decode2.DecodeChannel
import app.math.RangePair
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.vds.launch.scope.ScopeManager
import scope.trigger.BaudConfig

class DecodeBusHandler(
    private val bus: DecodeChannel
) : Publisher<DecodeChangeEvent>() {

    private val scope = ScopeManager.scopeInstrument

    init {
        // Registers a lambda with the scope that passes each value it receives on to
        // notifySubscribers.
        scope.openFunction { notifySubscribers(it) }
    }

    val scopeLabel: String
        get() = scope.settings.modelCode

    val busNumber: Int
        get() = bus.number

    val isBusEnabled: Boolean
        get() = bus.isEnabled

    fun setBusEnabled(enabled: Boolean) {
        bus.isEnabled = enabled
    }

    val busType: BusType
        get() = bus.busType

    fun setBusType(type: BusType) {
        bus.busType = type
    }

    /**
     * Pairs the scope's memoryDepth with its adcFullScale.
     */
    val recordRange: RangePair
        get() = RangePair(
            scope.settings.memoryDepth,
            scope.settings.adcFullScale
        )

    // Chooses the timebase sample-rate index that fits the baud rate
    private fun updateSampleRateHigh(sample: Long) {
        // Example: a baud of 500000 is not below 480000 but is below 960000, so divisions become
        // 12. Any value above 5000000 leaves the timebase unchanged.
        when {
            sample < 96000L -> scope.timebase.setDivisions(15)
            sample < 192000L -> scope.timebase.setDivisions(14)
            sample < 480000L -> scope.timebase.setDivisions(13)
            sample < 960000L -> scope.timebase.setDivisions(12)
            sample < 1920000L -> scope.timebase.setDivisions(11)
            sample <= 4800000L -> scope.timebase.setDivisions(10)
            sample <= 5000000L -> scope.timebase.setDivisions(9)
        }
    }

    val baudValue: Long
        get() = bus.linSettings.getBaudRate()

    /* ------------------- CAN ------------------- */

    val canRange: RangePair
        get() = RangePair(
            scope.settings.minDivisionPs,
            scope.settings.extTrigThreshold
        )

    var canNumber: Int
        get() = bus.canSettings.offset
        set(value) {
            bus.canSettings.offset = value
        }

    fun setCanSType(sType: CANSType) {
        bus.canSettings.signalType = sType
    }

    fun setCanBaud(baud: BaudConfig) {
        bus.canSettings.baud = (baud)
        // When the bus is disabled, only the setting is stored and the timebase is left unchanged.
        // CAN uses the high-rate table.
        if (isBusEnabled) {
            updateSampleRateHigh(bus.canSettings.getBaudRate())
        }
    }

    val canSType: CANSType
        get() = bus.canSettings.signalType

    fun onDecodeChanged(type: Int) {
        InstrContextLog.Trg.logd("decodeChangeCallback:$type")
        // type indexes CANWhen.values() by ordinal, so a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        bus.canSettings.when2 = CANWhen.values()[type]
    }

    fun setCanDataId(dataID: String) {
        bus.canSettings.sampleValue = dataID
    }

    fun setCanIdAndDataId(idAndDataID: String) {
        bus.canSettings.txLabel = idAndDataID
    }

    fun setCanRemoteId(remoteID: String) {
        bus.canSettings.frameLabel = remoteID
    }

    fun setCanRemoteAndDataId(rAndDID: String) {
        bus.canSettings.sampleLabel = rAndDID
    }

    fun setCanDlc(dlc: String) {
        bus.canSettings.rxLabel = dlc
    }

    fun setCanData(data: String) {
        bus.canSettings.canLowLabel = data
    }

    fun setCanWhen(_when: CANWhen) {
        bus.canSettings.when2 = _when
    }

    // Chooses the timebase sample-rate index that fits the baud rate
    private fun updateSampleRateLow(sample: Long) {
        // The bounds mix inclusive and exclusive checks. Example: 19200 maps to 17, but 48000 maps
        // to 15. Values above 625000 change nothing.
        if (sample <= 4800L) {
            scope.timebase.setDivisions(19)
        } else if (sample <= 9600L) {
            scope.timebase.setDivisions(18)
        } else if (sample <= 19200L) {
            scope.timebase.setDivisions(17)
        } else if (sample < 48000L) {
            scope.timebase.setDivisions(16)
        } else if (sample < 96000L) {
            scope.timebase.setDivisions(15)
        } else if (sample < 192000L) {
            scope.timebase.setDivisions(14)
        } else if (sample < 480000L) {
            scope.timebase.setDivisions(13)
        } else if (sample <= 625000L) {
            scope.timebase.setDivisions(12)
        }
    }

    val canBaudValue: Long
        get() = bus.canSettings.getBaudRate()

    /**
     * This is the stored config, whereas canBaudValue is the numeric rate that getBaudRate derives
     * from it.
     */
    val canBaud: BaudConfig
        get() = bus.canSettings.baud

    val canDlc: String
        get() = bus.canSettings.rxLabel

    val canData: String
        get() = bus.canSettings.canLowLabel

    val canDataId: String
        get() = bus.canSettings.sampleValue

    val canId: String
        get() = bus.canSettings.txLabel

    val canRemoteId: String
        get() = bus.canSettings.frameLabel

    val canRemoteAndDataId: String
        get() = bus.canSettings.sampleLabel

    val canWhen: CANWhen
        get() = bus.canSettings.when2

    /* ------------------- LIN ------------------- */

    var linNumber: Int
        get() = bus.linSettings.offset
        set(value) {
            bus.linSettings.offset = value
        }

    fun setLinSType(sType: LINSType) {
        bus.linSettings.signalType = sType
    }

    fun setLinBaud(baud: BaudConfig) {
        bus.linSettings.baud = (baud)
        if (isBusEnabled) {
            // LIN uses the low-rate table and only retunes the timebase when the bus is enabled.
            updateSampleRateLow(bus.linSettings.getBaudRate())
        }
    }

    fun setLinDlc(dlc: String) {
        // The DLC text is stored in syncLabel, and linDlc reads it back from there.
        bus.linSettings.syncLabel = dlc
    }

    fun setLinField(`when`: Int) {
        // The integer is used as an ordinal into LINWhen.values(), so an out-of-range value
        // throws.
        bus.linSettings.when2 = LINWhen.values()[`when`]
    }

    fun setLinId(id: String) {
        bus.linSettings.txLabel = id
    }

    fun setLinIdAndData(idAndDataID: String) {
        // The ID-and-data text lives in rxLabel and is read back as linDataId.
        bus.linSettings.rxLabel = idAndDataID
    }

    fun setLinData(data: String) {
        bus.linSettings.frameLabel = data
    }

    fun setLinWhen(_when: LINWhen) {
        bus.linSettings.when2 = _when
    }

    val linBaud: BaudConfig
        get() = bus.linSettings.baud

    val linDlc: String
        get() = bus.linSettings.syncLabel

    val linId: String
        get() = bus.linSettings.txLabel

    val linData: String
        get() = bus.linSettings.frameLabel

    val linDataId: String
        get() = bus.linSettings.rxLabel

    val linSType: LINSType
        get() = bus.linSettings.signalType

    val linWhen: LINWhen
        get() = bus.linSettings.when2
}
