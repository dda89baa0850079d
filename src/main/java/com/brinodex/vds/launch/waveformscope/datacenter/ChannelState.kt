/*
 * Read-only view of channel settings; coupling and probe come as bare Int values, not enums.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import app.chart.ChartDefine

interface ChannelState {
    val isChannelEnabled: Boolean
    val channelPosition: Int
    val channelScale: Int
    val isChannelInverted: Boolean
    val channelCoupling: Int
    val channelProbe: Int
    val channelConfig: ChartDefine
}
