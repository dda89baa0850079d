/*
 * Holds a scope's configuration as a serializable snapshot that can stand in for a live
 * ScopeDevice. The timebase, channel list, trigger, storage and decode sections are the serialized
 * state, while the option object is left out of serialization and only seeds the defaults of the
 * timebase and channel sections.
 */
package com.brinodex.serialization

import app.decode2.DecodeChangeEvent
import app.either.BooleanConsumer
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.BusFramesEvent
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.ScopeStorageChangeEvent
import com.brinodex.instr.scope.Subscription
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.instr.scope.noOp
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import scope.trigger.TriggerChangeEvent

/**
 * Because option is transient, a decoded Scope always gets a fresh default option, and any
 * timebase or channel section missing from the input is built from that default rather than from a
 * device.
 */
@Serializable
data class Scope(
    @Transient
    private val option: ScopeOption = ScopeOption.createDefault(),
    override val timebase: Acquisition = Acquisition(option),
    override val channelList: ScopeChannels = ScopeChannels(option),//per-channel settings.
    override val trigger: ScopeTrigger = ScopeTrigger(),
    override val recorder: ScopeStorage = ScopeStorage(),
    override val acquisition: ScopeDecode = ScopeDecode(),
) : ScopeDevice {
    /**
     * Neither serialized nor taken from option; each instance, including a decoded one, makes its
     * own default settings object.
     */
    @Transient
    override val settings: ScopeOption = ScopeOption.createDefault()

    // A stored snapshot produces no live data, so every subscription is empty.
    override fun openTrigger(callback: BooleanConsumer<ChannelChangeEvent>): Subscription = noOp

    override fun openFunction(callback: BooleanConsumer<DecodeChangeEvent>): Subscription = noOp

    override fun openChannel(callback: BooleanConsumer<BusFramesEvent>): Subscription = noOp

    override fun openMeasurement(callback: BooleanConsumer<WaveFormGroupEvent>): Subscription = noOp

    override fun openDisplay(callback: BooleanConsumer<AcquisitionChangeEvent>): Subscription = noOp

    override fun openCursor(callback: BooleanConsumer<ScopeStorageChangeEvent>): Subscription = noOp

    override fun openSerialDecode(callback: BooleanConsumer<TriggerChangeEvent>): Subscription = noOp
}
