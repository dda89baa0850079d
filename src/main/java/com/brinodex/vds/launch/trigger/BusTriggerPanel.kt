/*
 * Builds the LIN bus-trigger settings screen and keeps it in step with BusTriggerViewModel. The
 * channel, idle-level and baud controls each write their choice into that view model. Every change
 * also resets TriggerDetailViewModel's levelMode to the selection that matches
 * busVM.triggerChannel. A custom baud rate is typed on a radix keyboard dialog, which is opened by
 * sending an event through ChannelScaleViewModel.dialogEvents. updateViews runs the other way and
 * pushes the stored view-model state back into the widgets.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.panel.DisplayEvent
import app.panel.RadixKeyboardConfig
import app.radix.keyboard.MeasureValue
import app.radix.keyboard.TextCommitter
import app.ui.LayoutTextAdapter
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.launch.trigger.vm.DecodeSelection
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel as TriggerLevelVM
import com.brinodex.vds.widget.MyRadioGroup
import com.brinodex.vds.widget.radixKeyboard.EditMode
import com.zhy.view.flowlayout.TagFlowLayout

class BusTriggerPanel(
    context: Context,
    private val rootView: View,
    private val viewModelOwner: ViewModelStoreOwner,
    private val busVM: BusTriggerViewModel
) {
    /**
     * The channel tags offer only the first four ChannelType values, so a selected tag index
     * doubles as the channel index stored in linIndex.
     */
    private val channelFlow: TagFlowLayout = rootView.findViewById(R.id.bus_lin_channel_tf)
    private val idleLevelFlow: TagFlowLayout = rootView.findViewById(R.id.bus_lin_idle_level_tf)
    private val baudGroup: MyRadioGroup = rootView.findViewById(R.id.bus_lin_baud_rg)
    private val userDefineText: TextView = rootView.findViewById(R.id.bus_lin_user_define_tv)

    private val idleLevels = context.resources.getStringArray(R.array.bus_lin_idle_level)
    /**
     * The order of this list must match the divisor indices 0–3 set in the baud listener, because
     * updateViews maps linBaud's index back to a button through it.
     */
    private val baudIds = listOf(
        R.id.bus_lin_baud_2400,
        R.id.bus_lin_baud_9600,
        R.id.bus_lin_baud_19200,
        R.id.bus_lin_baud_user
    )

    /**
     * Fetched eagerly because all three selection listeners touch it; mainVM is lazy because only
     * the custom-rate click needs it.
     */
    private val levelVM = ViewModelProvider(viewModelOwner).get(TriggerLevelVM::class.java)
    private val mainVM by lazy { ViewModelProvider(viewModelOwner).get(ChannelScaleViewModel::class.java) }

    init {
        channelFlow.adapter = LayoutTextAdapter(
            context,
            ChannelType.values().toList().subList(0, 4),
            R.layout.trigger_bus_source_textview
        )
        channelFlow.setOnSelectListener { set ->
            val idx = set.firstOrNull()
            // An empty selection set, such as when a tag is cleared, leaves linIndex unchanged but
            // still resets levelMode below.
            if (idx != null) busVM.linIndex.set(idx)
            // Channel 1 selects BusCanSelection and channel 2 selects BusCanPreset; any other
            // triggerChannel leaves levelMode as it was.
            when (busVM.triggerChannel) {
                1 -> levelVM.levelMode.set(DecodeSelection.BusCanSelection(levelVM.busS1, levelVM.cansS1))
                2 -> levelVM.levelMode.set(DecodeSelection.BusCanPreset(levelVM.busS2, levelVM.cansS2))
            }
        }

        idleLevelFlow.adapter = LayoutTextAdapter(
            context,
            idleLevels.toList(),
            R.layout.tirgger_bus_textview
        )
        idleLevelFlow.setOnSelectListener { set ->
            val idx = set.firstOrNull()
            // The tag index is used directly as a LINSType ordinal, so the bus_lin_idle_level
            // string array must list levels in LINSType order; updateViews relies on the same
            // mapping through ordinal.
            if (idx != null) busVM.linsType.set(LINSType.values()[idx])
            when (busVM.triggerChannel) {
                1 -> levelVM.levelMode.set(DecodeSelection.BusCanSelection(levelVM.busS1, levelVM.cansS1))
                2 -> levelVM.levelMode.set(DecodeSelection.BusCanPreset(levelVM.busS2, levelVM.cansS2))
            }
        }

        baudGroup.setOnCheckedChangeListener { _, checkedId ->
            when (busVM.triggerChannel) {
                1 -> levelVM.levelMode.set(DecodeSelection.BusCanSelection(levelVM.busS1, levelVM.cansS1))
                2 -> levelVM.levelMode.set(DecodeSelection.BusCanPreset(levelVM.busS2, levelVM.cansS2))
            }
            // The three presets store divisor 0, 1 or 2 with BaudType.Common and hide the rate
            // text; only the user button switches to Custom with divisor 3 and shows the current
            // rate.
            when (checkedId) {
                R.id.bus_lin_baud_2400 -> {
                    busVM.setBaudDivisor(busVM.linBaud, 0)
                    busVM.setBaudType(busVM.linBaud, BaudType.Common)
                    userDefineText.visibility = View.GONE
                }
                R.id.bus_lin_baud_9600 -> {
                    busVM.setBaudDivisor(busVM.linBaud, 1)
                    busVM.setBaudType(busVM.linBaud, BaudType.Common)
                    userDefineText.visibility = View.GONE
                }
                R.id.bus_lin_baud_19200 -> {
                    busVM.setBaudDivisor(busVM.linBaud, 2)
                    busVM.setBaudType(busVM.linBaud, BaudType.Common)
                    userDefineText.visibility = View.GONE
                }
                R.id.bus_lin_baud_user -> {
                    busVM.setBaudType(busVM.linBaud, BaudType.Custom)
                    busVM.setBaudDivisor(busVM.linBaud, 3)
                    userDefineText.visibility = View.VISIBLE
                    // toScaledValue yields a pair whose second element indexes unitSuffixes, so
                    // the label is the scaled number followed by its unit suffix.
                    userDefineText.text = MeasureValue.toScaledValue(busVM.linBaudRate)
                        .let { it.first + MeasureValue.unitSuffixes()[it.second] }
                }
            }
        }
        userDefineText.setOnClickListener {
            // The keyboard is seeded with the current linBaud value, or 0 when none is stored.
            mainVM.dialogEvents.onNext(
                DisplayEvent.RadixKeyboardEvent(
                    RadixKeyboardConfig(
                        EditMode.Baud,
                        10,
                        busVM.linBaud.get()?.value ?: 0L,
                        object : TextCommitter {
                            override fun commit(value: String): Boolean {
                                // The typed text is parsed as a Long and then limited by
                                // clampToOrderedRange against busVM.linIdInfo before it is shown
                                // and stored, so the label and setBaudRate always receive the same
                                // value.
                                val value = value.toLong().let { NumberUtils.clampToOrderedRange(busVM.linIdInfo, it) }
                                userDefineText.text = MeasureValue.toScaledValue(value)
                                    .let { it.first + MeasureValue.unitSuffixes()[it.second] }
                                busVM.setBaudRate(busVM.linBaud, value)
                                return true
                            }
                        }), true
                )
            )
        }
    }

    /**
     * Call this after the view-model state changes outside this panel. A null linsType or linBaud
     * falls back to index 0, which is the first idle level and the first baud button.
     */
    fun updateViews() {
        channelFlow.adapter.setSelectedList(busVM.linIndex.get())
        idleLevelFlow.adapter.setSelectedList(busVM.linsType.get()?.ordinal ?: 0)
        baudGroup.checkById(baudIds[busVM.linBaud.get()?.index ?: 0])
        userDefineText.text = MeasureValue.toScaledValue(busVM.linBaudRate)
            .let { it.first + MeasureValue.unitSuffixes()[it.second] }
    }
}
