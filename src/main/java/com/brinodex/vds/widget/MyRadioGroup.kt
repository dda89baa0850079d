package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A LinearLayout that keeps one of its RadioButton children checked, like RadioGroup, and reports
 * the checked id with itself as the group.
 */
class MyRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MyRadioGroup, checkedId: Int)
    }

    var checkedRadioButtonId = View.NO_ID
        private set
    private var listener: OnCheckedChangeListener? = null
    private var updating = false

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is RadioButton) {
            child.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked && !updating) checkById(button.id)
            }
        }
        super.addView(child, index, params)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /**
     * Checks the button with this id and unchecks the others; the listener hears of it only when
     * the checked id changes.
     */
    fun checkById(id: Int) {
        if (id == checkedRadioButtonId) return
        updating = true
        for (i in 0 until childCount) {
            (getChildAt(i) as? RadioButton)?.let { it.isChecked = it.id == id }
        }
        updating = false
        checkedRadioButtonId = id
        listener?.onCheckedChanged(this, id)
    }
}
