/*
 * Implements GeneralGestureListener by forwarding each event to a replaceable lambda. Callers,
 * such as the block given to configureGeneralGestureListener, set only the callbacks they need.
 */
package com.brinodex.vds.launch.waveformscope.gesture

import com.brinodex.vds.launch.waveformscope.GestureDirection

/**
 * 普通快捷手势
 */
class GeneralGestureAdapter : GeneralGestureListener {
    /**
     * Every callback starts as a no-op, so an event with no callback set is dropped.
     */
    private var cancelCallback: () -> Unit = {}
    private var scrollCallback: (direction: GestureDirection, offset: Int) -> Unit = { _, _ -> }
    private var dragCallback: (direction: GestureDirection, xOffset: Int, yOffset: Int) -> Unit = { _, _, _ -> }

    override fun onCancel() {
        cancelCallback()
    }

    fun setScrollCallback(callback: (direction: GestureDirection, offset: Int) -> Unit) {
        scrollCallback = callback
    }

    fun setDragCallback(callback: (direction: GestureDirection, xOffset: Int, yOffset: Int) -> Unit) {
        dragCallback = callback
    }

    override fun onScroll(moveDirection: GestureDirection, offset: Int) {
        scrollCallback(moveDirection, offset)
    }

    override fun onDrag(moveDirection: GestureDirection, xOffset: Int, yOffset: Int) {
        dragCallback(moveDirection, xOffset, yOffset)
    }
}
