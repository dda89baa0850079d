/*
 * RecyclerView whose own touch handling is replaced by returning false.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoTouchRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Touches that reach the list itself are reported as unhandled, so the touch scrolling in
        // RecyclerView.onTouchEvent does not run.
        return false
    }

}
