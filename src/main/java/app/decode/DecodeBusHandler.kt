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

/**
 * Wraps one decode channel. Its setters and getters go to that channel's CAN or LIN settings, or
 * to the shared scope.
 */
class DecodeBusHandler(
    private val bus: DecodeChannel
) : Publisher<DecodeChangeEvent>() {

    private val scope = ScopeManager.getScopeInstrument()

    /**
     * Every handler registers its own decode observer with the scope and republishes each change
     * to its subscribers.
     */
    init {
        scope.observeDecode { notifySubscribers(it) }
    }

    val scopeLabel: String
        get() = scope.settings.scopeLabel

    val busNumber: Int
        get() = bus.number

    val isBusEnabled: Boolean
        get() = bus.isEnabled

    fun setBusEnabled(enabled: Boolean) {
        bus.setEnabled(enabled)
    }

    val busType: BusType
        get() = bus.busType

    fun setBusType(type: BusType) {
        bus.setBusType(type)
    }

    val recordRange: RangePair
        get() = RangePair(
            scope.settings.recordRangeMin,
            scope.settings.recordRangeMax
        )

    // Chooses the timebase sample-rate index that fits the baud rate
    private fun updateSampleRateHigh(sample: Long) {
        // Higher rates pick lower indexes. For example, 500000 falls under 960000 and gives index
        // 12, 1000000 gives 11, and 5000000 gives 9. Up to 1920000 the limits are exclusive, and
        // after that inclusive. Above 5000000 the index is left unchanged.
        when {
            sample < 96000L -> scope.timebase.setSampleRateIndex(15)
            sample < 192000L -> scope.timebase.setSampleRateIndex(14)
            sample < 480000L -> scope.timebase.setSampleRateIndex(13)
            sample < 960000L -> scope.timebase.setSampleRateIndex(12)
            sample < 1920000L -> scope.timebase.setSampleRateIndex(11)
            sample <= 4800000L -> scope.timebase.setSampleRateIndex(10)
            sample <= 5000000L -> scope.timebase.setSampleRateIndex(9)
        }
    }

    val baudValue: Long
        get() = bus.linSettings.sampleRate

    /* ------------------- CAN ------------------- */

    val canRange: RangePair
        get() = RangePair(
            scope.settings.canRangeMin,
            scope.settings.canRangeMax
        )

    val canNumber: Int
        get() = bus.canSettings.number

    fun setCanSType(sType: CANSType) {
        bus.canSettings.setSType(sType)
    }

    fun setCanBaud(baud: BaudConfig) {
        // The baud is stored first so that sampleRate reflects it. The timebase is only moved
        // while the bus is enabled.
        bus.canSettings.baud = (baud)
        if (isBusEnabled) {
            updateSampleRateHigh(bus.canSettings.sampleRate)
        }
    }

    val canSType: CANSType
        get() = bus.canSettings.sType

    /**
     * The raw type code goes straight to the CAN settings after logging.
     */
    fun onDecodeChanged(type: Int) {
        InstrContextLog.Trg.logd("decodeChangeCallback:$type")
        bus.canSettings.applyDecodeChange(type)
    }

    fun setCanDataId(dataID: String) {
        bus.canSettings.setDataId(dataID)
    }

    fun setCanIdAndDataId(idAndDataID: String) {
        bus.canSettings.setIdAndDataId(idAndDataID)
    }

    fun setCanRemoteId(remoteID: String) {
        bus.canSettings.setRemoteId(remoteID)
    }

    fun setCanRemoteAndDataId(rAndDID: String) {
        bus.canSettings.setRemoteAndDataId(rAndDID)
    }

    fun setCanDlc(dlc: String) {
        bus.canSettings.setDlc(dlc)
    }

    fun setCanData(data: String) {
        bus.canSettings.setData(data)
    }

    fun setCanWhen(_when: CANWhen) {
        bus.canSettings.setWhen(_when)
    }

    // Chooses the timebase sample-rate index that fits the baud rate
    private fun updateSampleRateLow(sample: Long) {
        // The LIN table continues the CAN one downward: 4800 gives 19, 19200 gives 17, and 50000
        // gives 15. Above 625000 nothing changes.
        if (sample <= 4800L) {
            scope.timebase.setSampleRateIndex(19)
        } else if (sample <= 9600L) {
            scope.timebase.setSampleRateIndex(18)
        } else if (sample <= 19200L) {
            scope.timebase.setSampleRateIndex(17)
        } else if (sample < 48000L) {
            scope.timebase.setSampleRateIndex(16)
        } else if (sample < 96000L) {
            scope.timebase.setSampleRateIndex(15)
        } else if (sample < 192000L) {
            scope.timebase.setSampleRateIndex(14)
        } else if (sample < 480000L) {
            scope.timebase.setSampleRateIndex(13)
        } else if (sample <= 625000L) {
            scope.timebase.setSampleRateIndex(12)
        }
    }

    val canBaudValue: Long
        get() = bus.canSettings.sampleRate

    val canBaud: BaudConfig
        get() = bus.canSettings.baud

    val canDlc: String
        get() = bus.canSettings.dlc

    val canData: String
        get() = bus.canSettings.data

    val canDataId: String
        get() = bus.canSettings.dataId

    val canId: String
        get() = bus.canSettings.id

    val canRemoteId: String
        get() = bus.canSettings.remoteId

    val canRemoteAndDataId: String
        get() = bus.canSettings.remoteAndDataId

    val canWhen: CANWhen
        get() = bus.canSettings.condition

    /* ------------------- LIN ------------------- */

    val linNumber: Int
        get() = bus.linSettings.number

    fun setLinSType(sType: LINSType) {
        bus.linSettings.setSType(sType)
    }

    fun setLinBaud(baud: BaudConfig) {
        bus.linSettings.baud = (baud)
        // Same rule as CAN: a disabled bus keeps its baud without moving the timebase.
        if (isBusEnabled) {
            updateSampleRateLow(bus.linSettings.sampleRate)
        }
    }

    fun setLinDlc(dlc: String) {
        bus.linSettings.setDlc(dlc)
    }

    /**
     * The field code is passed as a raw Int, as onDecodeChanged does for CAN.
     */
    fun setLinField(`when`: Int) {
        bus.linSettings.applyDecodeChange(`when`)
    }

    fun setLinId(id: String) {
        bus.linSettings.setId(id)
    }

    fun setLinIdAndData(idAndDataID: String) {
        bus.linSettings.setIdAndData(idAndDataID)
    }

    fun setLinData(data: String) {
        bus.linSettings.setData(data)
    }

    fun setLinWhen(_when: LINWhen) {
        bus.linSettings.setWhen(_when)
    }

    val linBaud: BaudConfig
        get() = bus.linSettings.baud

    val linDlc: String
        get() = bus.linSettings.dlc

    val linId: String
        get() = bus.linSettings.id

    val linData: String
        get() = bus.linSettings.data

    val linDataId: String
        get() = bus.linSettings.dataId

    val linSType: LINSType
        get() = bus.linSettings.sType

    val linWhen: LINWhen
        get() = bus.linSettings.condition
}
