/*
 * Shows a compact trigger summary in a top bar: an icon, a numbered source-channel badge and a
 * text line, all read from a TriggerViewModel and a TriggerDetailViewModel. Both models must be
 * injected through bindTriggerVM and bindTriggerLevelVM before bindViewModels is called, because
 * those lateinit fields are read there and throw if unset. bindViewModels draws the current
 * trigger type once, then attaches observers so later changes redraw the matching part. Edge and
 * pulse modes show the channel badge and level label, while the two serial-bus modes hide the
 * badge and build the text from the active bus model's settings. Every view change is queued with
 * post, so it runs on the UI thread after the caller returns.
 */
package com.brinodex.vds.launch.top

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.radix.keyboard.MeasureValue
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.vds.launch.trigger.vm.BusTriggerViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel
import com.brinodex.vds.launch.trigger.vm.UserTriggerType

/**
 * Composite view whose drawables, colors and label arrays are all loaded once at construction, so
 * each later redraw is only a map lookup.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class TopTrgInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Set only by bindTriggerVM; any method that reads it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var triggerVM: TriggerViewModel
    /**
     * Set only by bindTriggerLevelVM and supplies the level label shown for edge and pulse
     * triggers.
     */
    private lateinit var triggerLevelVM: TriggerDetailViewModel
    /**
     * Inflating with this as the parent attaches the layout to this view, so the three child
     * lookups below resolve against it.
     */
    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.trigger_top_info_view_base, this)
    private val iconView: ImageView = rootView.findViewById(R.id.trigger_top_info_icon)
    private val sourceView: TextView = rootView.findViewById(R.id.trigger_top_info_source)
    private val infoText: TextView = rootView.findViewById(R.id.trigger_top_info_tv)

    /**
     * Keyed by holdoffViewModel.secondaryCount (0 to 2); any other value yields null, which clears
     * the icon.
     */
    private val triggerIcons = mapOf(
        0 to resources.getDrawable(R.drawable.trigger_s),
        1 to resources.getDrawable(R.drawable.trigger_x),
        2 to resources.getDrawable(R.drawable.trigger_d)
    )

    /**
     * Keyed by the zero-based source index in levelValue; the badge prints the index plus one, so
     * 0 shows "1" on box_ch1_bg.
     */
    private val sourceBackgrounds = mapOf(
        0 to resources.getDrawable(R.drawable.box_ch1_bg),
        1 to resources.getDrawable(R.drawable.box_ch2_bg),
        2 to resources.getDrawable(R.drawable.box_ch3_bg),
        3 to resources.getDrawable(R.drawable.box_ch4_bg)
    )

    /**
     * Same 0 to 3 keys as the backgrounds; an index with no entry leaves the current text colors
     * unchanged.
     */
    private val sourceColors = mapOf(
        0 to resources.getColor(R.color.channel1_color),
        1 to resources.getColor(R.color.channel2_color),
        2 to resources.getColor(R.color.channel3_color),
        3 to resources.getColor(R.color.channel4_color),
    )

    /**
     * Keyed by timingViewModel.secondaryValue, 0 or 1; other values clear the icon.
     */
    private val pulsePolarityIcons = mapOf(
        0 to resources.getDrawable(R.drawable.trg_pulse_polarity_p),
        1 to resources.getDrawable(R.drawable.trg_pulse_polarity_n)
    )

    /**
     * Keyed by the bus model's triggerChannel, 1 or 2, not by a zero-based index.
     */
    private val busColors = mapOf(
        1 to resources.getColor(R.color.bus_s1_color),
        2 to resources.getColor(R.color.bus_s2_color)
    )

    /**
     * Indexed by CANWhen ordinal, so the array order must follow the enum order.
     */
    private val canConditionNames =
        resources.getStringArray(R.array.trigger_can_condition_type)

    /**
     * Indexed by LINWhen ordinal in the same way as the CAN names.
     */
    private val linConditionNames =
        resources.getStringArray(R.array.trigger_lin_condition_type)

    /**
     * Switches the header to bus mode: bus icon, hidden channel badge, bus color, then text from
     * the given bus model.
     */
    private fun showBusTrigger(busVM: BusTriggerViewModel) {
        sourceView.post {
            iconView.setImageDrawable(resources.getDrawable(R.drawable.bus_trigger))
            sourceView.visibility = GONE
            // A triggerChannel other than 1 or 2 keeps the previous text color.
            busColors[busVM.triggerChannel]?.let { infoText.setTextColor(it) }
            // Called inside the posted block, so the text is set by a second posted runnable after
            // this one.
            updateBusInfoText(busVM)
        }
    }

    /**
     * Queues the edge icon and then the badge update; both runnables run in the order they were
     * posted.
     */
    private fun updateTriggerIcon() {
        iconView.post {
            iconView.setImageDrawable(triggerIcons[triggerVM.holdoffViewModel.secondaryCount.get()])
        }
        updateSourceInfo()
    }

    /**
     * Same sequence as updateTriggerIcon, but the icon comes from the pulse polarity map.
     */
    private fun updatePulseIcon() {
        iconView.post {
            iconView.setImageDrawable(pulsePolarityIcons[triggerVM.timingViewModel.secondaryValue.get()])
        }
        updateSourceInfo()
    }

    /**
     * Reads levelValue when the runnable runs, not when it is posted, so a burst of changes all
     * draw the latest value.
     */
    private fun updateSourceInfo() {
        sourceView.post {
            sourceView.visibility = VISIBLE
            sourceView.setBackground(sourceBackgrounds[triggerVM.levelValue.get()])
            sourceView.text = (triggerVM.levelValue.get() + 1).toString()
            sourceColors[triggerVM.levelValue.get()]?.let {
                sourceView.setTextColor(it)
                infoText.setTextColor(it)
            }
            infoText.text = triggerLevelVM.valueLabel.get()
        }
    }

    /**
     * Builds the bus text as "S" plus the channel number, the protocol and the condition, with an
     * ID or data suffix where the condition has one; for example channel 1, CAN, RemoteID gives
     * "S1 CAN <name> ID=<grouped id>".
     */
    private fun updateBusInfoText(busVM: BusTriggerViewModel) {
        val infoHead = "S" + busVM.triggerChannel
        // A missing condition falls back to the first name
        val canConditionName = canConditionNames[busVM.canWhen.get()?.ordinal ?: 0]
        // Both names are picked now, but busType and the conditions are read again inside the
        // runnable.
        val linConditionName = linConditionNames[busVM.linWhen.get()?.ordinal ?: 0]
        infoText.post {
            // Stays empty for unmatched types or conditions, so the text is cleared rather than
            // left stale.
            var content = ""
            when (busVM.busType.get()) {
                BusType.CAN -> {
                    when (busVM.canWhen.get()) {
                        // Conditions that carry no value print only the condition name.
                        CANWhen.FStart, CANWhen.WrongF, CANWhen.AllErr, CANWhen.ACKErr, CANWhen.OverLoad -> {
                            content = "$infoHead CAN $canConditionName"
                        }

                        CANWhen.RemoteID -> {
                            content =
                                "$infoHead CAN $canConditionName ID=${
                                    MeasureValue.groupDigits(busVM.canRemoteId.get() ?: "")
                                }"
                        }

                        CANWhen.DataID -> {
                            content =
                                "$infoHead CAN $canConditionName ID=${
                                    MeasureValue.groupDigits(busVM.canDataId.get() ?: "")
                                }"
                        }

                        CANWhen.RAndDID -> {
                            content =
                                "$infoHead CAN $canConditionName ID=${
                                    MeasureValue.groupDigits(busVM.canRAndDId.get() ?: "")
                                }"
                        }

                        // Prints the grouped combined value, the raw canId and the grouped data
                        // joined by slashes, with no condition name.
                        CANWhen.IDAndData -> {
                            content =
                                "$infoHead CAN ${
                                    MeasureValue.groupDigits(busVM.canIdAndData.get() ?: "")
                                }/${busVM.canId.get()}/${
                                    MeasureValue.groupDigits(busVM.canData.get() ?: "")
                                }"
                        }

                        else -> {}
                    }
                }

                BusType.LIN -> {
                    when (busVM.linWhen.get()) {
                        LINWhen.Sync -> content = "$infoHead LIN $linConditionName"
                        LINWhen.FrameID -> {
                            content =
                                "$infoHead LIN $linConditionName ID=${
                                    MeasureValue.groupDigits(busVM.linFrameId.get() ?: "")
                                }"
                        }

                        // Prints the frame ID as stored, without grouping, followed by the grouped
                        // data.
                        LINWhen.IDAndData -> {
                            content =
                                "$infoHead LIN ID=${busVM.linFrameId.get()} " +
                                        "Data=${
                                            MeasureValue.groupDigits(busVM.linData.get() ?: "")
                                        }"
                        }

                        else -> {}
                    }
                }

                else -> {}
            }

            infoText.text = content
        }
    }

    /**
     * Requires both bind methods first; draws the current mode immediately, then registers
     * observers that redraw on change.
     */
    fun bindViewModels() {
        when (triggerVM.userTriggerType.get()) {
            UserTriggerType.Edge -> {
                updateTriggerIcon()
            }

            UserTriggerType.Pulse -> {
                updatePulseIcon()
            }

            UserTriggerType.S1Bus -> {
                showBusTrigger(triggerVM.bus1ViewModel)
            }

            UserTriggerType.S2Bus -> {
                showBusTrigger(triggerVM.bus2ViewModel)
            }

            else -> {}
        }

        // Repeats the dispatch above so that a later change of trigger type redraws the header.
        observeObject(triggerVM.userTriggerType) { triggerType ->
            when (triggerType) {
                UserTriggerType.Edge -> {
                    updateTriggerIcon()
                }

                UserTriggerType.Pulse -> {
                    updatePulseIcon()
                }

                UserTriggerType.S1Bus -> {
                    showBusTrigger(triggerVM.bus1ViewModel)
                }

                UserTriggerType.S2Bus -> {
                    showBusTrigger(triggerVM.bus2ViewModel)
                }

                else -> {}
            }
        }

        // A new source index redraws the badge, its colors and the level label.
        observeInt(triggerVM.levelValue) {
            updateSourceInfo()
        }
        // Bus modes keep their own text; the label is written only for Common, Edge and Pulse.
        observeObject(triggerLevelVM.valueLabel) {
            infoText.post {
                when (triggerVM.userTriggerType.get()) {
                    UserTriggerType.Common, UserTriggerType.Edge, UserTriggerType.Pulse -> {
                        infoText.text = it
                    }

                    else -> {}
                }
            }
        }

        // Updates the edge icon directly from the observed value instead of calling
        // updateTriggerIcon.
        observeInt(triggerVM.holdoffViewModel.secondaryCount) {
            infoText.post {
                iconView.setImageDrawable(triggerIcons[it])
            }
        }

        observeInt(triggerVM.timingViewModel.secondaryValue) {
            infoText.post {
                iconView.setImageDrawable(pulsePolarityIcons[it])
            }
        }

        // Inside run, the listed names resolve to bus1ViewModel's properties; each change
        // re-renders the text only while S1Bus is active.
        triggerVM.bus1ViewModel.run {
            listOf(
                linWhen,
                canWhen,
                linFrameId,
                linData,
                canRemoteId,
                canDataId,
                canRAndDId,
                canIdAndData,
                canId,
                canData
            ).forEach { observableObj ->
                observeObject(observableObj) {
                    if (triggerVM.userTriggerType.get() == UserTriggerType.S1Bus) {
                        updateBusInfoText(triggerVM.bus1ViewModel)
                    }
                }
            }

            // A protocol switch changes the whole text layout, so it triggers the same S1-only
            // redraw.
            observeObject(busType) {
                if (triggerVM.userTriggerType.get() == UserTriggerType.S1Bus) {
                    updateBusInfoText(triggerVM.bus1ViewModel)
                }
            }

        }

        // Mirror of the bus 1 block, gated on S2Bus and rendering from bus2ViewModel.
        triggerVM.bus2ViewModel.run {
            listOf(
                linWhen,
                canWhen,
                linFrameId,
                linData,
                canRemoteId,
                canDataId,
                canRAndDId,
                canIdAndData,
                canId,
                canData
            ).forEach { observableObj ->
                observeObject(observableObj) {
                    if (triggerVM.userTriggerType.get() == UserTriggerType.S2Bus) {
                        updateBusInfoText(triggerVM.bus2ViewModel)
                    }
                }
            }

            observeObject(busType) {
                if (triggerVM.userTriggerType.get() == UserTriggerType.S2Bus) {
                    updateBusInfoText(triggerVM.bus2ViewModel)
                }
            }

        }
    }

    /**
     * Must be called before bindViewModels.
     */
    fun bindTriggerLevelVM(triggerLevelVM: TriggerDetailViewModel) {
        this.triggerLevelVM = triggerLevelVM
    }

    /**
     * Must be called before bindViewModels; the getters on this model drive every redraw.
     */
    fun bindTriggerVM(triggerVM: TriggerViewModel) {
        this.triggerVM = triggerVM
    }
}
