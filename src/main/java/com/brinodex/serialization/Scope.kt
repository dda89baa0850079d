package com.brinodex.serialization

import com.brinodex.instr.scope.ScopeBuffer
import com.brinodex.instr.scope.ScopeCapture
import com.brinodex.instr.scope.ScopeCursor
import com.brinodex.instr.scope.ScopeModel
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.ScopeStatus
import com.brinodex.instr.scope.Subscription
import com.brinodex.instr.scope.TriggerStatus
import com.brinodex.instr.scope.emptySubscription
import decoding.DecodeResult
import events.Callback
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import measure.MeasureResult

/**
 * Only the five sections are serialized; option and settings are transient. When a section is
 * missing on decode, its default is built from a default option.
 */
@Serializable
data class Scope(
    @Transient
    private val option: ScopeOption = ScopeOption.createDefault(),
    override val acquisition: ScopeAcquisition = ScopeAcquisition(option),
    override val channels: ScopeChannels = ScopeChannels(option),//per-channel settings.
    override val trigger: ScopeTrigger = ScopeTrigger(),
    override val storage: ScopeStorage = ScopeStorage(),
    override val decode: ScopeDecode = ScopeDecode(),
) : ScopeModel {
    /**
     * Always a fresh default, separate from the option argument, and never serialized.
     */
    @Transient
    override val settings: ScopeOption = ScopeOption.createDefault()

    // A stored snapshot produces no live data, so every subscription is empty.
    override fun subscribeCapture(callback: Callback<ScopeCapture>): Subscription = emptySubscription()

    override fun subscribeMeasure(callback: Callback<MeasureResult>): Subscription = emptySubscription()

    override fun subscribeBuffer(callback: Callback<ScopeBuffer>): Subscription = emptySubscription()

    override fun subscribeTriggerStatus(callback: Callback<TriggerStatus>): Subscription = emptySubscription()

    override fun subscribeCursor(callback: Callback<ScopeCursor>): Subscription = emptySubscription()

    override fun subscribeDecodeResult(callback: Callback<DecodeResult>): Subscription = emptySubscription()

    override fun subscribeStatus(callback: Callback<ScopeStatus>): Subscription = emptySubscription()
}
