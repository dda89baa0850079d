/*
 * Lays out a vertical stack of layered windows inside the surface rectangle and forwards data-type
 * changes from the data center to them. Subclasses supply the window list and the touch listener.
 * relayout walks that list from the top with a shared cursor, giving each window the full width
 * and a height set by its measure mode. setSurfaceRect stores a new rectangle, relayouts, then
 * calls release. setListening attaches or detaches the data center callback that drives
 * onDataTypeChanged.
 */
package com.brinodex.vds.launch.waveformscope.mode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.brinodex.vds.launch.waveformscope.WindowMeasureMode
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

/**
 * 屏幕布局模式
 */
abstract class LayoutMode(
    surfaceViewRect: Rect,
    /**
     * 数据和事件中心
     */
    private val dataAndEventCenter: DataCenter
) {

    /**
     * 视图矩形区域
     */
    private var surfaceViewRect: Rect = surfaceViewRect

    /**
     * 窗口列表
     *
     * #NOTE 窗口列表的顺序影响到布局也绘制顺序，后进后出
     */
    abstract val windows: List<LayeredWindow>

    /**
     * Opaque black fill used to clear the surface before the windows draw over it.
     */
    private val paint: Paint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.BLACK
    }

    /**
     * Paints from (0,0) using only the rectangle's width and height, so the background is drawn in
     * surface-local coordinates whatever the rectangle's offset; subclasses call this first and
     * then draw on top.
     */
    open fun dispatchDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, surfaceViewRect.width().toFloat(), surfaceViewRect.height().toFloat(), paint)
    }

    /**
     * 触摸监听器
     */
    abstract val touchListener: View.OnTouchListener

    /**
     * 收集手指位置
     *
     * @receiver 触控事件
     * @return 手指位置集合
     */
    protected fun MotionEvent.collectPointers(): List<Point> {
        // Builds one Point per active pointer in index order and truncates float coordinates to
        // Int, so index 0 of the result is the event's first pointer.
        val pointList = mutableListOf<Point>()
        //#TODO 可以优化
        val pointerCount = this.pointerCount
        for (index in 0 until pointerCount) {
            val x = this.getX(index).toInt()
            val y = this.getY(index).toInt()
            pointList += Point(x, y)
        }
        return pointList
    }

    /**
     * 布局游标
     */
    private var layoutCursor = 0
    /**
     * 权重和
     */
    private var weightSum = 0f
    /**
     * 窗口变动监听
     */
    fun relayout() {
        // Layout restarts at the top. The total below adds every window's defaultHeight, whatever
        // its measure mode, and must be complete before any Weight window is sized, because it is
        // their denominator.
        layoutCursor = 0
        val winList = windows
        weightSum = 0f
        winList.forEach {
            weightSum += it.defaultHeight.toFloat()
        }
        winList.forEach {
            run layout@{
                layoutWindow(it)
            }
        }
    }

    /**
     * 布局窗口
     *
     * 每当视图矩形区域发生变化就会调用该方法
     *
     * @param window 窗口
     */
    private fun layoutWindow(window: LayeredWindow) {
        // Only an exact match with the height stops here; skipped windows keep whatever bounds
        // they had before.
        if (layoutCursor == surfaceViewRect.height()) {
            return
        }
        // 根据不同的测量模式，计算窗口位置
        val measureMode = window.measureMode
        val defaultHeight = window.defaultHeight
        when (measureMode) {
            WindowMeasureMode.Fixed -> {
                // Takes exactly defaultHeight pixels at the cursor, even if that runs past the
                // bottom of the surface.
                window.bounds = Rect(0, layoutCursor, surfaceViewRect.width(), layoutCursor + defaultHeight)
                layoutCursor += defaultHeight
            }
            WindowMeasureMode.Match -> {
                // Fills from the cursor down to the full height. The cursor then jumps to the
                // full height, so no later window gets laid out.
                window.bounds = Rect(0, layoutCursor, surfaceViewRect.width(), surfaceViewRect.height())
                layoutCursor = surfaceViewRect.height()
            }
            WindowMeasureMode.Weight -> {
                // The share is this window's defaultHeight over the total for all windows, rounded
                // half up. Example: a 1000 px surface with Weight windows of 300 and 100 gives 750
                // and 250 px.
                val heightWeight = defaultHeight / weightSum
                val realHeight = (surfaceViewRect.height() * heightWeight + 0.5f).toInt()
                window.bounds = Rect(0, layoutCursor, surfaceViewRect.width(), layoutCursor + realHeight)
                layoutCursor += realHeight
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * 数据类型变化，此时需要通知到具体的窗口，由具体窗口来更新视图
     *
     * @param dataType 数据类型
     */
    protected open fun onDataTypeChanged(dataType: DataType) {
        //数据变化需要通过事件中心提供回调
        //各个视图根据根据dataType，针对性的变更处理
        windows.forEach { window ->
            run notify@{
                // Only windows that list the changed type in layerDataTypes are notified; the
                // others are not called.
                if (dataType in window.layerDataTypes) {
                    window.notifyDataChanged(dataType)
                }
            }
        }
    }

    /**
     * Records whether a listener is registered with the data center, so repeated setListening
     * calls with the same value do nothing.
     */
    private var listening = false

    /**
     * 监听
     *
     * @param isListening 是否监听数据
     */
    fun setListening(isListening: Boolean) {
        //防止重复设置
        if (listening == isListening) {
            return
        }
        listening = isListening
        if (isListening) {
            // Registers a callback that routes each reported data-type change into
            // onDataTypeChanged; passing null in the other branch unregisters it.
            dataAndEventCenter.setListener {
                this@LayoutMode.onDataTypeChanged(it)
            }
        } else {
            dataAndEventCenter.setListener(null)
        }
    }

    /**
     * 设置视图矩形区域
     *
     * @param rect 矩形区域
     */
    fun setSurfaceRect(rect: Rect) {
        // The rectangle must be stored before relayout, which reads its width and height; release
        // then runs with the new layout already in place.
        surfaceViewRect = rect
        relayout()
        release()
    }

    /**
     * 释放占用资源
     */
    abstract fun release()
}
