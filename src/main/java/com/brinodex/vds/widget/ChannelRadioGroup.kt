/*
 * Wraps a RadioGroup of nine buttons (four channels, math and four references), maps each to a
 * ChannelType and reports the selected type to one OnChannelCheckedListener.
 * setDisplayChannelTypes decides which buttons are visible and keeps the selection on a visible
 * type. checkedType mirrors the selection and is updated both by setChecked and by the group's
 * change callback. Selection made in code goes through radioGroup.check, so the listener hears it
 * just as it hears a user tap.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType

class ChannelRadioGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val radioGroup: RadioGroup

    private val channel1Rb: RadioButton
    private val channel2Rb: RadioButton
    private val channel3Rb: RadioButton
    private val channel4Rb: RadioButton
    private val mathRb: RadioButton
    private val ref1Rb: RadioButton
    private val ref2Rb: RadioButton
    private val ref3Rb: RadioButton
    private val ref4Rb: RadioButton

    private var checkedListener: OnChannelCheckedListener? = null
    /**
     * Holds its own copy of the types last passed to setDisplayChannelTypes. It is empty until
     * then, which leaves every button at its layout visibility.
     */
    private val displayChannelTypes = mutableListOf<ChannelType>()

    /**
     * Matches the initial check of channel1_rb in init.
     */
    private var checkedType = ChannelType.CH1

    init {
        LayoutInflater.from(context).inflate(R.layout.channel_radio_group, this).run {
            radioGroup = findViewById(R.id.channel_radio_group)
            channel1Rb = findViewById(R.id.channel1_rb)
            channel2Rb = findViewById(R.id.channel2_rb)
            channel3Rb = findViewById(R.id.channel3_rb)
            channel4Rb = findViewById(R.id.channel4_rb)
            mathRb = findViewById(R.id.math_rb)
            ref1Rb = findViewById(R.id.ref1_rb)
            ref2Rb = findViewById(R.id.ref2_rb)
            ref3Rb = findViewById(R.id.ref3_rb)
            ref4Rb = findViewById(R.id.ref4_rb)
        }
        radioGroup.setOnCheckedChangeListener(::onCheckedChanged)
        // This runs before any listener can be set, so this initial selection reaches no listener.
        radioGroup.check(R.id.channel1_rb)
    }

    /**
     * Translates the checked button id to its ChannelType. Any other id, such as -1 when the group
     * is cleared, returns early without changing checkedType or notifying.
     */
    private fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val type = when (checkedId) {
            R.id.math_rb -> ChannelType.Math
            R.id.channel1_rb -> ChannelType.CH1
            R.id.channel2_rb -> ChannelType.CH2
            R.id.channel3_rb -> ChannelType.CH3
            R.id.channel4_rb -> ChannelType.CH4
            R.id.ref1_rb -> ChannelType.Ref1
            R.id.ref2_rb -> ChannelType.Ref2
            R.id.ref3_rb -> ChannelType.Ref3
            R.id.ref4_rb -> ChannelType.Ref4
            else -> return
        }
        checkedType = type
        checkedListener?.onChecked(type)
    }


    private fun updateVisibility() {
        channel1Rb.visibility = if (displayChannelTypes.contains(ChannelType.CH1)) View.VISIBLE else View.GONE
        channel2Rb.visibility = if (displayChannelTypes.contains(ChannelType.CH2)) View.VISIBLE else View.GONE
        channel3Rb.visibility = if (displayChannelTypes.contains(ChannelType.CH3)) View.VISIBLE else View.GONE
        channel4Rb.visibility = if (displayChannelTypes.contains(ChannelType.CH4)) View.VISIBLE else View.GONE

        mathRb.visibility = if (displayChannelTypes.contains(ChannelType.Math)) View.VISIBLE else View.GONE

        ref1Rb.visibility = if (displayChannelTypes.contains(ChannelType.Ref1)) View.VISIBLE else View.GONE
        ref2Rb.visibility = if (displayChannelTypes.contains(ChannelType.Ref2)) View.VISIBLE else View.GONE
        ref3Rb.visibility = if (displayChannelTypes.contains(ChannelType.Ref3)) View.VISIBLE else View.GONE
        ref4Rb.visibility = if (displayChannelTypes.contains(ChannelType.Ref4)) View.VISIBLE else View.GONE
    }

    /**
     * If the checked type is not among the displayed ones, the last displayed type takes over. For
     * example, with [CH1, CH2, Math] displayed and Ref1 checked, Math becomes checked.
     * RadioGroup.check fires onCheckedChanged only when the id actually changes, so re-checking
     * the current button notifies nobody.
     */
    private fun updateCheckedButton() {
        // With nothing displayed, the selection is left alone, so setChecked then only records the
        // type.
        if (displayChannelTypes.isEmpty()) return
        if (!displayChannelTypes.contains(checkedType)) {
            checkedType = displayChannelTypes.last()
        }

        when (checkedType) {
            ChannelType.CH1 -> radioGroup.check(R.id.channel1_rb)
            ChannelType.CH2 -> radioGroup.check(R.id.channel2_rb)
            ChannelType.CH3 -> radioGroup.check(R.id.channel3_rb)
            ChannelType.CH4 -> radioGroup.check(R.id.channel4_rb)

            ChannelType.Math -> radioGroup.check(R.id.math_rb)

            ChannelType.Ref1 -> radioGroup.check(R.id.ref1_rb)
            ChannelType.Ref2 -> radioGroup.check(R.id.ref2_rb)
            ChannelType.Ref3 -> radioGroup.check(R.id.ref3_rb)
            ChannelType.Ref4 -> radioGroup.check(R.id.ref4_rb)
            else -> {}
        }
    }


    /**
     * Goes through updateCheckedButton, so a type that is not displayed is replaced by the last
     * displayed one.
     */
    fun setChecked(type: ChannelType) {
        checkedType = type
        updateCheckedButton()
    }


    /**
     * 要展示的通道条件
     */
    fun setDisplayChannelTypes(types: List<ChannelType>) {
        // List equality compares elements in order, so the same types in a different order still
        // trigger a refresh.
        if (displayChannelTypes == types) return
        // Copying the elements means later changes to the caller's list do not affect this view.
        displayChannelTypes.clear()
        displayChannelTypes.addAll(types)
        updateVisibility()
        updateCheckedButton()
    }

    /**
     * Replaces the previous listener. It fires both for user taps and for checks made through
     * setChecked or setDisplayChannelTypes.
     */
    fun setOnCheckedChangeListener(listener: OnChannelCheckedListener) {
        this.checkedListener = listener
    }

    /**
     * Declared as a fun interface so callers can pass a Kotlin lambda.
     */
    fun interface OnChannelCheckedListener {
        fun onChecked(type: ChannelType)
    }
}
