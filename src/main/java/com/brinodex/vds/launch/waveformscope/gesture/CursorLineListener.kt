package com.brinodex.vds.launch.waveformscope.gesture

import com.brinodex.cursor.CursorLineType

interface CursorLineListener {
    /**
     * 可以触发滑动/移动【光标】时，回调
     */
    fun onActiveChanged(active: Boolean)

    /**
     * Sent when a touch switches the choice, or on a tap release in lock mode.
     */
    fun onLineSelected(line: CursorLineType)

    /**
     * @param line 触发的line
     * @param offset 移动位移
     */
    fun onLineMoved(offset: Int, line: CursorLineType)
}
