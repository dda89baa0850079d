/*
 * Shows only the subclass-supplied channel radios whose types are in the display list, and keeps
 * one displayed type checked. setDisplayChannelTypes and setChecked both end in
 * updateCheckedButton, which falls back to the last displayed type when the current one is hidden.
 */
package com.brinodex.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.RadioButton
import com.brinodex.base.ChannelType

abstract class AbstractChannelSelectView : FrameLayout {
    protected abstract val channelRadioMap: Map<ChannelType, RadioButton>

    protected val displayChannelTypes: MutableList<ChannelType> = mutableListOf()

    protected var checkedType = ChannelType.CH1
        protected set(value) {
            field = value
        }

    constructor(context: Context) : this(context, null)

    /**
     * Radios whose type is missing from displayChannelTypes are set GONE, so an empty list hides
     * every radio in the map.
     */
    protected fun updateRadioVisibility() {
        channelRadioMap.forEach {
            val key = it.key
            val value = it.value
            value.visibility = if (displayChannelTypes.contains(key)) VISIBLE else GONE
        }
    }

    /**
     * With display list [CH1, X] and checkedType outside it, checkedType becomes X and X's radio
     * is checked; an empty list leaves everything unchanged.
     */
    protected open fun updateCheckedButton() {
        if (displayChannelTypes.isEmpty()) return
        if (!displayChannelTypes.contains(checkedType)) checkedType = displayChannelTypes.last()
        channelRadioMap[checkedType]?.let { it.isChecked = true }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    fun interface OnChannelSelectedListener {
        fun onChannelSelected(type: ChannelType)
    }

    fun setChecked(type: ChannelType) {
        if (type == checkedType) return
        checkedType = type
        updateCheckedButton()
    }

    fun setDisplayChannelTypes(types: List<ChannelType>) {
        displayChannelTypes.clear()
        displayChannelTypes.addAll(types)
        updateRadioVisibility()
        updateCheckedButton()
    }

}
