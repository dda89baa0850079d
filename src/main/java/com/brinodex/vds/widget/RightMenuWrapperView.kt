/*
 * Inflates the right-menu layout into itself and fills the base class's contentRoot and
 * slidingDrawer from that layout.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brinodex.vds.launch.R
import com.brinodex.widget.MultiDirectionSlidingDrawer
import com.brinodex.widget.SlidingWrapperView

class RightMenuWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    SlidingWrapperView(context, attrs, defStyle) {

    override var contentRoot: FrameLayout

    override var slidingDrawer: MultiDirectionSlidingDrawer

    /**
     * Both overridden properties are non-null, so the inflated layout must contain both ids for
     * init to complete.
     */
    init {
        val v = LayoutInflater.from(context).inflate(R.layout.wrapper_view_right_menu, this)
        slidingDrawer = v.findViewById(R.id.right_menu_sliding)

        contentRoot = v.findViewById(R.id.right_menu_content_root)
    }

}
