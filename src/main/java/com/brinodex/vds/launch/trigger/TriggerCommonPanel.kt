/*
 * Provides a main-menu tab for two trigger settings: hold-off time and auto/normal mode, both held
 * in TriggerViewModel's levelViewModel. The layout is inflated into the tab's own FrameLayout. An
 * observer keeps the hold-off label formatted from duration, so the ruler callback only needs to
 * set the value. Radio-group changes write the modifier directly. When the tab becomes active,
 * setActive pulls the model state in and pushes it into both widgets.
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
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerDurationViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel

@SuppressLint("SetTextI18n")
class TriggerCommonPanel(
    context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
) : MainMenuTab() {
    override val view = FrameLayout(context)
    private val triggerVm = ViewModelProvider(viewModelStoreOwner).get(TriggerViewModel::class.java)
    /**
     * Both settings are read and written only through this child view model.
     */
    private val triggerState: TriggerDurationViewModel = triggerVm.levelViewModel

    private val holdOffValue: TextView
    private val modeGroup: RadioGroup

    private val viewModel: ChannelScaleViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java)
    }

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.main_menu_trigger_common, view)
        holdOffValue = root.findViewById(R.id.main_menu_trigger_hold_off_time_value)
        holdOffValue.setOnClickListener {
            onHoldOffClick(context, it)
        }

        // Fires on any duration change, including values set by the ruler dialog, and shows the
        // formatted value followed by its unit.
        observeLong(triggerState.duration) {
            val display = TimeScaleConverter.formatTime(it)
            holdOffValue.text = display.value.toString() + display.itemUnit
        }

        modeGroup = root.findViewById(R.id.main_menu_trigger_mode)
        modeGroup.setOnCheckedChangeListener { group, checkedId ->
            onModeChanged(group, checkedId)
        }
    }

    override fun setActive(isActive: Boolean) {
        if (isActive) {
            // Syncs first so that the label and radio selection reflect the model rather than
            // stale view-model state.
            triggerState.syncFromModel()
            InstrContextLog.Trg.logd("displayChange holdOffTime:" + triggerState.duration.get())
            InstrContextLog.Trg.logd("displayChange mode:" + triggerState.modifier.get())

            val holdOffDisplay = TimeScaleConverter.formatTime(triggerState.duration.get())
            holdOffValue.text = holdOffDisplay.value.toString() + holdOffDisplay.itemUnit
            // A null modifier maps to ordinal 0, which is auto. Checking a button fires
            // onModeChanged, which writes the same modifier back, or the first value if it was
            // null.
            modeMap[triggerState.modifier.get()?.ordinal ?: 0]?.let {
                modeGroup.check(it)
            }
        }
    }

    private fun onHoldOffClick(context: Context, view: View) {
        val label = context.getText(R.string.main_menu_trigger_common_hold_off_time).toString()
        // The ruler is bounded by the view model's min and max durations and starts at the current
        // duration.
        viewModel.dialogEvents.onNext(
            DisplayEvent.ScaleRulerEvent(
                ScaleRulerConfig(
                    valueL = triggerState.duration.get(),
                    timeMax = triggerState.maxDuration,
                    timeMin = triggerState.minDuration,
                    titleText = label,
                    listener = object : HoldOffCallback {
                        // Only the view model is updated here; the duration observer refreshes the
                        // label.
                        override fun onValueChanged(value: Long) {
                            triggerState.duration.set(value)
                        }
                    },
                ),
                display = true
            )
        )
    }

    private fun onModeChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            // Each button id maps to a fixed enum position, mirroring modeMap. Other ids are
            // ignored.
            R.id.main_menu_trigger_mode_auto -> triggerState.modifier.set(ScopeTriggerModifier.values()[0])
            R.id.main_menu_trigger_mode_normal -> triggerState.modifier.set(ScopeTriggerModifier.values()[1])
        }
    }

    /**
     * This is the inverse of onModeChanged, keyed by modifier ordinal. It is initialised after the
     * init block, which never reads it.
     */
    private val modeMap = mapOf(
        0 to R.id.main_menu_trigger_mode_auto,
        1 to R.id.main_menu_trigger_mode_normal,
    )
}
