/*
 * Builds a window's layers once at construction from the subclass's layer types, then routes three
 * flows through them. Data-change notices go to the layers indexed under that data type. Drawing
 * runs over the visible layers in drawSerialNum order. A touch gesture goes to the first touch
 * layer that accepts it, falling back to the primary layer. In this class drawLayers is read and
 * changed only under its own lock, since the drawing thread and visibility callbacks share it.
 * Setting bounds resizes every layer and sets the origin used to make gesture points window-local.
 * A gesture starts with begin; move and end only act on the layer begin made active.
 */
package com.brinodex.vds.launch.waveformscope.window

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import app.ui.Size
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.WindowMeasureMode
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenterState
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.layer.BaseLayer
import com.brinodex.vds.launch.waveformscope.layer.LayerFactory2

/**
 * 分层窗口
 *
 * @property solidOverlap 主层
 */
abstract class LayeredWindow(
    val context: Context,
    private val dataAndEventCenter: DataCenter
) : GestureHandler {

    /**
     * 主要的 Layer
     */
    private var solidOverlap: BaseLayer? = null

    /**
     * 接收 触摸
     */
    private var activeLayer: BaseLayer? = null

    /** 窗口区域，设置后更新各Layer的尺寸 */
    var bounds = Rect()
        set(value) {
            // The field is stored before resizing because layerSize reads bounds. Only assigning a
            // new Rect triggers the resize; changing the fields of the existing Rect in place does
            // not.
            field = value
            updateLayerSizes()
        }

    /**
     * Reads the subclass's layerTypes once, during init, and keeps that list, while the subclass
     * getters build a fresh list on every call.
     */
    protected val lazyLayerTypes: List<LayerType> by lazy { layerTypes }

    /**
     * 当前目的需求 需要使用的Layer
     */
    protected val layers = mutableListOf<BaseLayer>()

    /**
     * 需要进行绘制的Layer
     */
    protected val drawLayers = mutableListOf<BaseLayer>()

    /**
     * 需要判断触摸事件的Layer
     */
    protected val touchLayers = mutableListOf<BaseLayer>()
    
    /**
     * 数据类型到图层的映射缓存
     */
    private val layersByDataType = mutableMapOf<DataType, MutableList<BaseLayer>>()

    /**
     * Layer可见性变化时，按绘制顺序加入或移出drawLayers
     */
    protected val onLayerVisibilityChanged: (BaseLayer, Boolean) -> Unit = visibility@{ layer, visible ->
        // The sampled data dispatch runs on several threads and the surface draws from its own:
        // the reads and the change happen under the one lock that guards drawLayers.
        synchronized(drawLayers) {
            // Insertion keeps drawLayers sorted by drawSerialNum: the layer goes before the first
            // entry with a larger number, so it lands after any equal ones or at the end. Example:
            // serials [0, 2, 5] plus a layer of 3 gives [0, 2, 3, 5].
            if (visible) {
                // A layer already in the list is not added again, so repeated visible notices
                // change nothing.
                if (layer !in drawLayers) {
                    val count = drawLayers.size
                    if (count > 0) {
                        for (index in 0 until count) {
                            if (layer.layerType.drawSerialNum < drawLayers[index].layerType.drawSerialNum) {
                                drawLayers.add(index, layer)
                                return@visibility
                            }
                        }
                    }
                    drawLayers += layer
                }
            } else {
                // Removing a layer that is not in the list leaves the list unchanged.
                drawLayers -= layer
            }
        }
    }

    /**
     * This block runs after every property initializer declared above it, so the lists, the map
     * and the visibility listener already exist when initLayers uses them. If any of them were
     * moved below this block, it would still be uninitialized here. Layers must be created before
     * they can be indexed by data type.
     */
    init {
        initLayers()
        mapLayersByDataType()
    }

    /**
     * State and writer both come from the one DataCenter passed to the constructor.
     */
    val dataCenter: DataCenterState
        get() = dataAndEventCenter.state

    val eventCenter: ControlWriter
        get() = dataAndEventCenter.writer

    /** 获取该Window可能接收到的数据类型 */
    val layerDataTypes: List<DataType>
        get() = layersByDataType.keys.toList()

    /**
     * Open so a subclass can size its layers apart from the window. By default both sizes equal
     * the bounds, and an empty Rect gives 0 by 0.
     */
    open val layerSize: Size
        get() = Size(bounds.width(), bounds.height())

    val windowSize: Size
        get() = Size(bounds.width(), bounds.height())

    abstract val defaultHeight: Int

    abstract val windowType: WindowType

    abstract val layerTypes: List<LayerType>

    protected abstract val primaryLayerType: LayerType

    abstract val measureMode: WindowMeasureMode

    /**
     * A layer that lists several data types is placed in each of their lists, in creation order,
     * which is draw order.
     */
    private fun mapLayersByDataType() {
        layers.forEach { layer ->
            layer.dataTypes.forEach { dataType ->
                if (layersByDataType.containsKey(dataType)) {
                    layersByDataType[dataType]?.add(layer)
                } else {
                    layersByDataType[dataType] = mutableListOf(layer)
                }
            }
        }
    }

    /**
     * A data type that no layer declared is ignored.
     */
    fun notifyDataChanged(dataType: DataType) {
        layersByDataType[dataType]?.forEach { layer ->
            layer.onDataChanged(dataType)
        }
    }

    /**
     * Example: with bounds left 100 and top 50, the point (130, 80) becomes (30, 30).
     */
    private fun toLocalPoints(points: List<Point>): List<Point> {
        return points.map { point ->
            Point(
                point.x - bounds.left,
                point.y - bounds.top
            )
        }
    }

    private fun updateLayerSizes() {
        layers.forEach { it.setWindowSize(layerSize) }
    }

    /**
     * The lock makes visibility changes from other threads wait until a full pass ends. Layers are
     * drawn from the lowest drawSerialNum up, so later layers paint over earlier ones.
     */
    open fun draw(canvas: Canvas) {
        synchronized(drawLayers) {
            for (index in 0 until drawLayers.size) {
                drawLayers[index].draw(canvas)
            }
        }
    }

    private fun initLayers() {
        // Types are sorted by drawSerialNum first, so layers and the initial drawLayers come out
        // in draw order, which the listener's insertion relies on. Types for which LayerFactory2
        // returns null are skipped.
        lazyLayerTypes.sortedWith(comparator = ::compareDrawSerial).forEach { layerType ->
            val layerFactory = LayerFactory2.createLayer(layerType) ?: return@forEach
            val layer = layerFactory.createLayer(this)
            layers += layer

            // Empty layers still get sizes and data notices, but they are never drawn, never
            // receive touches and get no visibility listener.
            if (layer.layerType != LayerType.Empty) {
                if (layer.isVisible) {
                    synchronized(drawLayers) { drawLayers += layer }
                }
                if (layer.clipsToBounds) {
                    // Only clipping layers take touches. The one of the primary type becomes the
                    // fallback gesture target and is kept out of touchLayers.
                    if (layer.layerType == primaryLayerType) {
                        solidOverlap = layer
                    } else {
                        // Prepending here and then applying the stable sort below orders
                        // touchLayers by touchSerialNum from highest to lowest, with ties in
                        // reverse draw order. Example: layers with serials 1 and 3 are asked as 3,
                        // then 1.
                        synchronized(touchLayers) { touchLayers.add(0, layer) }
                    }
                }
                layer.setVisibilityListener(onLayerVisibilityChanged)
            }
        }
        touchLayers.sortWith(Comparator(::compareTouchSerial))
    }

    /**
     * Forwards the reset to the active layer but leaves it active.
     */
    override fun reset() {
        activeLayer?.gestureHandler?.reset()
    }

    /**
     * Without an active layer set by begin, the move is refused.
     */
    override fun move(points: List<Point>): Boolean {
        val activeLayer = activeLayer
        if (activeLayer == null) {
            return false
        } else {
            val localPoints = toLocalPoints(points)
            var move = activeLayer.gestureHandler?.move(localPoints) ?: false
            // A non-primary layer that refuses the move hands the gesture to the primary layer,
            // which receives the same local points.
            if (move.not() && activeLayer != solidOverlap) {
                this.activeLayer = solidOverlap
                move = solidOverlap?.gestureHandler?.move(localPoints) ?: false
            }

            // When no layer takes the move, the gesture is dropped, and later moves return false
            // until a begin succeeds.
            if (move.not()) {
                this.activeLayer = null
            }
            return move
        }
    }

    /**
     * The active layer is cleared even when it has no gesture handler, so every end finishes the
     * gesture.
     */
    override fun end(points: List<Point>) {
        activeLayer?.gestureHandler?.end(toLocalPoints(points))
        activeLayer = null
    }

    override fun begin(points: List<Point>): Boolean {
        val localPoints = toLocalPoints(points)
        return if (activeLayer == null) {
            // With no gesture in progress, only a single point can start one. touchLayers are
            // asked in order and the first to accept wins; the primary layer is asked last.
            if (points.size == 1) {
                synchronized(touchLayers) {
                    touchLayers.forEach { layer ->
                        if (layer.gestureHandler?.begin(localPoints) == true) {
                            this.activeLayer = layer
                            return true
                        }
                    }
                }
                if (solidOverlap?.gestureHandler?.begin(localPoints) == true) {
                    this.activeLayer = solidOverlap
                    return true
                }
            }
            false
        } else {
            // While a gesture is in progress, for example when a second finger lands, the active
            // layer is asked again, with the same primary-layer fallback as move. The gesture ends
            // if neither accepts.
            var begin = activeLayer?.gestureHandler?.begin(localPoints) ?: false
            if (begin.not() && activeLayer != solidOverlap) {
                this.activeLayer = solidOverlap
                begin = solidOverlap?.gestureHandler?.begin(localPoints) ?: false
            }
            if (begin.not()) activeLayer = null
            begin
        }
    }

    companion object {
        private fun compareDrawSerial(type: LayerType, type2: LayerType): Int =
            type.drawSerialNum - type2.drawSerialNum

        /**
         * The operands are reversed to give descending touchSerialNum, so layers with higher
         * numbers are asked first.
         */
        private fun compareTouchSerial(x: BaseLayer, x2: BaseLayer): Int =
            x2.layerType.touchSerialNum - x.layerType.touchSerialNum
    }

}
