package com.brinodex.vds.launch.waveformscope.gesture

import com.brinodex.vds.launch.waveformscope.GestureDirection

/**
 * 屏幕手势事件
 **/
interface GeneralGestureListener {
    /**
     * 滚动
     */
    fun onScroll(moveDirection: GestureDirection, offset: Int)

    /**
     * 取消
     */
    fun onCancel()

    /**
     * 拖动
     * @param moveDirection 拖动方向
     * @param xOffset x偏移相对上次
     * @param yOffset y偏移相对上次
     */
    fun onDrag(moveDirection: GestureDirection, xOffset: Int, yOffset: Int)
}
