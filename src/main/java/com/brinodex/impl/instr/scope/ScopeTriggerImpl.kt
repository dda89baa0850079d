/*
 * Keeps the scope's trigger configuration and announces changes by posting a TriggerChangeEvent
 * tagged with what changed; type changes go through TriggerChangeNotifier instead. The slope,
 * time, CAN and LIN sub-settings receive this object at construction, and the threshold
 * controllers receive the scope plus a callback. Some setters cascade: changing the type or the
 * source can reassign other properties, and each of those posts its own event.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import scope.trigger.TimeTrigger
import scope.trigger.TriggerConfig
import scope.trigger.TriggerLevel
import scope.trigger.TriggerChangeEvent
import app.scope.ScopeEvents.post
import com.brinodex.instr.InstrContextLog
import com.brinodex.util.NumberUtils
import kotlin.properties.Delegates

class ScopeTriggerImpl(private val scope: ScopeInstrument) : TriggerConfig {

    override val slopeSettings = SlopeSettings(this)
    override val timeTrigger: TimeTrigger = ScopeTriggerState(this)
    override val canTrigger = CanTriggerSettings(this)
    override val linTrigger = LinTriggerImpl(this)

    /**
     * The value is stored before the event is posted, so listeners read the new level.
     */
    override var level: Int = 3
        set(value) {
            field = value
            post(TriggerChangeEvent(this, TriggerChangeType.Level))
        }

    override var coupling: ScopeTriggerCoupling by Delegates.observable(ScopeTriggerCoupling.DC) { _, _, _ ->
        post(TriggerChangeEvent(this, TriggerChangeType.Coupling))
    }
    override var holdoff: Long = 200
        set(ns) {
            // Values below 100 ns or above 10 s are clamped, so 50 becomes 100.
            field = NumberUtils.clampToOrderedRange(LongRange(100L, 10_000_000_000L), ns)
            post(TriggerChangeEvent(this, TriggerChangeType.HoldOff))
        }

    /**
     * Runs after the new type is stored; for non-edge types a source above 7 is reset to 0, which
     * posts its own Source event before the notifier runs.
     */
    override var type: ScopeTriggerType by Delegates.observable(ScopeTriggerType.Edge) { _, _, _ ->
        // Sources above 7 fall back to the first one for non-edge triggers.
        if (type != ScopeTriggerType.Edge) {
            if (selectedChannel > 7) selectedChannel = 0
        }
        TriggerChangeNotifier.notifyTriggerChanged(this)
    }

    override var selectedChannel: Int by Delegates.observable(0) { _, _, _ ->
        InstrContextLog.Trg.logd("mode source $selectedChannel")
        // Sources above 7 force DC coupling, so a Coupling event is posted before the Source
        // event.
        if (selectedChannel > 7) coupling = ScopeTriggerCoupling.DC
        post(TriggerChangeEvent(this, TriggerChangeType.Source))
    }
    var multiSource: Pair<Int, Int> by Delegates.observable(Pair(0, 1)) { _, _, _ ->
        post(TriggerChangeEvent(this, TriggerChangeType.Source))
    }

    override var modifier by Delegates.observable(ScopeTriggerModifier.Auto) { _, _, _ ->
        post(TriggerChangeEvent(this, TriggerChangeType.Modifier))
    }
    var single by Delegates.observable(false) { _, _, _ ->
        post(TriggerChangeEvent(this, TriggerChangeType.Single))
    }

    val scopeDevice: ScopeOption get() = scope.settings
    /**
     * Computed once on first access; later changes to the settings do not update it.
     */
    val timeRange by lazy { LongRange(scopeDevice.refreshInterval, scopeDevice.maxStepPs) }
    val timeBase get() = scopeDevice.minStepPs

    override val isEnabled get() = single

    /**
     * Each list builds its own controller for every index, so the three lists share scope and
     * index but not instances; each controller gets a callback that posts a Level event.
     */
    override val thresholds: List<TriggerLevel> = (0 until TriggerLevel.count).map { n ->
        TriggerLevelController(scope, n) { post(TriggerChangeEvent(this, TriggerChangeType.Level)) }
    }
    override val lowerThresholds: List<TriggerLevel> = (0 until TriggerLevel.count).map { n ->
        TriggerLevelController(scope, n) { post(TriggerChangeEvent(this, TriggerChangeType.Level)) }
    }
    override val upperThresholds: List<TriggerLevel> = (0 until TriggerLevel.count).map { n ->
        TriggerLevelController(scope, n) { post(TriggerChangeEvent(this, TriggerChangeType.Level)) }
    }

    fun notifyTimeChanged() {
        post(TriggerChangeEvent(this, TriggerChangeType.Time))
    }
}
