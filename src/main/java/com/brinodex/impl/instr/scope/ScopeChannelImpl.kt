/*
 * Models one oscilloscope channel's vertical settings and turns each change into ScopeEvents
 * posts; probe, unit and inversion changes also reach the trigger. Most state lives in observable
 * delegates, whose handlers run after the value is stored, on every assignment, even an equal one.
 * Offset changes go through changeSubject, which samples them so that a burst of writes yields one
 * Offset event. Scale writes pass through voltScaleIndex, which clamps the index and then
 * re-clamps the stored offset.
 */
package com.brinodex.impl.instr.scope

import app.scope.util.clampIndex
import app.scope.util.clampOffset
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ProbeType
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.util.NumberUtils
import com.brinodex.util.UnitType
import app.scope.ScopeEvents
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates.observable
import scope.trigger.TriggerChangeEvent

class ScopeChannelImpl(private val scope: ScopeInstrument, override val probeIndex: Int) : ChannelControl {
    override val scopeSettings: ScopeOption = scope.settings

    private val changeSubject = io.reactivex.subjects.PublishSubject.create<Any>()

    /**
     * sample emits only the latest item of each 50 ms window. With no scheduler given, it runs on
     * RxJava's computation scheduler, so the Offset event is posted from that thread rather than
     * the caller's.
     */
    init {
        // offset changes are reported at most once per 50 ms
        changeSubject
            .sample(50, TimeUnit.MILLISECONDS)
            .subscribe { ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Offset)) }
    }

    val acquisition: HorizontalControl = scope.timebase

    private var display: Boolean by observable(true) { prop, old, new ->
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Display))
        ScopeEvents.post(AcquisitionChangeEvent(acquisition, AcquisitionChangeType.SampleRate))
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Reverse))
    }
    private var couplingValue: Coupling by observable(Coupling.DC) { _, _, new ->
        InstrContextLog.Scope.logd("coupling " + couplingValue)
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Coupling))
    }
    /**
     * Only voltScaleIndex writes this, after clamping and skipping equal values, so the handler
     * sees only real changes.
     */
    private var _scaleIndex: Int by observable(7) { _, _, _ ->
        InstrContextLog.Trg.logd("getVoltScaleIndex:" + _scaleIndex)
        validateOffset = if (_scaleIndex in 0..1) IntRange(0, 0) else IntRange(0, 1)
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Scale))
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Offset))
    }
    /**
     * Attenuation is clamped to the range of probes, so reading it back
     * can give a different value than was set. Type and index are kept as given. The default index
     * is -1 if 1.0 is not in probes.
     */
    override var normalSetting: ProbeConfig = ProbeConfig(1.0, ProbeType.Common, scopeSettings.probes.indexOf(1.0))
        set(value) {
            // For example, with probes running from 0.1 to 1000, a value of 5000 is stored as
            // 1000. An empty probes list makes first() throw.
            val rate = NumberUtils.clamp(value.value, scopeSettings.probes.first(), scopeSettings.probes.last())
            field = ProbeConfig(rate, value.type, value.index)
            ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.ProbeAttenuation))
            ScopeEvents.post(TriggerChangeEvent(scope.trigger, TriggerChangeType.Level))
        }
    /**
     * Uses the same clamping and events as normalSetting, and its default index is -1 when 1.0 is
     * not in probes.
     */
    override var altSetting: ProbeConfig = ProbeConfig(1.0, ProbeType.Common, scopeSettings.probes.indexOf(1.0))
        set(value) {
            val rate = NumberUtils.clamp(value.value, scopeSettings.probes.first(), scopeSettings.probes.last())
            field = ProbeConfig(rate, value.type, value.index)
            ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.ProbeAttenuation))
            ScopeEvents.post(TriggerChangeEvent(scope.trigger, TriggerChangeType.Level))
        }
    private var unitType: UnitType by observable(UnitType.V) { _, _, _ ->
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.unit))
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.ProbeAttenuation))
        ScopeEvents.post(TriggerChangeEvent(scope.trigger, TriggerChangeType.Level))
    }
    /**
     * The initial offset depends on the channel: probeIndex 0 starts at 150, 1 at 50 and 2 at -50.
     * This start value is not passed through clampOffset.
     */
    private var _offset: Int by observable(150 - probeIndex * 100) { _, _, _ ->
        changeSubject.onNext(0)
    }
    private var validateOffset: IntRange = IntRange(0, 1)
    override var bandwidth2: Int by observable(0) { _, _, _ ->
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Bandwidth))
    }
    /**
     * After posting, the handler calls adjustForChannel, so the trigger adapts within the same
     * assignment.
     */
    private var reverse: Boolean by observable(false) { prop, old, new ->
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Reverse))
        ScopeEvents.post(ChannelChangeEvent(this, ChannelChangeType.Offset))
        scope.trigger.adjustForChannel(this)
    }

    /**
     * Every write is clamped by clampOffset and feeds changeSubject, so the Offset event arrives
     * later, at most once per sample window.
     */
    override var channelIndex: Int
        get() = _offset
        set(value) {
            _offset = clampOffset(value)
        }

    private var voltScaleIndex: Int
        get() = _scaleIndex
        set(value) {
            // Clamping comes before the equality check, so an out-of-range value that clamps to
            // the current index posts nothing.
            val validIndex = clampIndex(value)
            if (_scaleIndex == validIndex) {
                return
            }
            // Storing the index posts Scale and Offset events before the offset is re-clamped, so
            // listeners can first see the old offset paired with the new scale.
            _scaleIndex = validIndex
            // re-apply the offset so it is limited for the new scale
            channelIndex = _offset
        }

    override val range get() = voltScaleIndex
    override val isProbeEnabled get() = display
    override val coupling3 get() = couplingValue
    override val isInverted get() = reverse
    override val unit get() = unitType
    override fun setOffset(value: Int) { voltScaleIndex = value }
    override fun setBandwidth(bandwidth: Int) { channelIndex = bandwidth }
    override fun setRange(range: Int) { bandwidth2 = range }
    override fun setEnabled(enabled: Boolean) { display = enabled }
    override fun setInverted(enabled: Boolean) { reverse = enabled }
    override fun setCoupling(coupling: Coupling) { couplingValue = coupling }
    override fun setUnit(unit: UnitType) { unitType = unit }
    override fun setProbe(probe: ProbeConfig) { normalSetting = probe }
    override fun setProbeFine(probe: ProbeConfig) { altSetting = probe }
}
