/*
 * Builds the LIN trigger-condition panel, where a radio group chooses Sync, FrameID or IDAndData.
 * The choice shows or hides the ID and data rows and writes linWhen into BusTriggerViewModel. An
 * observer on linWhen refreshes the ID label; for IDAndData it also runs applyIdValue, which
 * derives the payload length from the ID. That length then changes the width used to pad the data
 * field. ID and data are entered through radix keyboard dialogs, and dataRadix is the mutable
 * state shared between applyIdValue and the data dialog.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.panel.DisplayEvent
import app.panel.RadixKeyboardConfig
import app.radix.keyboard.MeasureValue
import app.radix.keyboard.TextCommitter
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.widget.radixKeyboard.EditMode

class LinTriggerPanel(
    context: Context,
    private val rootView: View,
    private val viewModelOwner: ViewModelStoreOwner,
    private val triggerVM: BusTriggerViewModel
) {
    private val conditionGroup: RadioGroup =
        rootView.findViewById(R.id.main_menu_trigger_lin_conditions)
    private val idDataLayout: LinearLayout =
        rootView.findViewById(R.id.main_menu_trigger_lin_id_data_layout)
    private val idLayout: LinearLayout =
        rootView.findViewById(R.id.main_menu_trigger_lin_id_layout)
    private val dataLayout: LinearLayout =
        rootView.findViewById(R.id.main_menu_trigger_lin_data_layout)
    private val idValue: TextView = rootView.findViewById(R.id.main_menu_trigger_lin_id_value)
    private val dataValue: TextView = rootView.findViewById(R.id.main_menu_trigger_lin_data_value)

    /**
     * idRadix never changes, while dataRadix is rewritten by applyIdValue each time an ID is
     * applied. Both values are passed to the keyboard config and to padToWidth.
     */
    private val idRadix = 2
    private var dataRadix = 2

    /**
     * updateViews uses this map to pick the radio button for a LINWhen value; a value missing from
     * the map leaves the group's check unchanged.
     */
    private val conditionIdMap = mapOf(
        LINWhen.Sync to R.id.main_menu_trigger_lin_conditions_sync_rising,
        LINWhen.FrameID to R.id.main_menu_trigger_lin_conditions_id,
        LINWhen.IDAndData to R.id.main_menu_trigger_lin_conditions_id_data
    )

    init {
        conditionGroup.setOnCheckedChangeListener { _, checkedId -> onConditionChecked(checkedId) }
        // Runs whenever linWhen changes. For IDAndData, a missing stored ID falls back to "0",
        // which getDataLength maps to length "2".
        observeObject(triggerVM.linWhen) {
            when (it) {
                LINWhen.FrameID -> {
                    idValue.text = MeasureValue.groupDigits(
                        triggerVM.linFrameId.get().orEmpty()
                    )
                }
                LINWhen.IDAndData -> {
                    idValue.text = MeasureValue.groupDigits(
                        triggerVM.linIdAndData.get().orEmpty()
                    )
                    applyIdValue(triggerVM.linIdAndData.get() ?: "0")
                }
                else -> {}
            }
        }
        idValue.setOnClickListener { onIdClick(it) }
        dataValue.setOnClickListener { onDataClick(it) }
    }

    /**
     * The lazy delegate is created after the init block. That order works because init reads
     * mainVM only inside click listeners, which run later.
     */
    private val mainVM by lazy { ViewModelProvider(viewModelOwner).get(ChannelScaleViewModel::class.java) }

    private fun onConditionChecked(checkedId: Int) {
        when (checkedId) {
            R.id.main_menu_trigger_lin_conditions_id -> {
                idDataLayout.visibility = View.VISIBLE
                idLayout.visibility = View.VISIBLE
                dataLayout.visibility = View.GONE
                triggerVM.linWhen.set(LINWhen.FrameID)
            }
            R.id.main_menu_trigger_lin_conditions_id_data -> {
                idDataLayout.visibility = View.VISIBLE
                idLayout.visibility = View.VISIBLE
                dataLayout.visibility = View.VISIBLE
                triggerVM.linWhen.set(LINWhen.IDAndData)
            }
            R.id.main_menu_trigger_lin_conditions_sync_rising -> {
                // Sync hides only the outer block. The inner ID and data rows keep their old
                // visibility until an ID condition sets them again.
                idDataLayout.visibility = View.GONE
                triggerVM.linWhen.set(LINWhen.Sync)
            }
            else -> {}
        }
    }

    private fun onIdClick(it: View) {
        mainVM.dialogEvents.onNext(
            DisplayEvent.RadixKeyboardEvent(
                RadixKeyboardConfig(
                    EditMode.Radix,
                    idRadix,
                    0,
                    object : TextCommitter {
                        override fun commit(value: String): Boolean {
                            // The padded text, which may contain spaces, is what the label shows.
                            // The view model always receives it with the spaces removed.
                            var value = triggerVM.padToWidth(value, idRadix)
                            idValue.text = value
                            // When linWhen is Sync or null, only the label changes and nothing is
                            // stored.
                            when (triggerVM.linWhen.get()) {
                                LINWhen.FrameID -> {
                                    triggerVM.linFrameId.set(value.replace(" ", ""))
                                }
                                LINWhen.IDAndData -> {
                                    if (value.toInt(16) > triggerVM.linSourceName.toInt(16)) {//如果超出id最大值，修改为最大值
                                        value=triggerVM.linSourceName
                                        idValue.text = value
                                    }
                                    triggerVM.linIdAndData.set(value.replace(" ", ""))
                                    // Runs with the possibly capped ID, so the payload length and
                                    // data width follow the value that was actually stored.
                                    applyIdValue(value)
                                }
                                else -> {}
                            }
                            return true
                        }
                    }
                ), true
            )
        )
    }

    private fun onDataClick(it: View) {
        mainVM.dialogEvents.onNext(
            DisplayEvent.RadixKeyboardEvent(
                RadixKeyboardConfig(
                    EditMode.Radix,
                    dataRadix,
                    0,
                    object : TextCommitter {
                        override fun commit(value: String): Boolean {
                            // Padded to the width that applyIdValue last derived from the ID, so
                            // the data length tracks the current ID.
                            val value = triggerVM.padToWidth(value, dataRadix)
                            dataValue.text = value
                            triggerVM.linData.set(value.replace(" ", ""))
                            return true
                        }
                    }), true
            )
        )

    }

    fun updateViews() {
        // A null linWhen is treated as Sync, which refreshes no label.
        when (triggerVM.linWhen.get() ?: LINWhen.Sync) {
            LINWhen.FrameID -> {
                idValue.text = MeasureValue.groupDigits(
                    triggerVM.linFrameId.get().orEmpty()
                )
            }
            LINWhen.IDAndData -> {
                idValue.text = MeasureValue.groupDigits(
                    triggerVM.linIdAndData.get().orEmpty()
                )
                applyIdValue(triggerVM.linIdAndData.get() ?: "0")
            }
            else -> {}
        }

        // When this changes the checked button, RadioGroup notifies the listener, so
        // onConditionChecked resets row visibility and writes linWhen again.
        conditionIdMap[triggerVM.linWhen.get() ?: LINWhen.Sync]?.let {
            conditionGroup.check(
                it
            )
        }

    }

    //获取数据长度
    fun getDataLength(id: String): String {
        // The ID is read as hex: negative gives "0", below 32 gives "2", 32 to 47 gives "4", and
        // 48 or more gives "8". For example, "2A" is 42 and gives "4".
        try {
           val dataid = id.toInt(16)
            println("lin.getDlc().dataid:$dataid")
            if (dataid < 0)
                return "0"
            return if (dataid < 32)
                "2"
            else if (dataid < 48)
                "4"
            else
                "8"
        }catch (e:Exception){
            e.printStackTrace()
        }
        // Reached only when the ID cannot be parsed as hex, so bad input yields length "0".
        return "0"
    }

    fun applyIdValue(value: String) {
        try {
            val len = getDataLength(value)
            triggerVM.linPayload.set(len)
            // The payload length in bytes is doubled to get the data width; for example, length
            // "4" gives dataRadix 8.
            dataRadix = len.toInt() * 2
            // The stored data is re-padded to the new width and written back without spaces, so a
            // change of ID reshapes data that was already entered.
            val value = triggerVM.padToWidth(triggerVM.linData.get().orEmpty(), dataRadix)
            dataValue.text = value
            triggerVM.linData.set(value.replace(" ", ""))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
