/*
 * Modal dialog that sets up a delay measurement between a fixed first source and a user-chosen
 * second channel, each with an edge type. When it becomes visible, the radio groups are checked
 * from the shared view model's timeState. On OK, the checked button ids are mapped back through
 * the id tables to edge types, then turned into DelayConfig values through typeMap. The result is
 * published as DelayData on pairsLiveData before the dialog closes. The view model is scoped to
 * the activity, so the values persist across openings of the dialog.
 */
package com.brinodex.vds.launch.measure

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.measure.vm.DelayConfig
import com.brinodex.vds.launch.measure.vm.DelayData
import com.brinodex.vds.launch.measure.vm.MeasureDelayViewModel
import com.brinodex.vds.launch.measure.vm.MeasureDelayChannelType

class MeasureDelayDialog : BaseDialogFragment(R.layout.main_menu_measure_delay_view) {
    init {
        isModal = true
    }

    /**
     * Lazy, so the activity-scoped view model is looked up on first use, after the fragment is
     * attached.
     */
    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(MeasureDelayViewModel::class.java) }

    private lateinit var selectOkBtn: Button
    private lateinit var firstChannelSelectTv: TextView
    private lateinit var ch1selectTypeRg: RadioGroup
    private lateinit var ch2selectTypeRg: RadioGroup
    private lateinit var ch2selectRg: RadioGroup

    /**
     * Edge type to radio button id for the first channel. onSelectOk reads it in reverse to turn
     * the checked id back into a type.
     */
    private val firstTypeIds = mapOf(
        MeasureDelayChannelType.FirstRise to R.id.delay_first_channel_type_first_rise,
        MeasureDelayChannelType.FirstFall to R.id.delay_first_channel_type_first_fall,
        MeasureDelayChannelType.LastRise to R.id.delay_first_channel_type_last_rise,
        MeasureDelayChannelType.LastFall to R.id.delay_first_channel_type_last_fall,
    )

    /**
     * Second channel index to button id. Indexes 0 to 3 are the four channels and 4 is the math
     * channel.
     */
    private val secondChannelIds = mapOf(
        0 to R.id.delay_second_channel_ch1,
        1 to R.id.delay_second_channel_ch2,
        2 to R.id.delay_second_channel_ch3,
        3 to R.id.delay_second_channel_ch4,
        4 to R.id.delay_second_channel_math
    )
    private val secondTypeIds = mapOf(
        MeasureDelayChannelType.FirstRise to R.id.delay_second_channel_type_first_rise,
        MeasureDelayChannelType.FirstFall to R.id.delay_second_channel_type_first_fall,
        MeasureDelayChannelType.LastRise to R.id.delay_second_channel_type_last_rise,
        MeasureDelayChannelType.LastFall to R.id.delay_second_channel_type_last_fall,
    )

    /**
     * Re-reads viewModel.timeState on every access instead of holding one snapshot.
     */
    private val delayState get() = viewModel.timeState

    private fun onSelectOk(view: View) {
        // If no button is checked, checkedRadioButtonId is -1, no key matches, and the type falls
        // back to FirstRise.
        val ch1Type =
            NumberUtils.findKeyByValue(firstTypeIds, ch1selectTypeRg.checkedRadioButtonId)
                ?: MeasureDelayChannelType.FirstRise
        val ch2Type =
            NumberUtils.findKeyByValue(secondTypeIds, ch2selectTypeRg.checkedRadioButtonId)
                ?: MeasureDelayChannelType.FirstRise
        val ch1 = delayState.sourceIndex
        // typeMap is keyed by DelayConfig with edge types as values, so a reverse lookup turns the
        // chosen type into its config. An unmatched type defaults to First order with Positive
        // polarity.
        val ch1Config = NumberUtils.findKeyByValue(delayState.typeMap, ch1Type)
            ?: DelayConfig(Order.First, Polarity.Positive)

        // With no channel button checked, the second channel defaults to index 0.
        val ch2 =
            NumberUtils.findKeyByValue(secondChannelIds, ch2selectRg.checkedRadioButtonId) ?: 0

        val ch2Config = NumberUtils.findKeyByValue(delayState.typeMap, ch2Type)
            ?: DelayConfig(Order.First, Polarity.Positive)

        val data = DelayData(ch1, ch1Config, ch2, ch2Config)

        // Runs in the click handler on the main thread, where assigning LiveData.value is allowed.
        // Observers then receive the new pair.
        delayState.pairsLiveData.value = data

        dismiss()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The dimension is a float, and toInt truncates it to whole pixels.
        width = view.context.resources.getDimension(R.dimen.measure_delay_dialog_width).toInt()
        selectOkBtn = view.findViewById(R.id.select_ok)
        firstChannelSelectTv = view.findViewById(R.id.phase_first_channel_select)
        ch1selectTypeRg = view.findViewById(R.id.delay_first_channel_type)
        ch2selectTypeRg = view.findViewById(R.id.delay_second_channel_type)
        ch2selectRg = view.findViewById(R.id.delay_second_channel_select)
        selectOkBtn.setOnClickListener {
            onSelectOk(it)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            // sourceIndex is used as a ChannelType ordinal. A value outside the enum's range
            // throws here.
            firstChannelSelectTv.text = ChannelType.values()[delayState.sourceIndex].name

            // A type with no matching id leaves the group's previous check unchanged, and the same
            // holds for the two lookups below.
            firstTypeIds[delayState.ch1Type]?.apply {
                ch1selectTypeRg.check(this)
            }
            // Only ch2Value 0 to 4 selects a button. Any other value keeps the earlier selection.
            secondChannelIds[delayState.ch2Value]?.apply {
                ch2selectRg.check(this)
            }
            secondTypeIds[delayState.ch2Type]?.apply {
                ch2selectTypeRg.check(this)
            }
        }
    }
}
