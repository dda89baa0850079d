/*
 * Builds a channel settings menu (invert switch, coupling and probe-type radio groups, probe image
 * and label tag lists, bandwidth tags) and keeps it in step with ChannelVM in both directions.
 * Widget listeners write user choices into ChannelVM fields, and observers on ChannelVM and
 * recordVM push field changes back into the widgets. setActive re-reads every field and reselects
 * the widgets to match. updateProbeAdapters swaps the list adapters and listeners between the volt
 * set and the current set whenever the unit changes. The layout is inflated and the lateinit
 * widgets are assigned during construction, and each read of view reloads settings first.
 */
package com.brinodex.vds.launch.channel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.ImageAdapter
import app.ui.LayoutTextAdapter
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeLable
import com.brinodex.util.UnitType
import androidx.lifecycle.LifecycleOwner
import com.brinodex.vds.launch.channel.vm.ChannelVM
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.zhy.view.flowlayout.TagFlowLayout

class ChannelMenuView(
    private val context: Context,
    private val channelVM: ChannelVM,
    private val recordVM: ChannelSettingsViewModel
) : MainMenuTab() {
    /**
     * Keyed by the ordinal of couplingList's value; setActive leaves the group unchanged when the
     * value is null or its ordinal is neither 0 nor 1.
     */
    private val couplingIdMap = mapOf(
        0 to R.id.channel_menu_coupling_dc,
        1 to R.id.channel_menu_coupling_ac
    )
    /**
     * Keyed by the ordinal of unitField's value, and used the same way as couplingIdMap.
     */
    private val probeTypeIdMap = mapOf(
        0 to R.id.channel_menu_probetype_volt,
        1 to R.id.channel_menu_probetype_curr
    )

    /**
     * Index-aligned with voltProbes: image i stands for voltProbes[i], so both arrays must keep
     * the same length and order.
     */
    private val voltProbeImages = arrayOf(
        R.drawable.probe_bg1,
        R.drawable.probe_bg2,
        R.drawable.probe_bg3,
        R.drawable.probe_bg4
    )
    /**
     * Index-aligned with currentProbes; both hold eight entries, and repeated drawables are
     * matched by position only.
     */
    private var currentProbeImages = arrayOf(
        R.drawable.probe_bg5,
        R.drawable.probe_bg6,
        R.drawable.probe_bg7,
        R.drawable.probe_bg7,
        R.drawable.probe_bg7,
        R.drawable.probe_bg7,
        R.drawable.probe_bg7,
        R.drawable.probe_bg7
    )
    private var voltProbes = listOf(
        ProbeLable.X1,
        ProbeLable.X10k,
        ProbeLable.X5k,
        ProbeLable.X10
    )
    private var currentProbes = listOf(
        ProbeLable.X10,
        ProbeLable.X100,
        ProbeLable.X100,
        ProbeLable.X1k,
        ProbeLable.X1,
        ProbeLable.X10,
        ProbeLable.X100,
        ProbeLable.X10
    )
    /**
     * Rows of the label list in volt mode, in enum order; offsetField holds an index into this
     * list.
     */
    private var voltLabels = ProbeLable.values().toList()
    /**
     * Rows of the label list in current mode; indexField holds an index into this list.
     */
    private var currentLabels = listOf(
        ProbeLable.X1,
        ProbeLable.X10,
        ProbeLable.X100,
        ProbeLable.X1k
    )

    /**
     * Runs during construction, so every list and map declared above must stay above it, because
     * property initializers run in declaration order and updateProbeAdapters reads them here.
     */
    private val menuContainer: FrameLayout = FrameLayout(context).apply {
        LayoutInflater.from(context).inflate(R.layout.channel_menu_osc_channel, this).apply {
            invertLayout = findViewById(R.id.cl_invert)
            couplingLayout = findViewById(R.id.cl_coupling)
            invertSwitch = findViewById(R.id.channel_menu_invert_onoff)
            invertSwitch.setOnClickListener {
                onInvertClicked(it)
            }
            couplingGroup = findViewById(R.id.channel_menu_couplingrg)
            couplingGroup.setOnCheckedChangeListener { radioGroup, id ->
                onCouplingChanged(radioGroup, id)
            }

            probeTypeGroup = findViewById(R.id.channel_menu_probetyperg)
            probeTypeGroup.setOnCheckedChangeListener { radioGroup, id ->
                onProbeTypeChanged(radioGroup, id)
            }

            probeImageList = findViewById(R.id.probe_image_list)
            probeList = findViewById(R.id.probe_list)

            val channelBandwidthStrings =
                listOf(
                    resources.getString(R.string.channel_bandwidth_all),
                    resources.getString(R.string.channel_bandwidth_20M),
                )
            bandwidthList = findViewById<TagFlowLayout>(R.id.bandwidth_list).apply {
                adapter = LayoutTextAdapter(
                    context,
                    channelBandwidthStrings,
                    R.layout.channel_bandwidth_textview,
                )
                setOnSelectListener {
                    onBandwidthSelected(it)
                }
            }
            // Must follow the findViewById assignments and precede setActive, because setActive
            // reads both lists' adapters.
            updateProbeAdapters()
            // Any bandwidth change, which is stored as 0 or 20 in channelIndex, triggers a full
            // resync of the widgets.
            channelVM.channelIndex.observeInt {
                setActive(true)
            }
            setActive(true)
            bindViewModel()
        }
    }

    lateinit var invertLayout: ConstraintLayout
        private set

    lateinit var couplingLayout: ConstraintLayout
        private set
    lateinit var invertSwitch: SwitchCompat
        private set
    lateinit var couplingGroup: RadioGroup
        private set
    lateinit var probeTypeGroup: RadioGroup
        private set
    private lateinit var probeImageList: TagFlowLayout
    private lateinit var probeList: TagFlowLayout
    private lateinit var bandwidthList: TagFlowLayout
    private fun bindViewModel() {
        // The context must also be a LifecycleOwner, or this cast throws; while enabled is true,
        // the coupling and invert rows are hidden.
        recordVM.enabled.observe(context as LifecycleOwner) {
            if (it) {
                couplingLayout.visibility = View.GONE
                invertLayout.visibility = View.GONE
            } else {
                couplingLayout.visibility = View.VISIBLE
                invertLayout.visibility = View.VISIBLE
            }
        }
        channelVM.unitField.observeObject {
            if (it == UnitType.V) {
                probeTypeGroup.check(R.id.channel_menu_probetype_volt)
            } else {
                probeTypeGroup.check(R.id.channel_menu_probetype_curr)
            }
        }
        // Acts only in volt mode: it highlights label row it, writes that label's config to
        // rangeField, and clears the image highlight.
        channelVM.offsetField.observeObject {
            if (channelVM.unitField.get() == UnitType.V) {
                probeList.adapter.setSelectedList(it)
                channelVM.rangeField.set(voltLabels[it].config)
                probeImageList.adapter.setSelectedList(-1)
            }
        }

        // The current-mode counterpart of the offsetField observer; it writes probeRatioList
        // instead of rangeField.
        channelVM.indexField.observeObject {
            if (channelVM.unitField.get() == UnitType.A) {
                probeList.adapter.setSelectedList(it)
                channelVM.probeRatioList.set(currentLabels[it].config)
                probeImageList.adapter.setSelectedList(-1)
            }
        }

        // A negative index means no image is picked. For example, 1 selects image 1 and then the
        // X10k row, at its position in voltLabels.
        channelVM.probeImageIndex1.observeInt {
            if (it >= 0) {
                if (channelVM.unitField.get() == UnitType.V) {
                    probeImageList.adapter.setSelectedList(it)
                    probeList.adapter.setSelectedList(voltLabels.indexOf(voltProbes[it]))
                }
            }
        }
        // Example: 2 maps to currentProbes[2] = X100, which is index 2 in currentLabels, so that
        // row is highlighted.
        channelVM.probeImageIndex2.observeInt {
            if (it >= 0) {
                if (channelVM.unitField.get() == UnitType.A) {
                    probeImageList.adapter.setSelectedList(it)
                    probeList.adapter.setSelectedList(currentLabels.indexOf(currentProbes[it]))
                }
            }
        }
    }

    private fun onInvertClicked(it: View?) {
        // Reads the switch after the click has toggled it, so reverseOn receives the new state.
        channelVM.reverseOn.set(invertSwitch.isChecked)
    }

    private fun onCouplingChanged(radioGroup: RadioGroup, id: Int) {
        when (id) {
            R.id.channel_menu_coupling_ac -> {
                channelVM.couplingList.set(Coupling.AC)
            }
            R.id.channel_menu_coupling_dc -> {
                channelVM.couplingList.set(Coupling.DC)
            }
        }
    }

    /**
     * The unit is written first, because updateProbeAdapters picks its adapter set from unitField
     * and setActive then restores that mode's selections.
     */
    private fun onProbeTypeChanged(radioGroup: RadioGroup, id: Int) {
        when (id) {
            R.id.channel_menu_probetype_curr -> {
                channelVM.unitField.set(UnitType.A)
            }

            R.id.channel_menu_probetype_volt -> {
                channelVM.unitField.set(UnitType.V)
            }
        }
        updateProbeAdapters()
        setActive(true)
    }

    /**
     * An empty selection set is ignored; tag 0 stores 0, and any other tag stores 20.
     */
    private fun onBandwidthSelected(it: MutableSet<Int>) {
        it.firstOrNull()?.let {
            if (it == 0) {
                channelVM.channelIndex.set(0)
            } else {
                channelVM.channelIndex.set(20)
            }

        }
    }


    /**
     * Every access reloads settings before returning the same container.
     */
    override val view: View get() {

        System.out.println("probeindex getview")
        channelVM.loadSettings()
        return menuContainer
    }

    /**
     * Passing false does nothing. Passing true pushes every ChannelVM field into the widgets.
     */
    override fun setActive(on: Boolean) {
        if (on) { //update to top ui
            invertSwitch.isChecked = channelVM.reverseOn.get()

            couplingIdMap[channelVM.couplingList.get()?.ordinal]?.let {
                couplingGroup.check(it)
            }
            probeTypeIdMap[channelVM.unitField.get()?.ordinal]?.let {
                probeTypeGroup.check(it)
            }
            // pos is the label row whose config value equals the stored range (volt) or ratio
            // (current), or -1 when none matches.
            val pos = if (channelVM.unitField.get() == UnitType.V) {
                // A negative stored image index clears the image highlight, because no image has
                // been picked.
                if (channelVM.probeImageIndex1.get() < 0) {
                    probeImageList.adapter.setSelectedList()
                } else {
                    probeImageList.adapter.setSelectedList(channelVM.probeImageIndex1.get())
                }
                // rangeField must be non-null here, or the !! throws.
                voltLabels.indexOfFirst { it.config.value == channelVM.rangeField.get()!!.value }
            } else {
                if (channelVM.probeImageIndex2.get() < 0) {
                    probeImageList.adapter.setSelectedList()
                } else {
                    probeImageList.adapter.setSelectedList(channelVM.probeImageIndex2.get())
                }
                currentLabels.indexOfFirst {
                    // probeRatioList must be non-null here, or the !! throws.
                    it.config.value == channelVM.probeRatioList.get()!!.value
                }

            }
            probeList.adapter.setSelectedList(pos)
            // A stored 0 selects the first tag; 20, or any other value, selects the second.
            if (channelVM.channelIndex.get() == 0) {
                bandwidthList.adapter.setSelectedList(0)
            } else {
                bandwidthList.adapter.setSelectedList(1)
            }
        }
    }

    /**
     * Replaces both adapters and both listeners for the current unit. A label pick and an image
     * pick exclude each other: picking an image highlights its matching label, and picking a label
     * clears the image and stores -1.
     */
    private fun updateProbeAdapters() {
        if (channelVM.unitField.get() == UnitType.A) {
            // Current mode uses probeImageIndex2 and volt mode uses probeImageIndex1, because the
            // two image sets differ in length (8 versus 4).
            probeImageList.adapter = ImageAdapter(context, currentProbeImages)
            probeImageList.setOnSelectListener {
                it.firstOrNull()?.let {
                    // Image i writes currentProbes[i]'s config and stores i, so the
                    // probeImageIndex2 observer can restore the same picture later.
                    channelVM.probeRatioList.set(currentProbes[it].config)
                    probeList.adapter.setSelectedList(currentLabels.indexOf(currentProbes[it]))
                    channelVM.probeImageIndex2.set(it)
                }
            }
            probeList.adapter = LayoutTextAdapter(
                context,
                currentLabels.map { it.str },
                R.layout.channel_probe_textview
            )
            probeList.setOnSelectListener {
                it.firstOrNull()?.let {
                    channelVM.probeRatioList.set(currentLabels[it].config)
                    channelVM.indexField.set(it)
                    // Called with no arguments, it clears the image highlight.
                    probeImageList.adapter.setSelectedList()
                    channelVM.probeImageIndex2.set(-1)
                }
            }
        } else {
            // V
            probeImageList.adapter = ImageAdapter(context, voltProbeImages)
            probeImageList.setOnSelectListener {
                it.firstOrNull()?.let {
                    // Image i writes voltProbes[i]'s config to rangeField and highlights that
                    // probe's row in voltLabels.
                    channelVM.rangeField.set(voltProbes[it].config)
                    probeList.adapter.setSelectedList(voltLabels.indexOf(voltProbes[it]))
                    channelVM.probeImageIndex1.set(it)
                }
            }
            probeList.adapter = LayoutTextAdapter(
                context, voltLabels.map { it.str }, R.layout.channel_probe_textview
            )
            probeList.setOnSelectListener {
                it.firstOrNull()?.let {
                    // Stores the row in offsetField, whose observer repeats these writes, and
                    // clears the image choice.
                    channelVM.rangeField.set(voltLabels[it].config)
                    channelVM.offsetField.set(it)
                    probeImageList.adapter.setSelectedList()
                    channelVM.probeImageIndex1.set(-1)
                }
            }
        }
    }

}
