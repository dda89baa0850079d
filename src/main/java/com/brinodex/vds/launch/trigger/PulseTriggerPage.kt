/*
 * Builds the pulse trigger tab, with radio groups for source, condition and polarity and a label
 * that shows the pulse duration. Radio changes write integer codes into the shared
 * TriggerViewModel and its timingViewModel, and setActive reads those codes back to check the
 * matching buttons. The duration is edited through a ScaleRulerEvent sent on
 * ChannelScaleViewModel's dialogEvents, whose callback writes durationValue. An observer set in
 * init reformats the label whenever that value changes.
 */
package com.brinodex.vds.launch.trigger

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.panel.DisplayEvent
import app.panel.ScaleRulerConfig
import app.scale.HoldOffCallback
import app.scale.TimeScaleConverter
import app.ui.observeLong
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel

@SuppressLint("SetTextI18n")
class PulseTriggerPage(context: Context, private val viewModelStoreOwner: ViewModelStoreOwner) :
    MainMenuTab() {

    private val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(viewModelStoreOwner)
    }

    private val triggerVM = viewModelProvider.get(TriggerViewModel::class.java)

    private val pulseVM = triggerVM.timingViewModel

    private val rootLayout = FrameLayout(context)

    /**
     * These index-to-button tables are read only by setActive; each index is the code the matching
     * change handler writes, so condition 1 maps to the greater button, which onConditionChanged
     * stores as 1.
     */
    private val sourceIds = mapOf(
        0 to R.id.main_menu_trigger_pulse_source_ch1,
        1 to R.id.main_menu_trigger_pulse_source_ch2,
        2 to R.id.main_menu_trigger_pulse_source_ch3,
        3 to R.id.main_menu_trigger_pulse_source_ch4,
    )
    private val conditionIds = mapOf(
        0 to R.id.main_menu_trigger_pulse_condition_less,
        1 to R.id.main_menu_trigger_pulse_condition_greater,
        2 to R.id.main_menu_trigger_pulse_condition_equal,
        3 to R.id.main_menu_trigger_pulse_condition_not_equal,
    )
    private val polarityIds = mapOf(
        0 to R.id.main_menu_trigger_pulse_polarity_positive,
        1 to R.id.main_menu_trigger_pulse_polarity_negative,
    )

    /**
     * Set in init from the inflated layout; Kotlin accepts these without initializers because init
     * assigns each one.
     */
    private var sourceRadioGroup: RadioGroup

    private var conditionRadioGroup: RadioGroup

    private var polarityRadioGroup: RadioGroup

    private var timeValue: TextView

    /**
     * Stores the chosen channel as a zero-based index in triggerVM.levelValue, so CH1 is 0 and CH4
     * is 3; an unknown id changes nothing.
     */
    private fun onSourceChanged(checkedId: Int) {
        when (checkedId) {
            R.id.main_menu_trigger_pulse_source_ch1 -> triggerVM.levelValue.set(0)
            R.id.main_menu_trigger_pulse_source_ch2 -> triggerVM.levelValue.set(1)
            R.id.main_menu_trigger_pulse_source_ch3 -> triggerVM.levelValue.set(2)
            R.id.main_menu_trigger_pulse_source_ch4 -> triggerVM.levelValue.set(3)
        }
    }

    /**
     * Codes are 0 less, 1 greater, 2 equal and 3 not equal, matching conditionIds; the order of
     * the branches does not matter.
     */
    private fun onConditionChanged(checkedId: Int) {
        when (checkedId) {
            R.id.main_menu_trigger_pulse_condition_equal -> pulseVM.primaryValue.set(2)
            R.id.main_menu_trigger_pulse_condition_greater -> pulseVM.primaryValue.set(1)
            R.id.main_menu_trigger_pulse_condition_less -> pulseVM.primaryValue.set(0)
            R.id.main_menu_trigger_pulse_condition_not_equal -> pulseVM.primaryValue.set(3)
        }
    }

    private fun onPolarityChanged(checkedId: Int) {
        when (checkedId) {
            R.id.main_menu_trigger_pulse_polarity_negative -> pulseVM.secondaryValue.set(1)
            R.id.main_menu_trigger_pulse_polarity_positive -> pulseVM.secondaryValue.set(0)
        }
    }

    /**
     * A stored value with no entry in a table leaves that group's check as it is. Calling check
     * fires the group's listener, which writes the same code back, so the view model value stays
     * the same.
     */
    override fun setActive(be: Boolean) {
        if (be) {
            sourceIds[triggerVM.levelValue.get()]?.let {
                sourceRadioGroup.check(it)
            }
            conditionIds[pulseVM.primaryValue.get()]?.let {
                conditionRadioGroup.check(it)
            }
            polarityIds[pulseVM.secondaryValue.get()]?.let {
                polarityRadioGroup.check(it)
            }
            with(TimeScaleConverter.formatTime(pulseVM.durationValue.get())) {
                timeValue.text = value.toString() + itemUnit
            }
        }
    }

    private val mainVM by lazy {
        ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java)
    }

    /**
     * Opens the scale ruler dialog seeded with the current duration and the two limits from
     * pulseVM. When a value is picked, the callback stores it, and the observer in init then
     * updates the label.
     */
    private fun onTimeClick(context: Context, view: View) {
        val title = context.getText(R.string.main_menu_trigger_pulse_width).toString()
        mainVM.dialogEvents.onNext(
            DisplayEvent.ScaleRulerEvent(
                ScaleRulerConfig(pulseVM.durationValue.get(),
                    pulseVM.getSecondLiMit(),
                    pulseVM.getFirstLimit(),
                    title,
                    object : HoldOffCallback {
                        override fun onValueChanged(second: Long) {
                            pulseVM.durationValue.set(second)
                        }
                    }),
                display = true
            )
        )
    }

    override val view: View
        get() = rootLayout

    /**
     * Inflates into rootLayout, so view returns the frame that holds this layout.
     */
    init {
        val root = LayoutInflater.from(context).inflate(R.layout.main_menu_trigger_pulse, rootLayout)
        sourceRadioGroup = root.findViewById(R.id.main_menu_trigger_pulse_source)
        sourceRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            onSourceChanged(checkedId)
        }
        conditionRadioGroup = root.findViewById(R.id.main_menu_trigger_pulse_condition)
        conditionRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            onConditionChanged(checkedId)
        }
        polarityRadioGroup = root.findViewById(R.id.main_menu_trigger_pulse_polarity)
        polarityRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            onPolarityChanged(checkedId)
        }
        timeValue = root.findViewById(R.id.main_menu_trigger_pulse_time_value)
        timeValue.setOnClickListener {
            onTimeClick(context, it)
        }

        // Keeps the label in step with durationValue whichever path changes it, including the
        // dialog callback.
        pulseVM.durationValue.observeLong {
            with(TimeScaleConverter.formatTime(it)) {
                timeValue.text = value.toString() + itemUnit
            }
        }
    }
}
