/*
 * Base for widget layers driven by trigger state; they always report themselves visible and drop
 * any visibility listener.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.RectF
import app.chart.ChartDefine
import app.ui.Size
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState

/**
 * @des 控件显示层基类
 */
abstract class BaseWidgetLayer(
    protected val dataProvider: TriggerState,
    windowSize: Size
) : BaseLayer(windowSize) {

    /**
     * Centered on the origin and sized once at construction from the trigger config's half width
     * and half height.
     */
    protected val bounds = RectF(
        -scaleConfig.screenHalfWidth.toFloat(),
        -scaleConfig.screenHalfHeight.toFloat(),
        scaleConfig.screenHalfWidth.toFloat(),
        scaleConfig.screenHalfHeight.toFloat()
    )

    protected val scaleConfig: ChartDefine
        get() = dataProvider.triggerConfig

    /**
     * The callback is discarded, so no visibility change is ever reported.
     */
    override fun setVisibilityListener(callback: (BaseLayer, Boolean) -> Unit) {

    }

    override val isVisible: Boolean
        get() = true

    override val layerType: LayerType
        get() = LayerType.Widgets
}
