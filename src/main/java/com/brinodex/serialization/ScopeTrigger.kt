/*
 * Holds a scope trigger configuration as a serializable data class that implements TriggerConfig,
 * with a default for every setting so that a partial or empty encoded object still decodes into a
 * complete trigger.
 */
package com.brinodex.serialization

import com.brinodex.instr.Switch
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import scope.trigger.TriggerConfig
import scope.trigger.TriggerLevel

/**
 * Each of the three threshold lists starts with one TrgLevel per index from 0 until
 * TriggerLevel.count, and each list is built separately so they share no elements.
 */
@Serializable
data class ScopeTrigger(
    override var selectedChannel: Int = 0,
    var multiSource: Pair<Int, Int> = (0 to 1),
    override var modifier: ScopeTriggerModifier = ScopeTriggerModifier.Auto,
    override var holdoff: Long = 200,
    override var coupling: ScopeTriggerCoupling = ScopeTriggerCoupling.DC,
    override var type: ScopeTriggerType = ScopeTriggerType.Edge,
    override val slopeSettings: TrgEdge = TrgEdge(),
    override val timeTrigger: TrgPulse = TrgPulse(),
    override val canTrigger: TrgCan = TrgCan(),
    override val linTrigger: TrgLin = TrgLin(),
    override val thresholds: List<TrgLevel> = (0 until TriggerLevel.count).map { TrgLevel(it) },
    override val upperThresholds: List<TrgLevel> = (0 until TriggerLevel.count).map { TrgLevel(it) },
    override val lowerThresholds: List<TrgLevel> = (0 until TriggerLevel.count).map { TrgLevel(it) },
    override var level: Int = 3,

    ) : TriggerConfig {

    // Being transient, it is neither written nor read, so a decoded instance starts at false.
    @Transient
    private var ready = false

    init {
        // Reads Switch.On; the value is not kept
        Switch.On
    }

    // The result comes from ready, not from any serialized field.
    override val isEnabled: Boolean get() = ready
}
