/*
 * A modal dialog that picks the second channel for a phase measurement. The first channel is not
 * chosen here: it is read from dutyState.sourceIndex and shown as text. Each time the dialog
 * becomes visible, it shows that channel and checks the radio button for dutyState.dutyValue. OK
 * maps the checked button back to a channel index through channelIdMap, publishes both indices as
 * PhaseChannels on dutyState.liveData, and dismisses the dialog. onViewCreated must run before
 * onVisibilityChanged, because that is where the views are bound.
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
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.measure.vm.MeasureDelayViewModel
import com.brinodex.vds.launch.measure.vm.PhaseChannels

class PhaseSelectFragment : BaseDialogFragment(R.layout.main_menu_measure_phase_view) {
    // second channel index -> radio button id
    private val channelIdMap = mapOf(
        0 to R.id.phase_second_channel_ch1,
        1 to R.id.phase_second_channel_ch2,
        2 to R.id.phase_second_channel_ch3,
        3 to R.id.phase_second_channel_ch4,
        4 to R.id.phase_second_channel_math
    )

    init {
        isModal = true
    }

    private val lazyViewModel = lazy {
        // Lazy because requireActivity only works once the fragment is attached.
        ViewModelProvider(requireActivity()).get(MeasureDelayViewModel::class.java)
    }
    private val viewModel get() = lazyViewModel.value

    private val dutyState get() = viewModel.dutyState

    private lateinit var selectOkBtn: Button
    private lateinit var firstChannelSelectTv: TextView
    private lateinit var secondChannelSelectRg: RadioGroup

    private fun onSelectOkClick(view: View) {
        val firstChannelIndex = dutyState.sourceIndex
        // If no button is checked, checkedRadioButtonId matches no map value, so the index falls
        // back to 0, which is CH1's button.
        val secondChannelIndex = NumberUtils.findKeyByValue(channelIdMap, secondChannelSelectRg.checkedRadioButtonId) ?: 0
        val phaseParam = PhaseChannels(firstChannelIndex, secondChannelIndex)
        // The first channel is written as given, even if it is the same as the second.
        dutyState.liveData.value = phaseParam
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        width = view.context.resources.getDimension(R.dimen.measure_phase_dialog_width).toInt()
        selectOkBtn = view.findViewById(R.id.select_ok)
        firstChannelSelectTv = view.findViewById(R.id.phase_first_channel_select)
        secondChannelSelectRg = view.findViewById(R.id.phase_second_channel_select)
        selectOkBtn.setOnClickListener(::onSelectOkClick)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            // sourceIndex is used as a ChannelType ordinal, so it must lie within
            // ChannelType.values().
            firstChannelSelectTv.text = ChannelType.values()[dutyState.sourceIndex].name
            // A dutyValue outside 0..4 has no button, so the group keeps whatever it had checked
            // before.
            channelIdMap[dutyState.dutyValue]?.let {
                secondChannelSelectRg.check(it)
            }
        }
    }

}
