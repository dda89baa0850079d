/*
 * Sliding-drawer wrapper that inflates its channel-menu layout into itself. It binds the drawer
 * and content container that SlidingWrapperView declares as overridable.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brinodex.vds.launch.R
import com.brinodex.widget.MultiDirectionSlidingDrawer
import com.brinodex.widget.SlidingWrapperView

class ChannelMenuWrapperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SlidingWrapperView(context, attrs, defStyleAttr) {
    override var slidingDrawer: MultiDirectionSlidingDrawer

    override var contentRoot: FrameLayout

    /**
     * Both overrides have no initializer, so this block must assign them before construction
     * finishes.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.wrapper_view_channel_menu, this).run {
            slidingDrawer = findViewById(R.id.channel_menu_sliding)
            contentRoot = findViewById(R.id.channel_menu_content_root)
        }
    }
}
