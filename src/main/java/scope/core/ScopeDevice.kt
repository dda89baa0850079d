/*
 * Extends ScopeCallback2 with settings, a wave buffer source and seven open methods. Each open
 * method registers a BooleanConsumer for one event type and returns a Subscription. setSink and
 * close do nothing by default, so implementations override only the ones they need.
 */
package scope.core

import app.decode2.DecodeChangeEvent
import app.either.BooleanConsumer
import app.either.StringCallback
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.BusFramesEvent
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.DeepLen
import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.ScopeStorageChangeEvent
import com.brinodex.instr.scope.Subscription
import com.brinodex.instr.scope.WaveBufferSource
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.instr.scope.WaveFormGroupEvent
import scope.trigger.TriggerChangeEvent

interface ScopeDevice : ScopeCallback2 {
    fun setSink(serialReceiver: WaveByteSink) {}
    fun close() {}

    val settings: ScopeOption
    val recorder: WaveBufferSource

    /**
     * Method names and event types do not line up: openTrigger takes ChannelChangeEvent and
     * openSerialDecode takes TriggerChangeEvent, so choose the method by its event type.
     */
    fun openTrigger(callback: BooleanConsumer<ChannelChangeEvent>): Subscription
    fun openFunction(callback: BooleanConsumer<DecodeChangeEvent>): Subscription
    fun openChannel(callback: BooleanConsumer<BusFramesEvent>): Subscription
    fun openMeasurement(callback: BooleanConsumer<WaveFormGroupEvent>): Subscription
    fun openDisplay(callback: BooleanConsumer<AcquisitionChangeEvent>): Subscription
    fun openCursor(callback: BooleanConsumer<ScopeStorageChangeEvent>): Subscription
    fun openSerialDecode(callback: BooleanConsumer<TriggerChangeEvent>): Subscription

    /**
     * The default callback returns DeepLen.L10K whatever it is asked.
     */
    fun deepLenCallback(): StringCallback<DeepLen> = StringCallback { DeepLen.L10K }
}
