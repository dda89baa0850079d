/*
 * A data center for the drawing tests that the layout modes read from and write to. Waveform state
 * is read live from the MultiChannelWaveformModel that ScopeBench fills, so whatever a frame put
 * there is what the layers see. Trigger and background are mutable objects the tests change before
 * pushing a change through ScopeBench. Channel, bus and cursor states are fixed values. Gesture
 * writes go to RecordingWriter, which keeps them as strings in call order for the tests to
 * compare, while its reads return constants.
 */
package com.brinodex.vds.launch.waveformscope

import app.chart.ChartDefine
import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorLineType
import com.brinodex.cursor.CursorModeChoose
import com.brinodex.cursor.CursorWindowChoose
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.vds.domain.BusPacket
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode
import com.brinodex.vds.launch.waveformmodel.MultiChannelWaveformModel
import com.brinodex.vds.launch.waveformscope.datacenter.AbstractDataCenter
import com.brinodex.vds.launch.waveformscope.datacenter.BackgroundState
import com.brinodex.vds.launch.waveformscope.datacenter.BusState
import com.brinodex.vds.launch.waveformscope.datacenter.ChannelState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenterState
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaLineType
import com.brinodex.waveformbase.RenderElement
import io.reactivex.disposables.CompositeDisposable

/**
 * The data center the layout modes listen to, standing in for the app's GraphViewModel-backed one
 * (GraphViewModel needs ScopeManager, which is not in the build yet). Waveforms come from a real
 * MultiChannelWaveformModel; the other states are plain values the tests set; the writer records
 * what the gestures write.
 */
class TestDataCenter(val model: MultiChannelWaveformModel) : AbstractDataCenter(CompositeDisposable()) {
    /**
     * A separate ChartDefine from the one ScopeBench passes to the model. This one is what
     * waveformConfig returns.
     */
    val chart = ChartDefine()
    /**
     * Kept as fields of their concrete types, so tests can set levels, level, timestamp or
     * intensity. The state object only shows them through the interfaces.
     */
    val trigger = Trigger()
    val background = Background()
    /**
     * Typed as RecordingWriter so tests can read its calls.
     */
    override val writer = RecordingWriter()
    /**
     * The state object and its channel, bus, cursor and waveform parts are built once per data
     * center, so every read returns the same instances.
     */
    override val state = object : DataCenterState {
        override val channel: ChannelState = PhaseScale()
        override val bus: BusState = NoBus()
        override val cursor: CursorState = NoCursor()
        // The label is needed because inside the object a plain background or trigger would name
        // the object's own property being declared.
        override val background: BackgroundState = this@TestDataCenter.background
        override val trigger: TriggerState = this@TestDataCenter.trigger
        override val waveform: WaveformState = Waveforms()
    }

    /**
     * Inner, so it can read the outer model and chart.
     */
    inner class Waveforms : WaveformState {
        override val waveformConfig get() = chart
        /**
         * Visible and enabled waveforms both return every main-window element, with no filtering
         * here.
         */
        override val visibleWaveforms get() = model.getWaveformElements()
        override val enabledWaveforms get() = model.getWaveformElements()
        override val waveforms get() = model.getNavigationElements()
        /**
         * Scales are read from main-window points and offsets from navigation-window points, both
         * around column index.
         */
        override fun getWaveformScales(index: Int) = ranges(index) { ch, x -> model.getWaveformAt(ch, x) }
        override fun getWaveformOffsets(index: Int) = ranges(index) { ch, x -> model.getNavigationWaveformAt(ch, x) }

        /**
         * For each visible channel this gathers the y of every point in columns x-10 to x+10 (21
         * columns). It skips columns where at gives null, and maps the channel to min..max of
         * those y values. Example: a flat main-window trace at 160 read at 500 gives 160..160. A
         * null from ChannelType.fromIndex throws.
         */
        private fun ranges(x: Int, at: (Int, Int) -> com.brinodex.util.OPoint?): Map<ChannelType, IntRange> =
            (0 until model.channelCount).filter { model.isChannelVisible(it) }.mapNotNull { ch ->
                val ys = (x - 10..x + 10).mapNotNull { at(ch, it)?.y }
                // A channel with no points in the 21 columns is left out of the map, not given an
                // empty range.
                if (ys.isEmpty()) null else ChannelType.fromIndex(ch)!! to ys.min()..ys.max()
            }.toMap()
    }

    class Trigger : TriggerState {
        /**
         * Channels missing from levels read as level 0.
         */
        val levels = mutableMapOf<ChannelType, Int>()
        var active = setOf(ChannelType.CH1)
        var selected = ChannelType.CH1
        var level = 0
        var timestamp = 0L
        override val triggerConfig = ChartDefine()
        override fun getTriggerLevel(channel: ChannelType) = levels[channel] ?: 0
        override val triggerLevelMode = TriggerLevelMode.Trigger
        override val isTriggerEnabled get() = true
        /**
         * timestamp backs both triggerHoldoff and triggerTimestamp, so setting it once moves both.
         */
        override val triggerHoldoff get() = timestamp
        override val triggerSlope = 0
        override val triggerCoupling = 0
        override val triggerDelay = 0
        override val triggerLabel = ""
        override val isTriggerArmed = false
        override val isTriggerFilterOn = false
        /**
         * level backs both triggerHysteresis and triggerPosition.
         */
        override val triggerHysteresis get() = level
        /**
         * Only the selected channel counts as the trigger channel. Whether a channel is active is
         * decided separately by the active set.
         */
        override fun isTriggerOnChannel(channel: ChannelType) = channel == selected
        override val triggerChannels = listOf(ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4)
        override val isTriggerInverted = true
        override val triggerTimestamp get() = timestamp
        override val triggerPosition get() = level
        override val triggerEdgeCount = 0
        override fun isTriggerChannelActive(channel: ChannelType) = channel in active
    }

    /**
     * Both are var, so tests can change intensity and grid style. They start at 100 and Full.
     */
    class Background : BackgroundState {
        override var intensity = 100
        override var gridStyle = BackgroundGridStyle.Full
    }

    /**
     * Fixed channel values, with the channel reported as disabled.
     */
    class PhaseScale : ChannelState {
        override val isChannelEnabled = false
        override val channelPosition = 0
        override val channelScale = 4
        override val isChannelInverted = false
        override val channelCoupling = 360
        override val channelProbe = 0
        override val channelConfig = ChartDefine()
    }

    /**
     * Both buses are reported disabled and hidden, with empty packets.
     */
    class NoBus : BusState {
        override val isBusEnabled = false
        override val busPosition = 0
        override val firstBusSource = BusPacket()
        override val isBusShown = false
        override val firstBusType = BusType.LIN
        override val busOffset = 0
        override val secondBusSource = BusPacket()
        override val secondBusType = BusType.LIN
        override val busConfig = ChartDefine()
    }

    /**
     * The cursor is reported hidden, unlocked and in manual mode.
     */
    class NoCursor : CursorState {
        override val cursorWindow = CursorWindowChoose.Main
        override val isCursorVisible = false
        override val isCursorLocked = false
        override val cursorMode = CursorModeChoose.Manual
        override val cursorStart = 0
        override val cursorValues = listOf(0, 0, 0, 0)
        override val cursorIndex = 0
        override val isCursorTracking = false
        override val isCursorMarked = false
        override val isCursorHighlighted = false
        override val cursorSpacing = 0
        override val cursorLine = CursorLineChoose.X1
        override val cursorChannel = ChannelType.CH1
        override val cursorReadout = 0
        override val isCursorLabelVisible = false
        override val cursorConfig = ChartDefine()
    }

    /** Records each write as "name(args)"; reads give the values of a scope with no playback running. */
    class RecordingWriter : ControlWriter {
        /**
         * Writes are appended in the order they arrive. Tests compare the whole list and clear it
         * between steps, for example a drag giving "setCursorChannel(CH1)" then
         * "setCursorSpacing(-40)".
         */
        val calls = mutableListOf<String>()
        override fun setCursorIndex(visibleWaveformNum: Int) { calls += "setCursorIndex($visibleWaveformNum)" }
        override fun setCursorStart(startPosInView: Int) { calls += "setCursorStart($startPosInView)" }
        /**
         * Enum arguments are written with their toString inside the template.
         */
        override fun setTorviTiaLine(index: Int, type: TorviTiaLineType) { calls += "setTorviTiaLine($index, $type)" }
        override fun setTorviTiaIndex(minusStep: Int) { calls += "setTorviTiaIndex($minusStep)" }
        /**
         * Reads return constants: 0 for scale and offset, and 1f for every analog channel in the
         * scale map.
         */
        override fun getChannelScale(channelType: ChannelType) = 0
        override fun getChannelOffset(channelType: ChannelType) = 0
        override fun getChannelScaleMap() = ChannelType.analog.associateWith { 1f }
        override fun setCursorLine(vLine: CursorLineType) { calls += "setCursorLine($vLine)" }
        override fun setCursorChannel(channel: ChannelType) { calls += "setCursorChannel($channel)" }
        override fun setCursorWindow(window: Int) { calls += "setCursorWindow($window)" }
        override fun setCursorVisible(visible: Boolean) { calls += "setCursorVisible($visible)" }
        override fun setCursorRatio(ratio: Double) { calls += "setCursorRatio($ratio)" }
        override fun setCursorSpacing(spacing: Int) { calls += "setCursorSpacing($spacing)" }
        override fun setCursorLineAt(value: Int, type: CursorLineType) { calls += "setCursorLineAt($value, $type)" }
        /**
         * Ratio and value reads are constants as well, 1f and 0f.
         */
        override fun getCursorRatio() = 1f
        override fun setCursorRange(startPos: Int, halfScreenLength: Int) { calls += "setCursorRange($startPos, $halfScreenLength)" }
        override fun setCursorPosition(position: Int) { calls += "setCursorPosition($position)" }
        override fun setCursorLocked(locked: Boolean) { calls += "setCursorLocked($locked)" }
        override fun getTorviTiaValue() = 0f
    }
}
