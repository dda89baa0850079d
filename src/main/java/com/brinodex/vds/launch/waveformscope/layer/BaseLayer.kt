/*
 * Defines the common contract for one drawable layer of a window: which data types it reacts to,
 * its layer type and visibility, optional clipping and gesture handling, and drawing onto a
 * Canvas. The window size is private and changes only through setWindowSize, which stores the new
 * size before calling onSizeChanged, so subclasses reading windowSize there already see the new
 * value.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.Canvas
import app.ui.Size
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler

/**
 * @des 显示层
 */
abstract class BaseLayer(windowSize: Size) {

    /**
     * 窗口尺寸变化回调。
     * 子类缓存或派生窗口信息时应覆写该方法。
     */
    protected abstract fun onSizeChanged()

    /**
     * 当前层对应的数据类型列表。
     */
    abstract val dataTypes: List<DataType>

    abstract val layerType: LayerType

    abstract val isVisible: Boolean

    /**
     * 是否需要将绘制限制在窗口 bounds 内。
     */
    open val clipsToBounds: Boolean = false

    /**
     * Seeded from the constructor argument; onSizeChanged is not called for this initial size.
     */
    private var currentSize: Size = windowSize

    /**
     * 当前层窗口尺寸。
     */
    protected val windowSize: Size
        get() = currentSize

    /**
     * 更新窗口尺寸并触发重新测量。
     */
    fun setWindowSize(size: Size) {
        currentSize = size
        onSizeChanged()
    }

    /**
     * 数据变化回调。
     */
    abstract fun onDataChanged(type: DataType)

    /**
     * 可见性变化回调。
     */
    open fun setVisibilityListener(callback: (BaseLayer, Boolean) -> Unit) = Unit

    /**
     * 层级手势分发处理器，默认不处理。
     */
    open val gestureHandler: GestureHandler? get() = null

    /**
     * 绘制实现由子类负责。
     */
    abstract fun draw(canvas: Canvas)
}
