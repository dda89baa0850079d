package com.brinodex.vds.launch.waveformscope.gesture

/**
 * Same callback shape as CursorLineListener, keyed by TorviTiaLineType.
 */
interface TorviTiaLineListener {
    fun onActiveChanged(active: Boolean)

    /**
     * @param line 触发的line
     */
    fun onLineSelected(line: TorviTiaLineType?)

    /**
     * @param line 触发的line
     * @param offset 移动位移
     */
    fun onLineMoved(offset: Int, line: TorviTiaLineType)
}
