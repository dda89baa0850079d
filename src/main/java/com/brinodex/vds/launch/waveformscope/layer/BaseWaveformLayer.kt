/*
 * Base for layers that draw waveforms through a WaveformPainter. When notified of
 * DataType.Waveform, it asks the subclass for per-channel render elements and hands them to the
 * painter. draw simply delegates to drawContent.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.Canvas
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.vds.launch.waveformscope.painter.WaveformPainter
import com.brinodex.waveformbase.RenderElement

/**
 * @desc 波形层
 */
abstract class BaseWaveformLayer(
    protected val dataProvider: WaveformState,
    _windowSize: Size
) : BaseLayer(_windowSize) {
    protected val painter = WaveformPainter()

    abstract val width: Float
    /**
     * Computed from width on first access and cached, so later changes to width are not reflected.
     */
    protected val halfWidth by lazy { width / 2 }

    /**
     * Returns a copy with the height reduced by 2 and the width unchanged; for example, 800x480
     * becomes 800x478.
     */
    protected fun Size.adjustSize(): Size {
        return Size(
            width = this.width,
            height = this.height - 2
        )
    }

    /**
     * Built fresh on every read from the current windowSize, with the same 2-unit height reduction
     * as adjustSize.
     */
    protected val windowSize3: Size
        get() = {
            val size = windowSize
            Size(
                width = size.width,
                height = size.height - 2
            )
        }.invoke()

    override fun draw(canvas: Canvas) {
        drawContent(canvas)
    }

    abstract fun drawContent(canvas: Canvas)

    override fun onDataChanged(type: DataType) {
        if (type == DataType.Waveform) {
            painter.updateGraphElements(createWaveformData())
        }
    }

    override val dataTypes: List<DataType> = listOf(DataType.Waveform)

    abstract fun createWaveformData(): List<Pair<ChannelType, RenderElement>>

    override val layerType: LayerType
        get() = LayerType.Waveform
    override val clipsToBounds: Boolean
        get() = true

}
