/*
 * Connects the CAN bus trigger panel's widgets to BusTriggerViewModel and TriggerDetailViewModel.
 * The constructor fills two tag lists and installs listeners on them, on the baud radio group and
 * on the custom-rate text. The two lists hold the first four channels and every CANSType value.
 * Each channel, signal or baud change writes its value into busVM. When busVM.triggerChannel is 1
 * or 2, it then republishes triggerVM.levelMode, which TriggerLevelView observes to redraw its
 * label. A click on the custom-rate text opens a radix keyboard through mainVM.dialogEvents.
 * refresh() runs the other way, copying busVM's stored state back into the widgets.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.brinodex.vds.widget.MyRadioGroup
import com.brinodex.vds.widget.radixKeyboard.EditMode
import com.zhy.view.flowlayout.TagFlowLayout
import app.radix.keyboard.MeasureValue
import app.radix.keyboard.TextCommitter
import app.panel.DisplayEvent
import app.panel.RadixKeyboardConfig
import app.ui.LayoutTextAdapter

/**
 * Keeps no selection state of its own; busVM and the view models fetched from viewModelStoreOwner
 * hold every value the widgets show.
 */
class BusCanPanel(
    context: Context, private val view: View, private val viewModelStoreOwner: ViewModelStoreOwner, private val busVM: BusTriggerViewModel
) {
    private val channelFlow: TagFlowLayout = view.findViewById(R.id.bus_can_channel_tf)
    private val signalFlow: TagFlowLayout = view.findViewById(R.id.bus_can_signal_tf)
    private val baudGroup: MyRadioGroup = view.findViewById(R.id.bus_can_baud_rg)
    private val userDefineText: TextView = view.findViewById(R.id.bus_can_user_define_tv)

    /**
     * ViewModelProvider returns the same TriggerDetailViewModel instance for the same store owner,
     * so levelMode writes here reach every component sharing that owner.
     */
    private val triggerVM = ViewModelProvider(viewModelStoreOwner).get(TriggerDetailViewModel::class.java)

    /**
     * Created only on the first custom-rate click, the only place it is used.
     */
    private val mainVM by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java) }

    init {
        channelFlow.adapter = LayoutTextAdapter(
            context, ChannelType.values().toList().subList(0, 4), R.layout.trigger_bus_source_textview
        )
        // TagFlowLayout passes the set of selected positions; for a single-choice list it holds at
        // most one.
        channelFlow.setOnSelectListener { set -> onChannelSelected(set) }

        signalFlow.adapter = LayoutTextAdapter(
            context, CANSType.values().toList(), R.layout.trigger_bus_source_textview
        )
        signalFlow.setOnSelectListener { set -> onSignalSelected(set) }

        baudGroup.setOnCheckedChangeListener { group, checkedId -> onBaudChanged(group, checkedId) }
        userDefineText.setOnClickListener { view -> onUserDefineClick(view) }
    }

    private fun onChannelSelected(set: Set<Int>) {
        // An empty set (a deselect) leaves canSource unchanged, but levelMode is still republished
        // below.
        set.firstOrNull()?.let {
            busVM.canSource.set(it)
        }
        // Channel 1 publishes a BusCanSelection built from the S1 fields and channel 2 a
        // BusCanPreset from the S2 fields. Any other channel leaves levelMode untouched.
        when (busVM.triggerChannel) {
            0 -> {
            }
            1 -> {
                triggerVM.levelMode.set(DecodeSelection.BusCanSelection(triggerVM.busS1, triggerVM.cansS1))

            }
            2 -> {
                triggerVM.levelMode.set(DecodeSelection.BusCanPreset(triggerVM.busS2, triggerVM.cansS2))
            }
            else -> {
            }
        }
    }

    private fun onSignalSelected(set: Set<Int>) {
        set.firstOrNull()?.let { index ->
            busVM.canType.set(CANSType.values()[index])
        }
        when (busVM.triggerChannel) {
            0 -> {
            }
            1 -> {
                triggerVM.levelMode.set(
                    DecodeSelection.BusCanSelection(
                        triggerVM.busS1, triggerVM.cansS1
                    )
                )

            }
            2 -> {
                triggerVM.levelMode.set(
                    DecodeSelection.BusCanPreset(
                        triggerVM.busS2, triggerVM.cansS2
                    )
                )
            }
            else -> {
            }
        }
    }

    // Radio button ids in the order of the baud configuration index.
    private val baudIds = listOf(
        R.id.bus_can_baud_50000,
        R.id.bus_can_baud_62500,
        R.id.bus_can_baud_83300,
        R.id.bus_can_baud_100000,
        R.id.bus_can_baud_125000,
        R.id.bus_can_baud_250000,
        R.id.bus_can_baud_500000,
        R.id.bus_can_baud_800000,
        R.id.bus_can_baud_1000000,
        R.id.bus_can_baud_user
    )

    private fun onBaudChanged(group: MyRadioGroup, checkedId: Int) {
        InstrContextLog.Trg.logd("triggerLevelVM:" + busVM.triggerChannel)

        when (busVM.triggerChannel) {
            0 -> {
            }
            1 -> {
                triggerVM.levelMode.set(
                    DecodeSelection.BusCanSelection(
                        triggerVM.busS1, triggerVM.cansS1
                    )
                )

            }
            2 -> {
                triggerVM.levelMode.set(
                    DecodeSelection.BusCanPreset(
                        triggerVM.busS2, triggerVM.cansS2
                    )
                )
            }
            else -> {
            }
        }
        // Each fixed rate stores its position in baudIds as the divisor index with BaudType.Common
        // and hides the custom text. For example, the 250000 button stores 5. An id not listed
        // here changes nothing.
        when (checkedId) {
            R.id.bus_can_baud_50000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 0)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_62500 -> {
                busVM.setBaudDivisor(busVM.canBaud, 1)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_83300 -> {
                busVM.setBaudDivisor(busVM.canBaud, 2)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_100000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 3)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_125000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 4)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_250000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 5)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_500000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 6)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_800000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 7)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_1000000 -> {
                busVM.setBaudDivisor(busVM.canBaud, 8)
                busVM.setBaudType(busVM.canBaud, BaudType.Common)
                userDefineText.visibility = View.GONE
            }
            R.id.bus_can_baud_user -> {
                // The custom button stores index 9 with BaudType.Custom. It shows the stored
                // canBaudRate, where toScaledValue gives the number text and, as second, an index
                // into unitSuffixes().
                busVM.setBaudType(busVM.canBaud, BaudType.Custom)
                busVM.setBaudDivisor(busVM.canBaud, 9)
                userDefineText.visibility = View.VISIBLE
                val dataPair = MeasureValue.toScaledValue(busVM.canBaudRate)
                userDefineText.text = dataPair.first + MeasureValue.unitSuffixes()[dataPair.second]
            }
        }
    }

    /**
     * Opens the baud keyboard through mainVM.dialogEvents. The keyboard starts from canBaud's
     * value, or 0 when canBaud holds nothing.
     */
    private fun onUserDefineClick(view: View) {
        mainVM.dialogEvents.onNext(
            DisplayEvent.RadixKeyboardEvent(
                config = RadixKeyboardConfig(
                    editMode = EditMode.Baud,
                    maxLength = 10,
                    initValueL = busVM.canBaud.get()?.value ?: 0L,
                    radixKeyboardCommitter = object : TextCommitter {
                        override fun commit(value: String): Boolean {
                            // maxLength 10 caps the input at ten digits, which always fits in a
                            // Long.
                            var longValue = value.toLong()
                            // The value is clamped before it is shown or stored, so the label and
                            // the stored rate always agree.
                            longValue = NumberUtils.clampToOrderedRange(busVM.canIdInfo, longValue)
                            val dataPair = MeasureValue.toScaledValue(longValue)
                            userDefineText.text =
                                dataPair.first + MeasureValue.unitSuffixes()[dataPair.second]
                            busVM.setBaudRate(busVM.canBaud, longValue)
                            return true
                        }

                    }
                ), display = true
            )
        )
    }

    /**
     * Copies busVM's state into the widgets. A null canType selects signal 0 and a null canBaud
     * checks the first (50000) button.
     */
    fun refresh() {
        channelFlow.adapter.setSelectedList(busVM.canSource.get())
        signalFlow.adapter.setSelectedList(busVM.canType.get()?.ordinal ?: 0)
        // canBaud's index must be 0 to 9, the positions in baudIds.
        baudGroup.checkById(baudIds[busVM.canBaud.get()?.index ?: 0])
        val dataPair = MeasureValue.toScaledValue(busVM.canBaudRate)
        // The custom-rate text is refreshed even while it is hidden, so it is already current when
        // the custom button is checked.
        userDefineText.text = dataPair.first + MeasureValue.unitSuffixes()[dataPair.second]
    }
}
