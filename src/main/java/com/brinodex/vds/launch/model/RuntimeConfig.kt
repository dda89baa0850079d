/*
 * Holds app-wide runtime display state in one singleton: work mode, selected channel, which
 * channels are enabled, graph mode and plain active, connected and hidden flags. Graph mode is not
 * stored here; it is read from and written to the scope timebase's scale mode. Changes to work
 * mode, selected channel, enabled channels or graph mode are announced to registered listeners
 * with a RuntimeConfigType tag. channelOrder is a recency list: the selected channel is always
 * moved to its end, and that order decides which channel takes over when the selected one is
 * disabled.
 */
package com.brinodex.vds.launch.model

import app.chart.ChangeListener
import app.chart.ChartDefine
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.vds.launch.scope.ScopeManager

object RuntimeConfig {
    enum class TYPE {
        cnlaunch,
        thinkcar,
        max4cscopea
    }

    val appName = "cnlaunch"
    val fileExtension = ".wav"
    private var connected = false
    private var active = false
    private var hidden = false
    /**
     * Listeners are called in registration order, and each appears at most once.
     */
    private val subscribers = mutableListOf<ChangeListener<RuntimeConfigType>>()
    /**
     * Insertion order is kept, so enabledChannels lists CH1–CH4, Math, then Ref1–Ref4.
     */
    private val channelEnabled = mutableMapOf(
        ChannelType.CH1 to true,
        ChannelType.CH2 to true,
        ChannelType.CH3 to true,
        ChannelType.CH4 to true,
        ChannelType.Math to false,
        ChannelType.Ref1 to false,
        ChannelType.Ref2 to false,
        ChannelType.Ref3 to false,
        ChannelType.Ref4 to false
    )
    val waveformDefaults = ChartDefine()
    /**
     * Assigned in the first init block; the selectedChannel initializer does not run its setter,
     * so the second init block must move the default channel to the end itself.
     */
    val channelOrder: MutableList<ChannelType>

    init {
        val source = ChannelType.values()
        source.sort()
        channelOrder = source.toMutableList()
    }

    /**
     * Listeners are notified only when the value actually changes.
     */
    var workMode = WorkMode.Real
        set(value) {
            if (value != field) {
                field = value
                notifySubscribers(RuntimeConfigType.WorkMode)
            }
        }
    //默认选中CH1
    var selectedChannel = ChannelType.CH1
        set(value) {
            if (value != field) {
                field = value
                // Moving the new channel to the end marks it as the most recently selected.
                channelOrder.remove(value)
                channelOrder.add(value)
                notifySubscribers(RuntimeConfigType.SelectedChannel)
            }
        }
    private val scopeRepository = ScopeManager.scopeInstrument

    enum class RuntimeConfigType {
        GraphMode,
        SelectedChannel,
        OpenChannelList,
        WorkMode
    }

    /**
     * This block must come after scopeRepository is declared, because object initializers run top
     * to bottom.
     */
    init {
        channelOrder.remove(selectedChannel)
        channelOrder.add(selectedChannel)
        // A scale-mode switch reported by the instrument reaches listeners as a GraphMode change.
        scopeRepository.openDisplay {
            when (it.type) {
                AcquisitionChangeType.ScaleModeSwitch -> notifySubscribers(RuntimeConfigType.GraphMode)
                else -> {}
            }
        }
    }

    fun isActive() = active
    fun isHidden() = hidden
    fun isConnected() = connected

    /**
     * Unlike workMode, the setter notifies even when the mode is unchanged.
     */
    var graphMode: GraphMode
        get() = toGraphMode(scopeRepository.timebase.scale)
        set(graphMode) {
            scopeRepository.timebase.setScale(toScaleMode(graphMode))
            notifySubscribers(RuntimeConfigType.GraphMode)
        }

    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * A new list is built from the map on every read.
     */
    val enabledChannels: List<ChannelType> get() {
        val channelType = channelEnabled.filterValues { it }.keys
        return channelType.toList()
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun setHidden(hidden: Boolean) {
        if (hidden != this.hidden)
            this.hidden = hidden
    }

    fun subscribe(subscriber: ChangeListener<RuntimeConfigType>) {
        if (subscribers.contains(subscriber))
            return
        subscribers.add(subscriber)
    }

    fun unsubscribe(subscriber: ChangeListener<RuntimeConfigType>) {
        if (subscribers.contains(subscriber)) {
            subscribers.remove(subscriber)
        }
    }

    /**
     * Each listener is called synchronously on the caller's thread.
     */
    private fun notifySubscribers(type: RuntimeConfigType) {
        subscribers.forEach {
            it.onChanged(type)
        }
    }

    private fun toGraphMode(scaleMode: ScaleMode): GraphMode {
        return when (scaleMode) {
            ScaleMode.Normal -> GraphMode.Normal
            ScaleMode.Navigation -> GraphMode.Navigation
        }
    }

    private fun toScaleMode(type: GraphMode): ScaleMode {
        return when (type) {
            GraphMode.Normal -> ScaleMode.Normal
            GraphMode.Navigation -> ScaleMode.Navigation
        }
    }

    /**
     * OpenChannelList is sent on every call, even if the flag did not change; if the selection
     * moves, SelectedChannel is sent first.
     */
    fun setChannelEnabled(type: ChannelType, enabled: Boolean) {
        channelEnabled[type] = enabled
        if (type == selectedChannel && !enabled) {
            // Picks the enabled channel that is earliest in channelOrder. For example, with order
            // [CH2, CH3, CH4, …, CH1] and CH1 disabled, CH2 is chosen. If no channel is enabled,
            // it falls back to CH1.
            val channel = enabledChannels
                .sortedWith(compareBy { channelOrder.lastIndexOf(it) })
                .run { if (this.isNotEmpty()) this.first() else ChannelType.CH1 }
            // If the fallback CH1 is already selected, the setter does nothing.
            selectedChannel = channel
        }
        notifySubscribers(RuntimeConfigType.OpenChannelList)
    }

    enum class WorkMode {
        Real, Demo
    }
}
