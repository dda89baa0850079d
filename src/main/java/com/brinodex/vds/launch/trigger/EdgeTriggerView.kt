/*
 * Builds a trigger settings tab from a layout with three radio groups and keeps each group in step
 * with values in view models taken from the given store owner. Checking a button writes its index
 * into a model field: 0–3 for source, and 0–2 for coupling and slope. Activating the tab reads
 * those fields back and checks the matching buttons.
 */
package com.brinodex.vds.launch.trigger

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.trigger.vm.TriggerCountViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel

class EdgeTriggerView(context: Context, storeOwner: ViewModelStoreOwner) : MainMenuTab() {
    /**
     * Lazy, but first read inside init, so it is created during construction; view models it
     * returns are shared with anything else using the same store owner.
     */
    private val viewModelProvider by lazy { ViewModelProvider(storeOwner) }
    private val triggerVm: TriggerViewModel
    private val triggerSettings: TriggerCountViewModel

    // Model values mapped to the radio button ids that represent them
    private val sourceChannelIds = mapOf(
        0 to R.id.main_menu_trigger_edge_source_ch1,
        1 to R.id.main_menu_trigger_edge_source_ch2,
        2 to R.id.main_menu_trigger_edge_source_ch3,
        3 to R.id.main_menu_trigger_edge_source_ch4

    )
    private val couplingModeIds = mapOf(
        0 to R.id.main_menu_trigger_edge_coupling_dc,
        1 to R.id.main_menu_trigger_edge_coupling_ac,
        2 to R.id.main_menu_trigger_edge_coupling_noise
    )
    private val slopeModeIds = mapOf(
        0 to R.id.main_menu_trigger_edge_slope_rise,
        1 to R.id.main_menu_trigger_edge_slope_fail,
        2 to R.id.main_menu_trigger_edge_slope_dual
    )
    private val rootLayout: FrameLayout = FrameLayout(context)
    private val sourceGroup: RadioGroup
    private val couplingGroup: RadioGroup
    private val slopeGroup: RadioGroup

    /**
     * Ids not listed, such as -1 when the group is cleared, match no branch and leave the model
     * unchanged; checking ch3 stores 2.
     */
    private fun onSourceChecked(group: RadioGroup, i: Int) {
        when (i) {
            R.id.main_menu_trigger_edge_source_ch1 -> triggerVm.levelValue.set(0)
            R.id.main_menu_trigger_edge_source_ch2 -> triggerVm.levelValue.set(1)
            R.id.main_menu_trigger_edge_source_ch3 -> triggerVm.levelValue.set(2)
            R.id.main_menu_trigger_edge_source_ch4 -> triggerVm.levelValue.set(3)
        }
    }

    private fun onCouplingChecked(group: RadioGroup, i: Int) {
        when (i) {
            R.id.main_menu_trigger_edge_coupling_dc -> triggerSettings.primaryCount.set(0)
            R.id.main_menu_trigger_edge_coupling_ac -> triggerSettings.primaryCount.set(1)
            R.id.main_menu_trigger_edge_coupling_noise -> triggerSettings.primaryCount.set(2)
        }
    }

    private fun onSlopeChecked(group: RadioGroup, i: Int) {
        when (i) {
            R.id.main_menu_trigger_edge_slope_rise -> triggerSettings.secondaryCount.set(0)
            R.id.main_menu_trigger_edge_slope_fail -> triggerSettings.secondaryCount.set(1)
            R.id.main_menu_trigger_edge_slope_dual -> triggerSettings.secondaryCount.set(2)
        }
    }

    init {
        triggerVm = viewModelProvider[TriggerViewModel::class.java]
        // Coupling and slope are both stored in this nested view model rather than in triggerVm
        // itself.
        triggerSettings = triggerVm.holdoffViewModel
        // Passing rootLayout as parent attaches the inflated layout to it and returns rootLayout,
        // so the lookups below search the whole inflated tree.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.main_menu_trigger_edge, rootLayout)
        sourceGroup = view.findViewById(R.id.main_menu_trigger_edge_source)
        sourceGroup.setOnCheckedChangeListener { group, i -> onSourceChecked(group, i) }
        couplingGroup = view.findViewById(R.id.main_menu_trigger_edge_coupling)
        couplingGroup.setOnCheckedChangeListener { group, i -> onCouplingChecked(group, i) }
        slopeGroup = view.findViewById(R.id.main_menu_trigger_edge_slope)
        slopeGroup.setOnCheckedChangeListener { group, i -> onSlopeChecked(group, i) }
    }

    override val view: View
        get() = rootLayout

    /**
     * Deactivation leaves the groups untouched. Each check fires that group's listener, which
     * writes the same value back. A stored value with no map entry, such as a coupling of 5, gives
     * null, so that group keeps its current selection.
     */
    override fun setActive(active: Boolean) {
        if (!active) {
            return
        }
        sourceChannelIds[triggerVm.levelValue.get()]?.let(sourceGroup::check)
        couplingModeIds[triggerSettings.primaryCount.get()]?.let(couplingGroup::check)
        slopeModeIds[triggerSettings.secondaryCount.get()]?.let(slopeGroup::check)
    }
}
