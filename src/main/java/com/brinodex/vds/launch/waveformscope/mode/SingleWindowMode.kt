/*
 * Shows one full-size waveform window and feeds it touch gestures directly, with no hit-testing.
 * The longPress flag records whether the window accepted the gesture through begin. It gates the
 * move and end calls and the 1000 ms reset timer. That timer resets the window only if the finger
 * has not moved more than 2 px. Drawing clears the background, then draws the window with no clip
 * or translation.
 */
package com.brinodex.vds.launch.waveformscope.mode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.brinodex.vds.launch.waveformscope.GestureStage
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.window.FullWindowLayout
import com.brinodex.vds.launch.waveformscope.window.LayeredWindow
import kotlin.math.absoluteValue

/**
 * 单窗口模式
 */
class SingleWindowMode(
    context: Context,
    surfaceRect: Rect,
    dataAndEventCenter: DataCenter
) : LayoutMode(surfaceRect, dataAndEventCenter) {

    private val waveformWindow = FullWindowLayout(context, dataAndEventCenter)

    private var lastPoint: Point? = null

    private var gestureStage = GestureStage.None

    /**
     * Set once pointer 0 moves beyond 2 px and cleared on lift or cancel; while set, the delayed
     * reset does nothing.
     */
    private var moved = false

    /**
     * True while the window has accepted the current gesture. It is reassigned on each ACTION_DOWN
     * and can only be cleared later in the gesture.
     */
    private var longPress = false

    private fun onLongPress() {
        if (!moved) {
            waveformWindow.reset()
        }
    }

    private val longPressRunnable = Runnable {
        this@SingleWindowMode.onLongPress()
    }

    private fun onTouch(v: View?, ev: MotionEvent): Boolean {
        val pointers = ev.collectPointers()
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // With no pointers, all state is left untouched and the event is reported as
                // unhandled.
                if (pointers.isEmpty()) {
                    return false
                }
                // The window's answer decides whether this gesture gets moves, the end call and
                // the long-press reset.
                longPress = waveformWindow.begin(pointers)
                if (longPress) {
                    //目的在于，只有在具体的窗口才处理长时间点击事件
                    v!!.postDelayed(longPressRunnable, 1000L)
                }
                lastPoint = pointers[0]
                gestureStage = GestureStage.Down
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (pointers.isEmpty()) {
                    return false
                }
                v?.removeCallbacks(longPressRunnable)
                // Begins again with all pointers. A refusal stops further move and end calls, but
                // acceptance does not revive a gesture that was already refused.
                if (!waveformWindow.begin(pointers)) {
                    longPress = false
                }
                gestureStage = GestureStage.Down
            }
            MotionEvent.ACTION_MOVE -> {
                if (pointers.isEmpty()) {
                    return false
                }
                when (gestureStage) {
                    GestureStage.None, GestureStage.Up -> {
                        //pass 这两个阶段，其他阶段可以接受移动事件
                        return true
                    }
                    else -> {
                        val prevPoint = lastPoint
                        val currPoint = pointers[0]
                        lastPoint = currPoint
                        prevPoint?.let {
                            // Only an accepted gesture is forwarded; a false from move withdraws
                            // it for the remaining events.
                            if (longPress) {
                                if (waveformWindow.move(pointers)) {
                                    //not change
                                } else {
                                    //放弃
                                    longPress = false
                                }
                            }
                            if ((it.x - currPoint.x).absoluteValue > 2 || (it.y - currPoint.y).absoluteValue > 2) {
                                moved = true
                                v?.removeCallbacks(longPressRunnable)
                            }
                        }
                    }
                }
            }
            // Cancel shares this branch, so a cancelled gesture also calls end when the window had
            // accepted it.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v?.removeCallbacks(longPressRunnable)
                lastPoint = null
                //通知
                moved = false
                if (longPress) {
                    waveformWindow.end(pointers)
                }
                // The pointer list includes the lifting finger, so lifting either of two fingers,
                // or a cancel, ends the gesture; with three fingers the stage stays Down.
                if (pointers.size <= 2 || (ev.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                    gestureStage = GestureStage.Up
                }
            }
        }
        v!!.performClick()
        return true
    }

    override val touchListener: View.OnTouchListener = View.OnTouchListener { v, ev -> onTouch(v, ev) }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // No clip or translation is applied here, unlike the scrollable mode.
        waveformWindow.draw(canvas)
    }

    override fun release() {

    }

    /**
     * Returns a new single-element list on each access; relayout and data notifications both read
     * it.
     */
    override val windows: List<LayeredWindow>
        get() = listOf(waveformWindow)

    override fun onDataTypeChanged(dataType: DataType) {
        super.onDataTypeChanged(dataType)
    }

    /**
     * Initialisers run in declaration order, so waveformWindow already exists when relayout reads
     * the windows list.
     */
    init {
        relayout()
    }

}
