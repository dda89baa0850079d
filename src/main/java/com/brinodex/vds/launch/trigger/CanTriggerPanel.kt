/*
 * Binds the CAN trigger-condition controls to BusTriggerViewModel: a six-column grid of condition
 * names, plus ID, DLC and data fields shown according to the chosen condition. A tap on a grid
 * cell selects it, sets the visible rows and writes the matching CANWhen value. That write fires
 * an observer which shows the ID stored for that condition. Each field posts a radix-keyboard
 * dialog through ChannelScaleViewModel.dialogEvents, and the commit callback shows the padded text
 * and stores it without spaces. The data field's width comes from radix, which only the DLC commit
 * sets, so data entry depends on a DLC having been entered first.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.panel.DisplayEvent
import app.panel.RadixKeyboardConfig
import app.radix.keyboard.MeasureValue
import app.radix.keyboard.TextCommitter
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.widget.TriggerCanAdapter
import com.brinodex.vds.widget.radixKeyboard.EditMode
import com.brinodex.widget.OnItemClickListener

class CanTriggerPanel(
    context: Context,
    view: View,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val busVM: BusTriggerViewModel,
) {
    private val conditionList: RecyclerView = view.findViewById(R.id.main_menu_trigger_can_condition)
    private val idDataLayout: LinearLayout = view.findViewById(R.id.main_menu_trigger_can_id_data_layout)
    private val idLayout: LinearLayout = view.findViewById(R.id.main_menu_trigger_can_id_layout)
    private val dlcLayout: LinearLayout = view.findViewById(R.id.main_menu_trigger_can_dlc_layout)
    private val dataLayout: LinearLayout = view.findViewById(R.id.main_menu_trigger_can_data_layout)
    private val idValue: TextView = view.findViewById(R.id.main_menu_trigger_can_id_value)
    private val dlcValue: TextView = view.findViewById(R.id.main_menu_trigger_can_dlc_value)
    private val dataValue: TextView = view.findViewById(R.id.main_menu_trigger_can_data_value)

    /**
     * Grid position is used directly as the CANWhen ordinal, so this array must list the
     * conditions in the enum's order.
     */
    private val conditionTypes = context.resources.getStringArray(R.array.trigger_can_condition_type)
    private val conditionAdapter = TriggerCanAdapter(context)

    /**
     * Data length in digits, derived from the DLC. It stays 0 until a DLC is committed in this
     * instance, and updateDisplay never restores it.
     */
    private var radix = 0

    /**
     * Only its dialogEvents stream is used, to ask the host to open keyboard dialogs.
     */
    private val viewModel: ChannelScaleViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java)
    }

    /**
     * Used as the maximum length and pad width of the ID entry, not as a number base.
     */
    private val idRadix = 8
    private val dlcDigits = 1

    init {
        conditionAdapter.setItems(conditionTypes.toList())
        conditionList.adapter = conditionAdapter
        conditionList.layoutManager = GridLayoutManager(context, 6)
        conditionAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                conditionAdapter.selectPosition(position)
                updateVisibility(position)
                // This runs after the selection and visibility updates, and the set fires the
                // canWhen observer, which refreshes idValue.
                busVM.canWhen.set(CANWhen.values()[position])
            }
        })

        // Each of the four ID conditions keeps its own stored ID, so switching conditions shows
        // the one remembered for it. Other conditions leave idValue unchanged.
        observeObject(busVM.canWhen) { value ->
            when (value) {
                CANWhen.RemoteID -> idValue.setText(MeasureValue.groupDigits(busVM.canRemoteId.get() ?: ""))
                CANWhen.DataID -> idValue.setText(MeasureValue.groupDigits(busVM.canDataId.get() ?: ""))
                CANWhen.RAndDID -> idValue.setText(MeasureValue.groupDigits(busVM.canRAndDId.get() ?: ""))
                CANWhen.IDAndData -> idValue.setText(MeasureValue.groupDigits(busVM.canIdAndData.get() ?: ""))
                else -> {}
            }
        }
        idValue.setOnClickListener { openIdEditor(it) }
        dlcValue.setOnClickListener { openDlcEditor(it) }
        dataValue.setOnClickListener { openDataEditor(it) }
    }

    private fun openIdEditor(it: View) {
        viewModel.dialogEvents.onNext(
            DisplayEvent.RadixKeyboardEvent(
                RadixKeyboardConfig(
                    editMode = EditMode.Radix,
                    maxLength = idRadix,
                    initValueL = 0,
                    radixKeyboardCommitter = object : TextCommitter {
                        override fun commit(value: String): Boolean {
                            // The label shows the padded form, while the view model keeps the same
                            // text with spaces removed.
                            val padded = busVM.padToWidth(value, idRadix)
                            idValue.text = padded
                            // The field is chosen by the current condition. Under any other
                            // condition the value is shown but not stored.
                            when (busVM.canWhen.get()) {
                                CANWhen.RemoteID -> busVM.canRemoteId.set(padded.replace(" ", ""))
                                CANWhen.DataID -> busVM.canDataId.set(padded.replace(" ", ""))
                                CANWhen.RAndDID -> busVM.canRAndDId.set(padded.replace(" ", ""))
                                CANWhen.IDAndData -> busVM.canIdAndData.set(padded.replace(" ", ""))
                                else -> {}
                            }
                            return true
                        }
                    },
                ),
                true,
            )
        )
    }

    private fun openDlcEditor(it: View) {
        viewModel.dialogEvents.onNext(
            DisplayEvent.RadixKeyboardEvent(
                RadixKeyboardConfig(
                    editMode = EditMode.Number,
                    maxLength = dlcDigits,
                    initValueL = 0,
                    radixKeyboardCommitter = object : TextCommitter {
                        override fun commit(value: String): Boolean {
                            dlcValue.text = value
                            // two hex digits per data byte
                            radix = value.toInt() * 2
                            // The DLC digit is stored in canId.
                            busVM.canId.set(value)
                            // The existing data is re-padded to the new width, so its length
                            // follows the DLC without being retyped.
                            val padded = busVM.padToWidth(busVM.canData.get() ?: "", radix)
                            dataValue.text = padded
                            busVM.canData.set(padded.replace(" ", ""))
                            return true
                        }
                    },
                ),
                true,
            )
        )
    }

    private fun openDataEditor(it: View) {
        viewModel.dialogEvents.onNext(
            DisplayEvent.RadixKeyboardEvent(
                RadixKeyboardConfig(
                    editMode = EditMode.Radix,
                    maxLength = radix,
                    initValueL = 0,
                    radixKeyboardCommitter = object : TextCommitter {
                        override fun commit(value: String): Boolean {
                            val padded = busVM.padToWidth(value, radix)
                            dataValue.text = padded
                            busVM.canData.set(padded.replace(" ", ""))
                            return true
                        }
                    }
                ),
                true,
            )
        )
    }

    /**
     * Positions 1 to 3 show only the ID row, and position 4 also shows the DLC and data rows. Any
     * other position hides the whole block; the inner rows keep their last state underneath it.
     */
    fun updateVisibility(position: Int) {
        when (position) {
            1, 2, 3 -> {
                idDataLayout.visibility = View.VISIBLE
                idLayout.visibility = View.VISIBLE
                dlcLayout.visibility = View.GONE
                dataLayout.visibility = View.GONE
            }
            4 -> {
                idDataLayout.visibility = View.VISIBLE
                idLayout.visibility = View.VISIBLE
                dlcLayout.visibility = View.VISIBLE
                dataLayout.visibility = View.VISIBLE
            }
            else -> idDataLayout.visibility = View.GONE
        }
    }

    /**
     * Pushes all stored values back into the widgets, then re-applies the selection and row
     * visibility from the current condition.
     */
    fun updateDisplay() {
        when (busVM.canWhen.get()) {
            CANWhen.RemoteID -> idValue.text = MeasureValue.groupDigits(busVM.canRemoteId.get() ?: "")
            CANWhen.DataID -> idValue.text = MeasureValue.groupDigits(busVM.canDataId.get() ?: "")
            CANWhen.RAndDID -> idValue.text = MeasureValue.groupDigits(busVM.canRAndDId.get() ?: "")
            CANWhen.IDAndData -> idValue.text = MeasureValue.groupDigits(busVM.canIdAndData.get() ?: "")
            else -> {}
        }
        dlcValue.text = busVM.canId.get()
        dataValue.text = MeasureValue.groupDigits(busVM.canData.get() ?: "")

        // A null condition falls back to the first enum value, which selects grid cell 0 and hides
        // the ID/data block.
        val canWhen = busVM.canWhen.get() ?: CANWhen.values()[0]
        conditionAdapter.selectPosition(canWhen.ordinal)
        updateVisibility(canWhen.ordinal)
    }
}
