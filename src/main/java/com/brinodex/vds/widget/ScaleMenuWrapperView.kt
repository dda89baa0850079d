/*
 * A sliding menu that inflates the scale-menu layout, fills the base class's contentRoot and
 * slidingDrawer from it, and exposes the layout's TagFlowLayout through pass-through methods for
 * its adapter, selection listener and selected index.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brinodex.vds.launch.R
import com.brinodex.widget.MultiDirectionSlidingDrawer
import com.brinodex.widget.SlidingWrapperView
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class ScaleMenuWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    SlidingWrapperView(context, attrs, defStyle) {

    override var contentRoot: FrameLayout

    override var slidingDrawer: MultiDirectionSlidingDrawer

    private val scaleList: TagFlowLayout

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.wrapper_view_scale_menu, this)
        slidingDrawer = v.findViewById(R.id.scale_menu_sliding)

        contentRoot = v.findViewById(R.id.scale_menu_content_root)

        scaleList = v.findViewById(R.id.scale_list)
    }

    /**
     * Must be called before setSelectedIndex, which goes through this adapter.
     */
    fun setAdapter(adapter: TagAdapter<Any>) {
        scaleList.adapter = adapter
    }

    fun setOnSelectListener(listener: TagFlowLayout.OnSelectListener) {
        scaleList.setOnSelectListener(listener)
    }

    /**
     * Marks the given index as selected through the current adapter.
     */
    fun setSelectedIndex(selectIndex: Int) {
        scaleList.adapter.setSelectedList(selectIndex)
    }
}
