/*
 * Adapts a graph view model into a data center. At construction it subscribes to the model's
 * update streams and observable properties, and turns each change into a typed event on one of the
 * subjects it uses. Waveform, reference and computed streams feed waveform and math events.
 * Timebase, channel, reference, math, decode, trigger, cursor, measurement and background
 * properties feed their own event types. Each dispatch runs the inherited handling and then calls
 * the supplied refresh callback. The same view model serves as both the readable state and the
 * control writer.
 */
package com.brinodex.vds.launch.graph

import androidx.databinding.Observable
import app.ui.observeBoolean
import app.ui.observeInt
import app.ui.observeObject
import com.brinodex.vds.launch.graph.vm.GraphViewModel
import com.brinodex.vds.launch.waveformscope.datacenter.AbstractDataCenter
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenterState
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import io.reactivex.disposables.CompositeDisposable

/**
 * 波形数据中心实现。
 * 保存波形视图 ViewModel，并负责将波形、水平、通道、触发、光标等来源分发为统一的刷新类型。
 */
class Acquisition(
    private val graphViewModel: GraphViewModel,
    disposables: CompositeDisposable,
    private val refresh: () -> Unit
) : AbstractDataCenter(disposables) {

    /**
     * Both getters return the same view model on every access, so state reads and control writes
     * go through one object.
     */
    override val state: DataCenterState get() = graphViewModel
    override val writer: ControlWriter get() = graphViewModel

    init {
        // These Rx subscriptions are added to the shared composite, so disposing it ends them.
        disposables.add(
            graphViewModel.getWaveformUpdates().subscribe { notifyWaveform() }
        )

        // Reference updates emit the same Waveform type as live waveform updates, so downstream
        // code cannot tell the two apart by type.
        disposables.add(
            graphViewModel.getRefUpdates().subscribe { notifyFrameRefresh() }
        )

        // Changing the selected channel is reported as a cursor change, not a channel change.
        observeObject(graphViewModel.selectedChannel) {
            subjects.cursorChanges.onNext(DataType.Cursor)
        }

        // One computed update emits two events, Waveform and then Math, on two separate subjects.
        disposables.add(
            graphViewModel.getComputedUpdates().subscribe { notifyWaveformRefresh() }
        )

        // One callback instance serves all five timebase properties. It ignores sender and
        // propertyId, so a change to any of them yields the same Horizontal event.
        val horizontalCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                subjects.horizontalChanges.onNext(DataType.Horizontal)
            }
        }
        graphViewModel.scaleState.run {
            timebaseOffset.addOnPropertyChangedCallback(horizontalCallback)
            timebaseDelay.addOnPropertyChangedCallback(horizontalCallback)
            timebaseVisible.addOnPropertyChangedCallback(horizontalCallback)
            timebaseRange.addOnPropertyChangedCallback(horizontalCallback)
            timebaseMode.addOnPropertyChangedCallback(horizontalCallback)
        }

        // This callback is shared by channel items, reference items and math state. A change to a
        // reference's intensity or the math grid therefore produces the same Channel event as a
        // channel range change.
        val channelCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                subjects.channelChanges.onNext(DataType.Channel)
            }
        }
        // Callbacks are attached only to the items present when the constructor runs, and items
        // added later get none.
        graphViewModel.channelItems.forEach {
            it.channelRange.addOnPropertyChangedCallback(channelCallback)
            it.channelOffset.addOnPropertyChangedCallback(channelCallback)
            it.channelEnabled.addOnPropertyChangedCallback(channelCallback)
            it.channelHighlighted.addOnPropertyChangedCallback(channelCallback)
        }

        graphViewModel.refItems.forEach {
            it.visible.addOnPropertyChangedCallback(channelCallback)
            it.highlighted.addOnPropertyChangedCallback(channelCallback)
            it.intensity.addOnPropertyChangedCallback(channelCallback)
        }

        graphViewModel.mathState.run {
            gridEnabled.addOnPropertyChangedCallback(channelCallback)
            labelEnabled.addOnPropertyChangedCallback(channelCallback)
            flagLevel.addOnPropertyChangedCallback(channelCallback)
        }

        graphViewModel.decodeState.run {
            // Decode settings are sent on the channel subject but typed BusData, so consumers of
            // channel changes must check the type to separate bus decode from channel edits.
            observeObject(decodeBusType) { subjects.channelChanges.onNext(DataType.BusData) }
            observeBoolean(decodeEnabled) { subjects.channelChanges.onNext(DataType.BusData) }
            observeInt(decodeRowTop) { subjects.channelChanges.onNext(DataType.BusData) }
            observeObject(decodeResult) { subjects.channelChanges.onNext(DataType.BusData) }
            observeObject(decodeBusTypeChoice) { subjects.channelChanges.onNext(DataType.BusData) }
            observeBoolean(decodeOverlayEnabled) { subjects.channelChanges.onNext(DataType.BusData) }
            observeInt(decodeRowBottom) { subjects.channelChanges.onNext(DataType.BusData) }
            observeObject(decodeConfig) { subjects.channelChanges.onNext(DataType.BusData) }
        }

        // Like the other shared callbacks, this one emits one Trigger event for any of the seven
        // trigger-level properties.
        val triggerCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                subjects.triggerChanges.onNext(DataType.Trigger)
            }
        }
        graphViewModel.triggerState.run {
            triggerLevelEnabled.addOnPropertyChangedCallback(triggerCallback)
            triggerLevelValue.addOnPropertyChangedCallback(triggerCallback)
            triggerLevelMode.addOnPropertyChangedCallback(triggerCallback)
            triggerLevelPercent.addOnPropertyChangedCallback(triggerCallback)
            triggerLevelText.addOnPropertyChangedCallback(triggerCallback)
            triggerLevelOffset.addOnPropertyChangedCallback(triggerCallback)
            triggerLevelVisible.addOnPropertyChangedCallback(triggerCallback)
        }

        // The cursor subject also receives the selected-channel event registered above.
        graphViewModel.cursorState.run {
            observeBoolean(cursorVisible) { subjects.cursorChanges.onNext(DataType.Cursor) }
            observeObject(cursorLineType) { subjects.cursorChanges.onNext(DataType.Cursor) }
            observeObject(cursorTypeChoice) { subjects.cursorChanges.onNext(DataType.Cursor) }
            observeBoolean(cursorLocked) { subjects.cursorChanges.onNext(DataType.Cursor) }
            observeObject(cursorLimits) { subjects.cursorChanges.onNext(DataType.Cursor) }
        }

        // Phase and scale measurement values report under the TorviTia type on their own subject.
        graphViewModel.measureState.run {
            observeBoolean(phaseEnabled) { subjects.torviTiaChanges.onNext(DataType.TorviTia) }
            observeInt(phaseValue) { subjects.torviTiaChanges.onNext(DataType.TorviTia) }
            observeInt(phaseAngle) { subjects.torviTiaChanges.onNext(DataType.TorviTia) }
            observeBoolean(phaseInverted) { subjects.torviTiaChanges.onNext(DataType.TorviTia) }
            observeInt(scaleValue) { subjects.torviTiaChanges.onNext(DataType.TorviTia) }
            observeInt(scaleRange) { subjects.torviTiaChanges.onNext(DataType.TorviTia) }
        }

        graphViewModel.backgroundState.run {
            observeObject(backgroundGridStyle) { subjects.backgroundChanges.onNext(DataType.Background) }
            observeInt(gridIntensity) { subjects.backgroundChanges.onNext(DataType.Background) }
        }
    }

    /**
     * The inherited handling runs first, and refresh follows once per dispatched type. A computed
     * update that yields both Waveform and Math can therefore trigger two refreshes if both events
     * reach dispatch.
     */
    override fun dispatch(type: DataType) {
        super.dispatch(type)
        refresh()
    }

    private fun notifyWaveform() {
        subjects.waveformChanges.onNext(DataType.Waveform)
    }

    /**
     * This emits exactly the same Waveform event as notifyWaveform.
     */
    private fun notifyFrameRefresh() {
        subjects.waveformChanges.onNext(DataType.Waveform)
    }

    private fun notifyWaveformRefresh() {
        subjects.waveformChanges.onNext(DataType.Waveform)
        subjects.mathChanges.onNext(DataType.Math)
    }
}
