package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import app.chart.ChartDefine
import app.ui.Size
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.datacenter.BusState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.DecodeLineGestureHandler
import com.brinodex.vds.launch.waveformscope.gesture.DecodeLineListener
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.painter.bus.BusDataPainterConfig
import com.brinodex.vds.launch.waveformscope.painter.bus.BusPanelPainter

/**
 * 总线数据图层：负责绘制总线板块的内容，并通过手势处理程序处理滑动操作。
 *
 * @param context            上下文对象，用于创建画笔。
 * @param busDataProvider    总线状态提供者。
 * @param eventTransferCenter 控制信息写入器，用于向全局写数据。
 * @param windowSize         窗口大小。
 */
abstract class BusDataLayer(
    context: Context,
    private val busDataProvider: BusState,
    private val eventTransferCenter: ControlWriter,
    windowSize: Size
) : BaseLayer(windowSize) {

    /**
     * 可见性发生变化时的回调函数。
     * 当图层的可见性改变时，会通过此回调通知监听者。
     * 参数依次为发出回调的 [BaseLayer] 实例和图层是否可见。
     */
    private var callback: ((BaseLayer, Boolean) -> Unit)? = null;

    /**
     * 表示图层当前是否可见的标志。
     * 初始值为 false，当图层被显示时设置为 true。
     */
    private var visible = false

    /**
     * 图层的边界矩形。
     * 该矩形以中心为原点，向左、右、上、下分别扩展一个半屏尺寸。
     *
     * @param left   左边界的 x 坐标，为 -scale.screenHalfWidth
     * @param top    上边界的 y 坐标，为 -scale.screenHalfHeight
     * @param right  右边界的 x 坐标，为 scale.screenHalfWidth
     * @param bottom 下边界的 y 坐标，为 scale.screenHalfHeight
     */
    protected val bounds: RectF = RectF(
        -scale.screenHalfWidth,
        -scale.screenHalfHeight,
        scale.screenHalfWidth,
        scale.screenHalfHeight
    )

    /**
     * 总线图层的手势处理器，负责响应触摸事件。
     * 解码线移动时，通过事件中心写入对应的位置。
     */
    private val gesture: DecodeLineGestureHandler = DecodeLineGestureHandler()

    /**
     * 总线图层的画笔对象，用于实际绘制总线内容到画布上。
     */
    protected open val painter: BusPanelPainter = BusPanelPainter(context, windowSize)

    /**
     * Runs after the property initializers above, so gesture already exists here. The gesture
     * starts disabled because visible is still false. Only decode-line moves are forwarded, as a
     * cursor range for that bus index.
     */
    init {
        gesture.setEnabled(visible)
        val gestureListener = object : DecodeLineListener {
            override fun onDecodeLineSelected(busIndex: Int) {
            }

            override fun onDecodeLineMoved(busIndex: Int, position: Int) {
                eventCenter.setCursorRange(busIndex, position)
            }
        }
        gesture.setListener(gestureListener)
    }

    /**
     * 判断当前图层是否应当可见。
     * 子类应根据当前的状态或数据决定本图层的显示条件。
     *
     * @return 布尔值：
     *  - `true`：图层应当被显示；
     *  - `false`：图层应当被隐藏。
     */
    protected abstract fun shouldBeVisible(): Boolean


    /**
     * 创建与总线数据相关的绘制配置。
     * 由子类根据当前数据生成对应的 [BusDataPainterConfig] 用于驱动画笔渲染。
     *
     * @return 总线图层对应的 [BusDataPainterConfig] 实例。
     */
    protected abstract fun createPainter(): BusDataPainterConfig
    //region BaseLayer
    /**
     * 此图层关联的数据类型列表。
     *
     * @return 包含所有相关数据类型的列表。
     */
    override val dataTypes: List<DataType>
        get() = listOf(DataType.BusData)

    /**
     * 返回图层的手势处理器，用于响应用户的触摸事件。
     *
     * @return GestureHandler 手势处理器实例。
     */
    override val gestureHandler: GestureHandler
        get() = gesture

    /**
     * 是否在绘制图层时裁剪边界。此图层始终为 true。
     *
     * @return 布尔值，表示是否裁剪绘制边界。
     */
    override val clipsToBounds: Boolean
        get() = true;

    /**
     * 返回一个布尔值，指示当前 BusDataLayer 是否处于可见状态。
     *
     * @return Boolean 值：true 表示图层可见，false 表示不可见。
     */
    override val isVisible: Boolean
        get() = visible

    /**
     * 返回当前图层类型。
     *
     * @return [LayerType] 类型枚举，表示该图层为总线数据图层。
     */
    override val layerType: LayerType
        get() = LayerType.BusData

    /**
     * 处理窗口尺寸变化的回调方法。窗口尺寸发生变化时调用。
     * 该方法的主要功能包括：
     * 1. 通知画笔更新其窗口尺寸。
     * 2. 更新图层的可见性状态。
     * 3. 调用 `onRefresh()` 方法，刷新图层的数据和状态。
     * 4. 如果当前图层可见，则重新配置画笔配置。
     */
    override fun onSizeChanged() {
        // 通知画笔更新窗口尺寸
        painter.setWindowSize(windowSize2)
        // 更新图层的可见性状态
        updateVisibility()
        // 调用onRefresh()方法刷新图层的数据和状态
        onRefresh()
        // 如果当前图层可见，重新配置画笔配置，以适应新的窗口尺寸
        if (visible) {
            // The config is rebuilt after onRefresh so it reflects the refreshed data. The config
            // set inside updateVisibility was built from the state before the refresh.
            painter.setConfig(createPainter())
        }
    }

    /**
     * 窗口尺寸与总线配置屏幕尺寸之比，用于绘制时的缩放。
     */
    private val scaleFactor: PointF
        get() = PointF(windowSize.width / scale.screenWidth, windowSize.height / scale.screenHeight)

    /**
     * 绘制图层内容
     */
    override fun draw(canvas: Canvas) {
        if (visible) {
            // Example: a 1000-pixel-wide window over a config screen width of 500 gives ratio.x =
            // 2, so one config unit covers two window pixels.
            val ratio = scaleFactor
            // save/restore keeps the translate and scale from leaking into layers drawn later on
            // the same canvas.
            canvas.save()
            // 偏移 1 像素后按窗口比例缩放
            canvas.translate(1f, 1f)
            // The scale comes after the translate, so the shift stays exactly one window pixel and
            // is not multiplied by the ratio.
            canvas.scale(ratio.x, ratio.y)

            painter.draw(canvas)
            canvas.restore()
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
     * 获取当前用于缩放计算的参考数据。
     * 此属性为只读，由总线数据提供者提供。
     *
     * @return 当前的缩放参考数据。
     */
    protected val scale: ChartDefine
        get() = busDataProvider.busConfig

    /**
     * 获取总线数据提供者实例。
     * 此属性为只读。
     *
     * @return 总线数据提供者的实例。
     */
    protected val dataProvider: BusState
        get() = busDataProvider

    /**
     * 获取与当前类关联的DecodeLineGestureHandler实例。
     *
     * @return 返回与当前类关联的DecodeLineGestureHandler实例。
     */
    protected val gestureDetector: DecodeLineGestureHandler
        get() = gesture

    /**
     * 获取当前类使用的控制写入器实例。
     *
     * @return 返回当前类使用的ControlWriter类型的实例。
     */
    protected val eventCenter: ControlWriter
        get() = eventTransferCenter
    //endregion

    //region Private Methods

    /**
     * 在子类中实现，返回当前窗口尺寸。
     *
     * @return 当前窗口的尺寸。
     */
    abstract val windowSize2: Size

    /**
     * 刷新方法的抽象声明，用于定义子类必须实现的刷新逻辑。
     * 该方法不接收参数，也不返回任何值。
     */
    protected abstract fun onRefresh()

    /**
     * 根据数据和用户设置更新图层状态。
     */
    protected fun updateVisibility() {
        // A new painter config is built only while the layer is visible. A hidden layer keeps
        // whatever config it had before.
        val newVisible = shouldBeVisible()
        setVisible(newVisible)
        if (visible) {
            painter.setConfig(createPainter())
        }
    }

    /**
     * 设置图层可见性并通知回调。
     */
    protected fun setVisible(newValue: Boolean) {
        // The compare comes first, so the callback and the gesture toggle fire only on a real
        // change. The callback receives the new value, and the gesture handles touches only while
        // the layer is shown.
        if (newValue != visible) {
            visible = newValue
            callback?.invoke(this, visible)
            gesture.setEnabled(visible)
        }
    }
    //endregion
}
