/*
 * Read-only view of cursor settings. Window, mode and line come as the Choose types, while
 * cursorValues holds a list of Ints and cursorChannel names one channel.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorModeChoose
import com.brinodex.cursor.CursorWindowChoose
import app.chart.ChartDefine

interface CursorState {
    val cursorWindow: CursorWindowChoose
    val isCursorVisible: Boolean
    val isCursorLocked: Boolean
    val cursorMode: CursorModeChoose
    val cursorStart: Int
    /**
     * A plain List of Int, with no fixed length set by its type.
     */
    val cursorValues: List<Int>
    val cursorIndex: Int
    val isCursorTracking: Boolean
    val isCursorMarked: Boolean
    val isCursorHighlighted: Boolean
    val cursorSpacing: Int
    val cursorLine: CursorLineChoose
    val cursorChannel: ChannelType
    val cursorReadout: Int
    val isCursorLabelVisible: Boolean
    val cursorConfig: ChartDefine
}
