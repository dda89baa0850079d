/*
 * Routes touch gestures to the layered window that the first finger lands on, and draws each
 * window clipped to its own bounds. A gesture starts on ACTION_DOWN, where findWindowAt picks a
 * window and begin decides whether it takes the gesture. Later moves and lifts go only to that
 * accepted window, through move and end. Holding still for 1000 ms resets the accepted window,
 * while a second finger, a move beyond 2 px, a lift or a cancel withdraws that pending reset.
 * gestureStage, currentWindow and lastPoint are shared across events and cleared when the gesture
 * ends.
 */
package com.brinodex.vds.launch.waveformscope.mode

import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.brinodex.vds.launch.waveformscope.GestureStage
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter
import com.brinodex.vds.launch.waveformscope.window.LayeredWindow
import kotlin.math.absoluteValue

/**
 * 可滚动的窗口模式
 */
abstract class ScrollableWindowMode(surfaceViewRect: Rect, dataAndEventCenter: DataCenter) :
    LayoutMode(surfaceViewRect, dataAndEventCenter) {

    /**
     * 手势阶段
     */
    private var gestureStage: GestureStage = GestureStage.None

    /**
     * 当前窗口
     */
    private var currentWindow: LayeredWindow? = null

    /**
     * 最后的位置
     */
    private var lastPoint: Point? = null

    /**
     * Runs from the posted runnable, so currentWindow is whichever window still owns the gesture
     * when the delay expires; if none does, nothing is reset.
     */
    private fun onLongPress() {
        //复位
        currentWindow?.let {
            it.reset()
        }
    }

    /**
     * 长按处理
     */
    private val longPressRunnable = Runnable {
        this@ScrollableWindowMode.onLongPress()
    }

    private fun onTouch(v: View?, ev: MotionEvent): Boolean {
        val pointers = ev.collectPointers()
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Only the first pointer's position selects the window, and findWindowAt must
                // return one, so there is no null case here.
                val window = findWindowAt(pointers[0])
                if (window.begin(pointers)) {
                    //目的在于，只有在具体的窗口才处理长时间点击事件
                    currentWindow = window
                    // Posting needs the view, so this branch requires a non-null v.
                    v!!.postDelayed(longPressRunnable, 1000L)
                } else {
                    currentWindow = null
                }
                lastPoint = pointers[0]
                gestureStage = GestureStage.Down
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                v?.removeCallbacks(longPressRunnable)
                // A second finger restarts the window's gesture with all current pointers; a
                // window that declines loses the gesture for the rest of it.
                val window = currentWindow
                if (window != null) {
                    //如果上次点在了某个窗口，那么本次放第二个手指，还是在窗口上捏合缩放，否则直接pass，保持None阶段
                    if (window.begin(pointers)) {
                        //do nothing
                    } else {
                        currentWindow = null
                    }
                }
                gestureStage = GestureStage.Down
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves that arrive before a down, or after the gesture has ended, are consumed
                // without reaching any window.
                when (gestureStage) {
                    GestureStage.None, GestureStage.Up -> {
                        //pass 这两个阶段，其他阶段可以接受移动事件
                        return true
                    }
                    else -> {
                        val prevPoint = lastPoint
                        val currPoint = pointers[0]
                        lastPoint = currPoint
                        // The first move after a down always has a previous point, because DOWN
                        // sets lastPoint; the distance check uses pointer 0 only.
                        prevPoint?.let {
                            currentWindow?.let { window ->
                                if (window.move(pointers)) {
                                    //not change
                                } else {
                                    //放弃
                                    currentWindow = null
                                }
                            }
                            // 手指移动超过阈值则取消长按
                            if ((it.x - currPoint.x).absoluteValue > 2 || (it.y - currPoint.y).absoluteValue > 2) {
                                // Example: moving from (100,100) to (103,100) gives dx 3, which is
                                // above 2, so the pending reset is withdrawn; jitter of 2 px keeps
                                // it.
                                v?.removeCallbacks(longPressRunnable)
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                v?.removeCallbacks(longPressRunnable)
                lastPoint = null
                currentWindow?.end(pointers)
                currentWindow = null
                gestureStage = GestureStage.Up
            }
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                v?.removeCallbacks(longPressRunnable)
                lastPoint = null
                //通知
                currentWindow?.end(pointers)
                // The pointer list still includes the finger being lifted. Lifting one of two
                // fingers gives size 2 and already ends the gesture, so later moves are ignored;
                // with three fingers the gesture continues.
                if (pointers.size <= 2) {
                    currentWindow = null
                    gestureStage = GestureStage.Up
                }
            }
        }
        // Every event is reported as a click and consumed; returning true keeps the view's own
        // onTouchEvent from running.
        v!!.performClick()
        return true
    }

    override val touchListener: View.OnTouchListener = View.OnTouchListener { v, ev -> onTouch(v, ev) }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // y is the running sum of the earlier windows' windowSize heights, so each window draws in
        // its own coordinates shifted down to where the previous ones end. The clip is set before
        // translating, so it uses the surface coordinates from bounds.
        var y = 0f
        windows.forEach {
            canvas.save()
            canvas.clipRect(it.bounds)
            canvas.translate(0f, y)
            it.draw(canvas)
            //这里y值变化是增加，需要约定窗口顺序
            y += it.windowSize.height
            canvas.restore()
        }
    }

    /**
     * 查找指定坐标落在哪个窗口区域
     *
     * @param point 指定坐标
     * @return 窗口，必须有窗口
     */
    protected abstract fun findWindowAt(point: Point): LayeredWindow

    /**
     * Holds no resources of its own to free.
     */
    override fun release() {
        //不需要实现
    }
}
