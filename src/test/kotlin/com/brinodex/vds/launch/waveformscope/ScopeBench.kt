package com.brinodex.vds.launch.waveformscope

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import app.buffer.PooledShortArray
import app.chart.ChannelColors
import app.chart.ChartDefine
import app.scope.ScopeController
import app.scope.createController
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.PixelDataBuilder
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.Span
import com.brinodex.util.WaveGraphType
import com.brinodex.vds.launch.waveformmodel.MultiChannelWaveformModel
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.mode.LayoutMode
import com.brinodex.vds.launch.waveformscope.mode.SingleWindowMode
import com.brinodex.vds.launch.waveformscope.mode.SplitWindowMode
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import unnamed.ScopeWaveform
import unnamed.WaveformCollection

/**
 * Joins the drawing pipeline the way the app does: the scope engine posts each acquired frame as a
 * WaveFormGroupEvent; the waveform holder's handler (copied here, since the holder needs
 * ScopeManager) feeds the enabled channels to the MultiChannelWaveformModel and reports a Waveform
 * change to the data center, whose sampled streams reach the layout mode's layers.
 * Rx time runs on a TestScheduler, so [settle] lets the 20..100 ms sampling pass at once.
 */
class ScopeBench(context: Context, val width: Int, val height: Int, graphMode: GraphMode = GraphMode.Normal) {
    val rx = TestScheduler().also { s -> RxJavaPlugins.setComputationSchedulerHandler { s } }
    val scope: ScopeController = createController(ScopeOption.defaultOption) { EMPTY }
    val model = MultiChannelWaveformModel(4, ChartDefine()).apply {
        setColors(ChannelColors.getChannelColors())
        setGraphMode(graphMode)
    }
    val center = TestDataCenter(model)
    val mode: LayoutMode = when (graphMode) {
        GraphMode.Normal -> SingleWindowMode(context, Rect(0, 0, width, height), center)
        GraphMode.Navigation -> SplitWindowMode(context, Rect(0, 0, width, height), center)
    }.apply { setListening(true) }

    private val subscription: ScopeCallback = scope.openMeasurement { event ->
        val enabled = event.frameWaveform.channels.filter { scope.channelList[it.index].isProbeEnabled }
        model.updateWaveforms(enabled, WaveGraphType.Vector)
        center.subjects.waveformChanges.onNext(DataType.Waveform)
    }

    /** One frame from the instrument: for each channel index its ADC samples (16-bit, 128 per pixel of the main window). */
    fun acquire(samples: Map<Int, ShortArray>) {
        val channels = samples.map { (index, data) ->
            val pixels = PixelDataBuilder(
                PooledShortArray.ShortArrayFactory(data.size).createFrom(data),
                Span.FirstSpan(0, 1000), Span.SecondSpan(0, data.size), 0f, 0f
            )
            ScopeWaveform(index, scope.channelList[index].channelIndex, pixels, pixels, 0.0, IntArray(0), 0f)
        }
        scope.channelStates.accept(WaveformCollection(channels, samples.values.first().size, scope.timebase.scale))
        settle()
    }

    /** Pushes a change of the given type, as the app's data center does when a state changes. */
    fun changed(type: DataType) {
        when (type) {
            DataType.Channel -> center.subjects.channelChanges
            DataType.Trigger -> center.subjects.triggerChanges
            DataType.Horizontal -> center.subjects.horizontalChanges
            else -> center.subjects.backgroundChanges
        }.onNext(type)
        settle()
    }

    fun settle() = rx.advanceTimeBy(200, TimeUnit.MILLISECONDS)

    /** Draws one frame as WaveformSurfaceManager.drawFrame does, on the given canvas. */
    fun draw(canvas: Canvas) = mode.dispatchDraw(canvas)

    fun frame(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    fun close() {
        subscription.notifyChanged()
        mode.setListening(false)
        RxJavaPlugins.reset()
    }
}
