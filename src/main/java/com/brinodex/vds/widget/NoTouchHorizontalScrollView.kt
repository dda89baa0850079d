/*
 * Horizontal scroll view that passes touches on normally only when RuntimeConfig.appName is
 * cnlaunch or max4cscopea.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import com.brinodex.vds.launch.model.RuntimeConfig

class NoTouchHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name ) {
            return super.dispatchTouchEvent(ev)
        }
        // For any other app name this expression is false, so the event reaches neither the
        // children nor the scrolling code, and the gesture is reported as unhandled.
        return (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name) || (RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name)
    }

}
