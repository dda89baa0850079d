package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import app.chart.ChartDefine
import app.ui.Size
import com.brinodex.cursor.CursorLineType
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.CursorGestureHandler
import com.brinodex.vds.launch.waveformscope.gesture.CursorLineListener
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.painter.CursorPainter
import com.brinodex.vds.launch.waveformscope.painter.CursorPainterConfig

/**
 * CursorLayer 抽象类是一个图层，用于在图形界面上显示光标信息。
 * 该类继承自 BaseLayer，负责处理光标可见性和手势交互的管理。
 *
 * @param cursorDataProvider  光标数据提供者，用于获取光标状态
 * @param eventTransferCenter 事件传输中心，用于发送光标相关事件
 * @param windowSize          窗口尺寸
 */
abstract class CursorLayerBase(
    context: Context,
    private val cursorDataProvider: CursorState,
    private val eventTransferCenter: ControlWriter,
    windowSize: Size
) : BaseLayer(windowSize) {

    /**
     * 用于在可见性改变时通知的回调函数。每当图层的可见状态发生变化时，此回调会被调用。
     *
     * @param arg0 基础图层对象 [BaseLayer]
     * @param arg1 可见状态布尔值，`true` 表示图层可见，`false` 表示图层不可见
     */
    private var callback: ((BaseLayer, Boolean) -> Unit)? = null;

    /**
     * 图层可见性标志。 当此标志为 `true` 时，图层在用户界面中可见，否则不可见。
     */
    private var visible = false

    /**
     * 图层的边界矩形，以中心为原点，向四周各扩展一个半屏尺寸。
     *
     * @property left 图层的左边界，值为 -scale.screenHalfWidth
     * @property top 图层的上边界，值为 -scale.screenHalfHeight
     * @property right 图层的右边界，值为 scale.screenHalfWidth
     * @property bottom 图层的下边界，值为 scale.screenHalfHeight
     */
    protected val bounds: RectF = RectF(
        -scale.screenHalfWidth,
        -scale.screenHalfHeight,
        scale.screenHalfWidth,
        scale.screenHalfHeight
    )

    /**
     * 光标图层的手势处理器，通过[CursorGestureHandler]实现。
     * 该属性负责管理与光标相关的手势操作。
     */
    private val gesture: CursorGestureHandler

    /**
     * 光标图层的绘制工具。
     * 负责在屏幕上绘制光标，可被子类覆盖。
     *
     * @property painter 光标绘制工具，初始化时接收上下文和窗口大小信息。
     */
    protected open val painter: CursorPainter


    /**
     * gesture and painter are assigned here, and the gesture starts disabled because visible is
     * still false. No abstract member is called here, because subclass constructor properties are
     * not assigned until this block has finished.
     */
    init {
        gesture = CursorGestureHandler(cursorDataProvider)
        painter = CursorPainter(context, windowSize)
        gesture.setEnabled(visible)

        val gestureListener = object : CursorLineListener {
            override fun onActiveChanged(active: Boolean) {
                // Activating the gesture maps to the cursor lock flag in the event center.
                eventCenter.setCursorLocked(active)
            }

            override fun onLineSelected(lineType: CursorLineType) {
                eventCenter.setCursorLine(lineType)
            }

            override fun onLineMoved(delta: Int, lineType: CursorLineType) {
                // Moves go through an open method so a subclass can change how a delta is written.
                onCursorLineMoved(delta, lineType)
            }

        }
        gesture.setListener(gestureListener)
    }

    /**
     * 当光标线移动时调用此方法。
     * 该方法会在光标线发生移动时，将相关事件传输至事件传输中心。
     *
     * @param delta 光标移动的增量，表示移动的距离。
     * @param lineType 光标线的类型。
     */
    protected open fun onCursorLineMoved(delta: Int, lineType: CursorLineType) {
        // The delta is passed on unchanged together with the line type.
        eventTransferCenter.setCursorLineAt(delta, lineType)
    }

    /**
     * 窗口尺寸变化后，由子类更新与光标相关的设置。
     */
    protected abstract fun updateCursorPainter()

    //region BaseLayer
    /**
     * 判断光标图层是否应该显示，由子类实现。
     *
     * @return Boolean 类型结果，表示光标是否应该显示。
     */
    protected abstract fun shouldBeVisible(): Boolean

    /**
     * 返回当前图层关联的数据类型列表。
     *
     * @return 包含所有相关数据类型的列表。
     */
    override val dataTypes: List<DataType>
        get() = listOf(DataType.Cursor)

    /**
     * 获取当前图层的手势处理器。
     * 这个属性返回用于处理触摸事件和手势操作的处理器。
     *
     * @return 返回 [GestureHandler] 类型的手势处理器。
     */
    override val gestureHandler: GestureHandler
        get() = gesture

    /**
     * 返回一个布尔值，指示当前图层是否可见。
     *
     * @return Boolean 返回图层的可见状态，true 表示可见，false 表示不可见。
     */
    override val isVisible: Boolean
        get() = visible

    /**
     * 返回当前图层的类型。
     *
     * @return [LayerType.Cursor]。
     */
    override val layerType: LayerType
        get() = LayerType.Cursor

    /**
     * 获取是否在裁剪边界内绘制的标志。
     *
     * 该属性返回 true，表示内容在边界内进行裁剪。
     *
     * @return 如果需要裁剪边界，则返回 true，否则返回 false。
     */
    override val clipsToBounds: Boolean
        get() = true;

    /**
     * 当窗口大小发生变化时调用的方法。
     * 此方法负责更新画笔窗口大小、可见性状态及图层配置。
     */
    override fun onSizeChanged() {
        // 通知画笔更新窗口尺寸
        painter.setWindowSize(windowSize)
        // 更新图层的可见性状态
        updateVisibility()
        // Runs after updateVisibility, so the gesture scale is refreshed whether or not the layer
        // is shown.
        updateCursorPainter()
        // 如果当前图层可见，重新配置画笔配置，以适应新的窗口尺寸
        if (visible) {
            // Rebuilt after the size and scale updates so the config uses the new window size.
            painter.setConfig(createPainter())
        }
    }

    /**
     * 绘制方法，负责在给定的画布上绘制内容。
     *
     * @param canvas 用于绘制图形的画布对象。
     */
    override fun draw(canvas: Canvas) {
        if (visible) {
            // The canvas is passed without any transform, so the painter works in window pixels.
            painter.draw(canvas)
        }
    }

    /**
     * 设置可见性变化的回调。
     *
     * @param callback 图层可见性变化时调用的回调。
     */
    override fun setVisibilityListener(callback: ((BaseLayer, Boolean) -> Unit)) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.callback = callback
    }
    //endregion

    //region Properties

    /**
     * 获取当前的光标配置。
     * @return 返回当前的光标配置对象。
     */
    protected val scale: ChartDefine
        get() = cursorDataProvider.cursorConfig
    /**
     * 获取当前的光标数据提供者。
     * 该属性返回一个只读的 CursorState 对象，用于访问光标数据。
     */
    protected val cursorProvider: CursorState
        get() = cursorDataProvider

    /**
     * 获取当前的光标手势处理器。
     * 该属性返回与光标相关的手势事件检测器。
     */
    protected val gestureDetector: CursorGestureHandler
        get() = gesture

    /**
     * 获取事件传输中心，用于控制写入操作。
     *
     * @return 事件传输中心，类型为 ControlWriter。
     */
    protected val eventCenter: ControlWriter
        get() = eventTransferCenter
    //endregion

    //region Private Methods
    /**
     * 根据数据和用户设置更新图层的可见性和painter配置。
     */
    protected fun updateVisibility() {
        val newVisible = shouldBeVisible()
        setVisible(newVisible)

        // Only a visible layer gets a new config. On every such rebuild, null cursor data is set
        // after the config.
        if (visible) {
            painter.setConfig(createPainter())
            painter.setCursorData(null)
        }
    }

    /**
     * 设置图层的可见性，并在状态变化时通知回调。
     */
    protected fun setVisible(newValue: Boolean) {
        // Fires the callback and toggles the gesture only when the value actually changes.
        if (newValue != visible) {
            visible = newValue
            callback?.invoke(this, visible)
            gesture.setEnabled(visible)
        }
    }

    /**
     * 创建并返回一个CursorPainterConfig对象。
     * 子类必须实现此方法以提供特定的配置。
     *
     * @return CursorPainterConfig对象，表示当前光标的配置。
     */
    protected abstract fun createPainter(): CursorPainterConfig
    //endregion
}
