/*
 * Keeps a set of data-binding fields for one decode bus channel in step with a DecodeBusHandler
 * built around that channel, covering the enable switch, the bus type and the LIN and CAN trigger
 * settings. Data flows both ways: observers registered in init push each field edit to the
 * handler, and a change listener copies handler values back into the matching field when a change
 * event for this channel arrives. syncFromModel reloads every field at once and runs before the
 * observers are attached. The helpers at the end format ID text and rebuild baud settings.
 */
package com.brinodex.vds.launch.trigger.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import app.chart.ChangeListener
import decode.Decode
import app.decode.DecodeBusHandler
import app.decode2.DecodeChangeEvent
import app.decode2.DecodeChannel
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject
import app.radix.keyboard.MeasureValue
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import scope.trigger.BaudConfig

class BusTriggerViewModel(private val bus: DecodeChannel, private val triggerModel: Decode) {
    /**
     * Every read and write of bus settings goes through this handler, and the fields below are the
     * only copy the view model keeps.
     */
    private val triggerHelper = DecodeBusHandler(bus)
    val switchEnabled = ObservableBoolean()

    val busType = ObservableField<BusType>()
    val linIndex = ObservableInt()
    val linsType = ObservableField<LINSType>()
    val linWhen = ObservableField<LINWhen>()
    val linFrameId = ObservableField<String>()
    val linIdAndData = ObservableField<String>()
    val linPayload = ObservableField<String>()
    val linData = ObservableField<String>()
    val linBaud = ObservableField<BaudConfig>()

    val canSource = ObservableInt()
    val canType = ObservableField<CANSType>()
    val canWhen = ObservableField<CANWhen>()
    val canRemoteId = ObservableField<String>()
    val canDataId = ObservableField<String>()
    val canRAndDId = ObservableField<String>()
    val canIdAndData = ObservableField<String>()
    val canId = ObservableField<String>()
    val canData = ObservableField<String>()
    val canBaud = ObservableField<BaudConfig>()

    /**
     * Events for other decode channels are dropped by comparing channel numbers. Each remaining
     * event refreshes only the field tied to its change type, and types not listed are ignored.
     */
    private val decodeChangeListener = object : ChangeListener<DecodeChangeEvent> {
        override fun onChanged(event: DecodeChangeEvent) {
            if (event.decode.number != bus.number) return
            when (event.type) {
                DecodeChangeType.Switch -> {
                    switchEnabled.set(triggerHelper.isBusEnabled)
                }
                DecodeChangeType.BusType -> {
                    busType.set(triggerHelper.busType)
                }
                DecodeChangeType.LINSource -> {
                    linIndex.set(triggerHelper.linNumber)
                }
                DecodeChangeType.LINSType -> {
                    linsType.set(triggerHelper.linSType)
                }
                DecodeChangeType.LINWhen -> {
                    linWhen.set(triggerHelper.linWhen)
                }
                // An ID event updates whichever field matches the handler's current LIN condition.
                // FrameID refreshes linFrameId, IDAndData refreshes linIdAndData, and any other
                // condition leaves both unchanged.
                DecodeChangeType.LINID -> {
                    when (triggerHelper.linWhen) {
                        LINWhen.FrameID -> {
                            linFrameId.set(triggerHelper.linId)
                        }
                        LINWhen.IDAndData -> {
                            linIdAndData.set(triggerHelper.linDataId)
                        }
                        else -> {}
                    }
                }
                DecodeChangeType.LINData -> {
                    linData.set(triggerHelper.linData)
                }
                DecodeChangeType.LINBaud -> {
                    linBaud.set(triggerHelper.linBaud)
                }
                DecodeChangeType.CANSource -> {
                    canSource.set(triggerHelper.canNumber)
                }
                DecodeChangeType.CANSType -> {
                    canType.set(triggerHelper.canSType)
                }
                DecodeChangeType.CANWhen -> {
                    canWhen.set(triggerHelper.canWhen)
                }
                // CAN IDs use the same routing: the current CAN condition picks one of four ID
                // fields, and other conditions update none of them.
                DecodeChangeType.CANID -> {
                    when (triggerHelper.canWhen) {
                        CANWhen.RemoteID -> {
                            canRemoteId.set(triggerHelper.canRemoteId)
                        }
                        CANWhen.DataID -> {
                            canDataId.set(triggerHelper.canDataId)
                        }
                        CANWhen.RAndDID -> {
                            canRAndDId.set(triggerHelper.canRemoteAndDataId)
                        }
                        CANWhen.IDAndData -> {
                            canIdAndData.set(triggerHelper.canId)
                        }
                        else -> {}
                    }
                }
                DecodeChangeType.CANData -> {
                    canData.set(triggerHelper.canData)
                }
                DecodeChangeType.CANBaud -> {
                    canBaud.set(triggerHelper.canBaud)
                }
                else -> {}
            }
        }
    }

    init {
        // Fields are filled from the handler before any observer is registered, so this first fill
        // happens before the callbacks that write to the handler exist.
        syncFromModel()

        // From here on, handler-side changes arrive through the listener, while field edits reach
        // the handler through the observers below.
        triggerHelper.subscribe(decodeChangeListener)
        observeBoolean(switchEnabled) {
            triggerHelper.setBusEnabled(it)
        }

        observeObject(busType) {
            triggerHelper.setBusType(it)
        }

        observeInt(linIndex) {
            triggerHelper.linNumber = it
        }
        observeObject(linsType) {
            triggerHelper.setLinSType(it)
        }
        observeObject(linWhen) {
            triggerHelper.setLinWhen(it)
        }
        observeObject(linFrameId) {
            triggerHelper.setLinId(it)
        }
        observeObject(linIdAndData) {
            triggerHelper.setLinIdAndData(it)
        }
        observeObject(linPayload) {
            triggerHelper.setLinDlc(it)
        }
        observeObject(linData) {
            triggerHelper.setLinData(it)
        }
        observeObject(linBaud) {
            triggerHelper.setLinBaud(it)
        }

        observeInt(canSource) {
            triggerHelper.canNumber = it
        }

        observeObject(canType) {
            triggerHelper.setCanSType(it)
        }
        observeObject(canWhen) {
            triggerHelper.setCanWhen(it)
        }
        observeObject(canRemoteId) {
            triggerHelper.setCanRemoteId(it)
        }
        observeObject(canDataId) {
            triggerHelper.setCanDataId(it)
        }
        observeObject(canRAndDId) {
            triggerHelper.setCanRemoteAndDataId(it)
        }
        observeObject(canIdAndData) {
            triggerHelper.setCanIdAndDataId(it)
        }
        observeObject(canId) {
            triggerHelper.setCanDlc(it)
        }
        observeObject(canData) {
            triggerHelper.setCanData(it)
        }
        observeObject(canBaud) {
            triggerHelper.setCanBaud(it)
        }
    }

    /**
     * This getter and those below query the handler on each access instead of caching, so they
     * always reflect its current state.
     */
    val triggerChannel get() = triggerHelper.busNumber

    /**
     * Copies every handler value into its field, including linPayload and canId, which no change
     * event updates. Call it to refresh the whole set after changes the listener did not deliver.
     */
    fun syncFromModel() {

        switchEnabled.set(triggerHelper.isBusEnabled)
        busType.set(triggerHelper.busType)

        linIndex.set(triggerHelper.linNumber)
        linsType.set(triggerHelper.linSType)
        linWhen.set(triggerHelper.linWhen)
        linFrameId.set(triggerHelper.linId)
        linIdAndData.set(triggerHelper.linDataId)
        linPayload.set(triggerHelper.linDlc)
        linData.set(triggerHelper.linData)
        linBaud.set(triggerHelper.linBaud)

        canSource.set(triggerHelper.canNumber)
        canType.set(triggerHelper.canSType)
        canWhen.set(triggerHelper.canWhen)
        canRemoteId.set(triggerHelper.canRemoteId)
        canDataId.set(triggerHelper.canDataId)
        canRAndDId.set(triggerHelper.canRemoteAndDataId)
        canIdAndData.set(triggerHelper.canId)
        canId.set(triggerHelper.canDlc)
        canData.set(triggerHelper.canData)
        canBaud.set(triggerHelper.canBaud)
    }

    val canIdInfo get() = triggerHelper.canRange

    /** Left-pads [text] with zeros up to [width], or keeps its last [width] characters, then formats it. */
    fun padToWidth(text: String, width: Int): String {
        var str = StringBuffer(text)
        val len = text.length
        // For example, text "1F" with width 4 is padded to "001F", text "12345" with width 3 keeps
        // "345", and width 0 gives an empty substring. Either result is then passed to
        // MeasureValue.groupDigits.
        return (if (len < width) {
            var len = len
            while (len < width) {
                str = str.insert(0, "0")
                // The length is re-read from the buffer after each insert, so the loop adds
                // exactly width minus the original length zeros.
                len = str.toString().length
            }
            str.toString()
        } else {
            str.substring(len - width, len)
        })
            .let(MeasureValue::groupDigits)
    }

    val canBaudRate get() = triggerHelper.canBaudValue

    val linIdInfo get() = triggerHelper.recordRange
    val linBaudRate get() = triggerHelper.baudValue

    val linSourceName get() = triggerHelper.scopeLabel

    /**
     * Each baud helper builds a new BaudConfig from the field's current value with one part
     * replaced. When the field is empty, the rate falls back to 0, the type to Custom and the
     * third argument to 0. Here the divisor goes into the third constructor slot, which the other
     * two helpers read back as index. Setting linBaud or canBaud this way runs its observer, which
     * passes the new config to the handler.
     */
    fun setBaudDivisor(baud: ObservableField<BaudConfig>, divisor: Int) {
        baud.set(BaudConfig(baud.get()?.value ?: 0L, baud.get()?.type ?: BaudType.Custom, divisor))
    }

    /**
     * Keeps the rate and index and replaces only the type.
     */
    fun setBaudType(baud: ObservableField<BaudConfig>, type: BaudType) {
        baud.set(BaudConfig(baud.get()?.value ?: 0L, type, baud.get()?.index ?: 0))

    }

    /**
     * Keeps the type and index and replaces only the rate.
     */
    fun setBaudRate(baud: ObservableField<BaudConfig>, rate: Long) {
        baud.set(BaudConfig(rate, baud.get()?.type ?: BaudType.Custom, baud.get()?.index ?: 0))

    }
}
