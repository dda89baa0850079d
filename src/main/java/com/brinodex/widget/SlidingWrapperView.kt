/*
 * Wraps a subclass-supplied sliding drawer and content frame. Its animated and instant open and
 * close methods each run the subclass hook first, then notify the listener, and only then call the
 * drawer.
 */
package com.brinodex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class SlidingWrapperView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    protected abstract var slidingDrawer: MultiDirectionSlidingDrawer
    protected abstract var contentRoot: FrameLayout

    protected open fun onDrawerOpen() {}

    protected open fun onDrawerClose() {}

    protected var drawerListener: DrawerStateListener? = null

    /**
     * The listener is told before animateClose runs, so isOpened may still report the old state
     * inside the callback.
     */
    fun closeDrawer() {
        onDrawerClose()
        drawerListener?.onDrawerClosed(this)
        slidingDrawer.animateClose()
    }

    fun openDrawer() {
        onDrawerOpen()
        drawerListener?.onDrawerOpened(this)
        slidingDrawer.animateOpen()
    }

    /**
     * The choice is read from the drawer itself, not from any state kept in this class.
     */
    fun toggle() {
        if (isOpened()) closeDrawer()
        else openDrawer()
    }

    fun closeInstantly() {
        onDrawerClose()
        drawerListener?.onDrawerClosed(this)
        slidingDrawer.close()
    }

    fun isOpened(): Boolean = slidingDrawer.isOpened()

    fun openInstantly() {
        onDrawerOpen()
        drawerListener?.onDrawerOpened(this)
        slidingDrawer.open()
    }

    /**
     * Any previous content is removed first, so the frame holds only this view. Layout and redraw
     * are then requested on both the frame and this wrapper.
     */
    fun setContent(view: View, params: FrameLayout.LayoutParams) {
        contentRoot.removeAllViews()
        view.layoutParams = params
        contentRoot.addView(view)
        contentRoot.requestLayout()
        contentRoot.invalidate()
        requestLayout()
        invalidate()
    }

    fun setOnSlidingDrawerListener(listener: DrawerStateListener?) {
        drawerListener = listener
    }

    interface DrawerStateListener {
        fun onDrawerOpened(view: SlidingWrapperView)
        fun onDrawerClosed(view: SlidingWrapperView)
    }

}
