/*
 * Presents the channel choices as a radio group and reports the chosen ChannelType. The init block
 * inflates the layout, installs the group listener, fills channelRadioMap with one button per
 * channel type and then calls updateCheckedButton. The listener maps a checked button id back to
 * its ChannelType through that map, notifies the listener and stores checkedType, which
 * getSelectedType returns.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.widget.AbstractChannelSelectView

class ChannelSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AbstractChannelSelectView(context, attrs, defStyle) {
    private val radioGroup: RadioGroup

    override val channelRadioMap =
        mutableMapOf<ChannelType, RadioButton>()
    private var checkedListener: OnChannelSelectedListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.channel_select_view, this)

        radioGroup = view.findViewById(R.id.channel_radio_group)
        // The listener runs before checkedType is written, so getSelectedType called inside the
        // callback still returns the previous type.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val first = channelRadioMap.filter { it.value.id == checkedId }
                .map { it.key }
                .first()
            checkedListener?.onChannelSelected(first)
            checkedType = first
        }

        // The map must hold every button before any check event, since the listener looks up types
        // by button id.
        channelRadioMap[ChannelType.CH1] = radioGroup.findViewById(R.id.channel1_rb)
        channelRadioMap[ChannelType.CH2] = radioGroup.findViewById(R.id.channel2_rb)
        channelRadioMap[ChannelType.CH3] = radioGroup.findViewById(R.id.channel3_rb)
        channelRadioMap[ChannelType.CH4] = radioGroup.findViewById(R.id.channel4_rb)
        channelRadioMap[ChannelType.Math] = radioGroup.findViewById(R.id.math_rb)
        channelRadioMap[ChannelType.Ref1] = radioGroup.findViewById(R.id.ref1_rb)
        channelRadioMap[ChannelType.Ref2] = radioGroup.findViewById(R.id.ref2_rb)
        channelRadioMap[ChannelType.Ref3] = radioGroup.findViewById(R.id.ref3_rb)
        channelRadioMap[ChannelType.Ref4] = radioGroup.findViewById(R.id.ref4_rb)

        updateCheckedButton()
    }

    fun setChannelRgSelect(index: Int) {
        // index is a ChannelType ordinal and must lie within values(), or the array access throws;
        // a type with no mapped button checks channel 1 instead.
        radioGroup.check(channelRadioMap[ChannelType.values()[index]]?.id ?: R.id.channel1_rb)
    }

    fun getSelectedType(): ChannelType {
        return checkedType
    }

    fun setOnCheckedChangeListener(listener: OnChannelSelectedListener) {
        checkedListener = listener
    }

}
