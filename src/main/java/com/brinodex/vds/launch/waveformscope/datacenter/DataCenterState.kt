/*
 * Groups six read-only state views so callers reach every area through one object.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

interface DataCenterState {
    val channel: ChannelState
    val bus: BusState
    val cursor: CursorState
    val background: BackgroundState
    val trigger: TriggerState
    val waveform: WaveformState
}
