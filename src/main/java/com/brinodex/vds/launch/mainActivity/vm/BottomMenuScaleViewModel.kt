/*
 * Keeps a bindable scale label in step with whichever source owns the selected channel: the
 * reference manager for reference channels, the math controller for the math channel, and the
 * shared scale store for every other channel. On each selected-channel change from RuntimeConfig
 * it unsubscribes from the two other sources, subscribes to the matching one and refreshes the
 * label, while graph-mode changes only refresh it. increaseScale and decreaseScale send one step
 * to the same source, moving the normal or zoom index by one depending on graph mode. scaleItems
 * maps picker positions to store indices so a list view can read and write the scale by position.
 */
package com.brinodex.vds.launch.mainActivity.vm

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.reference2.getReferenceName
import scale.ScaleStore
import app.ui.isMath
import app.ui.isReference
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.model.RuntimeConfig

class BottomMenuScaleViewModel : ViewModel() {
    private val scaleState = ScaleStore.ScaleStoreHolder.getInstance()
    private val zoomController = ReferenceManager.getInstance()
    private val mathModel = MathController.getInstance()
    /**
     * Starts empty and gets its first real text from the refreshLabel call in init.
     */
    val scaleLabel = ObservableField<String>("")
    /**
     * Built once at construction from the store's label list, so later changes to that list are
     * not seen; because of mapIndexed each scaleIndex equals its position, e.g. labels ["a","b"]
     * become (a,0) and (b,1).
     */
    private val scaleItems: List<HorScaleElement> =
        scaleState.getScaleLabels().mapIndexed { index, s -> HorScaleElement(s, index) }.toList()
    /**
     * Only Scale and ZoomScale changes alter the store's current label, so other acquisition
     * changes are ignored.
     */
    private val acqListener = ChangeListener<AcquisitionChangeType>() {
        when (it) {
            AcquisitionChangeType.Scale, AcquisitionChangeType.ZoomScale -> {
                refreshLabel()
            }
            else -> {}
        }
    }
    /**
     * ClearAll takes the label from the scale store instead of the reference name; SwitchChange
     * and NoChange refresh only while the reference manager is running, and HorScaleChange only
     * when it concerns the selected channel.
     */
    private val channelListener = ChangeListener<ReferenceChange>() {
        when (it) {
            is ReferenceChange.ClearAll -> scaleLabel.set(scaleState.currentLabel)
            is ReferenceChange.SwitchChange -> {
                if (zoomController.isRunning()) refreshLabel()
            }
            is ReferenceChange.NoChange -> {
                if (zoomController.isRunning()) refreshLabel()
            }
            is ReferenceChange.HorScaleChange -> {
                if (it.chNum == zoomController.getSelectedChannel()) refreshLabel()
            }
            else -> {
            }
        }
    }
    private val mathListener = ChangeListener<MathEvent>() {
        when (it) {
            is MathEvent.MathTypeEvent -> {
                refreshLabel()
            }
            is MathEvent.ScaleEvent -> {
                refreshLabel()
            }
            else -> {
            }
        }
    }

    /**
     * Pairs a displayed label with the store index it selects.
     */
    private data class HorScaleElement(val label: String, val scaleIndex: Int)

    init {
        /**
         * Exactly one of the three listeners stays subscribed after each branch, so events from
         * sources that do not own the selected channel cannot overwrite the label.
         */
        runtimeConfig.subscribe {
            if (it == RuntimeConfig.RuntimeConfigType.SelectedChannel) {
                if (RuntimeConfig.selectedChannel.isReference()) {
                    scaleState.unsubscribe(acqListener)
                    mathModel.unsubscribe(mathListener)
                    zoomController.subscribe(channelListener)
                } else if (RuntimeConfig.selectedChannel.isMath()) {
                    scaleState.unsubscribe(acqListener)
                    zoomController.unsubscribe(channelListener)
                    mathModel.subscribe(mathListener)
                } else {
                    zoomController.unsubscribe(channelListener)
                    mathModel.unsubscribe(mathListener)
                    scaleState.subscribe(acqListener)
                }
                refreshLabel()
            }
            if (it == RuntimeConfig.RuntimeConfigType.GraphMode) {
                refreshLabel()
            }
        }

        /**
         * Repeats the three-way choice above for the channel selected at construction, since the
         * subscribe callback only runs on later changes.
         */
        refreshLabel()
        if (runtimeConfig.selectedChannel.isReference())
            zoomController.subscribe(channelListener)
        else if (runtimeConfig.selectedChannel.isMath())
            mathModel.subscribe(mathListener)
        else
            scaleState.subscribe(acqListener)
    }

    /**
     * A getter with no backing field, so reading it in init above this declaration is valid.
     */
    private val runtimeConfig: RuntimeConfig
        get() = RuntimeConfig

    /**
     * Reference channels call startEntity instead of stepping a scale; the math channel uses the
     * store indices only when its type is MATH, and otherwise asks the math controller for a +1
     * step; channel types not listed are ignored.
     */
    fun increaseScale() {
        when (runtimeConfig.selectedChannel) {
            ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                if (runtimeConfig.graphMode == GraphMode.Normal) {
                    scaleState.normalIndex++
                } else {
                    scaleState.zoomIndex++
                }
            }
            ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> {
                zoomController.startEntity()
            }
            ChannelType.Math -> {
                if (mathModel.mathType == MATHTYPE.MATH) {
                    if (RuntimeConfig.graphMode == GraphMode.Normal) {
                        scaleState.normalIndex++
                    } else {
                        scaleState.zoomIndex++
                    }
                } else {
                    mathModel.changeHorizontalScale(1)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Mirror of increaseScale: reference channels call pauseEntity and non-MATH math types take a
     * -1 step.
     */
    fun decreaseScale() {
        when (runtimeConfig.selectedChannel) {
            ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                if (runtimeConfig.graphMode == GraphMode.Normal) {
                    scaleState.normalIndex--
                } else {
                    scaleState.zoomIndex--
                }
            }
            ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> {
                zoomController.pauseEntity()
            }
            ChannelType.Math -> {
                if (mathModel.mathType == MATHTYPE.MATH) {
                    if (RuntimeConfig.graphMode == GraphMode.Normal) {
                        scaleState.normalIndex--
                    } else {
                        scaleState.zoomIndex--
                    }
                } else {
                    mathModel.changeHorizontalScale(-1)
                }
            }
            else -> {
            }
        }
    }

    fun getScaleLabels(): List<String> = scaleItems.map { it.label }

    /**
     * Reads the normal or zoom index according to graph mode and converts it to a list position,
     * e.g. zoomIndex 3 with five items gives position 3, while zoomIndex 9 finds no match.
     */
    fun getScaleIndex(): Int {
        val scaleIdx = if (runtimeConfig.graphMode == GraphMode.Normal) {
            scaleState.normalIndex
        } else {
            scaleState.zoomIndex
        }
        val position = scaleItems.indexOfFirst { it.scaleIndex == scaleIdx }
        // Falls back to the first entry when the current scale is not listed
        return if (position < 0) 0 else position
    }

    /**
     * Positions outside 0..size-1 are ignored; a valid one writes the item's store index to the
     * normal or zoom index, chosen by graph mode.
     */
    fun setScaleIndex(index: Int) {
        if (index < 0 || index > scaleItems.size - 1) return
        if (runtimeConfig.graphMode == GraphMode.Normal) {
            scaleState.normalIndex = scaleItems[index].scaleIndex
        } else {
            scaleState.zoomIndex = scaleItems[index].scaleIndex
        }
    }

    /**
     * Unlike setScaleIndex, this always writes normalIndex whatever the graph mode, storing the
     * position itself after the same range check.
     */
    fun setScaleValue(index: Int) {
        if (index < 0 || index > scaleItems.size - 1) return
        scaleState.normalIndex = index
    }

    /**
     * Uses the same three-way split by channel kind as the subscriptions, so the label always
     * comes from the source whose events are being listened to.
     */
    fun refreshLabel() {
        if (runtimeConfig.selectedChannel.isReference())
            scaleLabel.set(zoomController.getReferenceName())
        else if (runtimeConfig.selectedChannel.isMath())
            scaleLabel.set(mathModel.getHorizontalLabel())
        else {
            InstrContextLog.Trg.logd("bottomMenuScaleVM:" + scaleState.currentLabel)
            scaleLabel.set(scaleState.currentLabel)
        }
    }
}
