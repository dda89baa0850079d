package com.brinodex.vds.launch

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import com.brinodex.vds.launch.graph.BitmapSurfaceViewShadow
import com.brinodex.vds.launch.scope.ScopeManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.Shadows.shadowOf

/**
 * The scope screen reached as the program starts: SplashActivity, a tap on [mode] (Demo or Real,
 * the USB device attached beforehand), and MainActivity from the intent that tap starts. Never destroyed (MainActivity.onDestroy ends the process);
 * [close] stops the generator and pauses the screen.
 */
class ScopeScreen(mode: Int = R.id.btn_demo) {
    val startIntent: Intent
    val activity: MainActivity
    private val controller: org.robolectric.android.controller.ActivityController<MainActivity>
    val surface: SurfaceView
    private val frames = java.util.concurrent.atomic.AtomicInteger()

    init {
        val app = RuntimeEnvironment.getApplication()
        // a background thread's crash ends the JVM through the app's crash reporter; its stack goes to the test output first
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> println("Uncaught in ${thread.name}"); e.printStackTrace(System.out); appHandler?.uncaughtException(thread, e) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(mode).performClick()
        startIntent = shadowOf(app).nextStartedActivity
        controller = Robolectric.buildActivity(MainActivity::class.java, startIntent).setup()
        activity = controller.get()
        surface = activity.findViewById(R.id.waveform_surfaceView)
        ScopeManager.scopeInstrument.openMeasurement { frames.incrementAndGet() }
        run(800)
    }

    /** Frames the instrument delivered while [action] and then [ms] of running went by. */
    fun framesDuring(ms: Long, action: () -> Unit = {}): Int {
        val start = frames.get()
        action()
        run(ms)
        return frames.get() - start
    }

    /** Lets the demo run for [ms] while the main looper delivers what it posts. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        } while (System.currentTimeMillis() < end)
    }

    /** Runs until [done] holds, at most [ms]; whether it held. */
    fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done()) if (System.currentTimeMillis() > end) return false else run(50)
        return true
    }

    fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        run(200)
    }

    fun text(id: Int) = activity.findViewById<Button>(id).text.toString()

    /** What the surface shows now. */
    fun frame(): Bitmap = Shadow.extract<BitmapSurfaceViewShadow>(surface).frame!!

    /** Rows of the frame where CH1's yellow is drawn, grouped into bands of adjacent rows. */
    fun yellowBands(): List<IntRange> {
        val f = frame()
        val rows = (0 until f.height).filter { y ->
            (0 until f.width step 2).any { x -> f.getPixel(x, y).let { (it shr 16 and 255) > 200 && (it shr 8 and 255) > 200 && (it and 255) < 100 } }
        }
        val bands = mutableListOf<IntRange>()
        for (y in rows) if (bands.isNotEmpty() && bands.last().last >= y - 3) bands[bands.size - 1] = bands.last().first..y else bands += y..y
        return bands
    }

    /** Two fingers from [from] moving in [steps] steps to [to] on the surface, in surface pixels. */
    fun pinch(from: List<Pair<Int, Int>>, to: List<Pair<Int, Int>>, steps: Int = 4) {
        fun event(action: Int, points: List<Pair<Int, Int>>): MotionEvent {
            val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first.toFloat(); y = points[it].second.toFloat() } }
            return MotionEvent.obtain(0, 0, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from.take(1)))
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or second, from))
        var at = from
        for (i in 1..steps) {
            at = from.indices.map { p -> (from[p].first + (to[p].first - from[p].first) * i / steps) to (from[p].second + (to[p].second - from[p].second) * i / steps) }
            surface.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, at))
        }
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or second, at))
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_UP, at.take(1)))
        run(200)
    }

    /** One finger from [from] to [to] on the surface in [steps] moves, in surface pixels; no moves is a tap. */
    fun drag(from: Pair<Int, Int>, to: Pair<Int, Int>, steps: Int = 4) {
        fun event(action: Int, x: Int, y: Int) = MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0)
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from.first, from.second))
        for (i in 1..steps) surface.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from.first + (to.first - from.first) * i / steps, from.second + (to.second - from.second) * i / steps))
        surface.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to.first, to.second))
        run(200)
    }

    private var restoredController: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** A new MainActivity from the state this one saves, as when the process ended in the background comes back. */
    fun restored(): MainActivity {
        val state = Bundle()
        controller.saveInstanceState(state)
        return Robolectric.buildActivity(MainActivity::class.java, startIntent).setup(state).also { restoredController = it }.get()
    }

    fun close() {
        ScopeManager.stopFlow()
        // paused, the surface stops drawing before Robolectric releases what it draws with
        controller.pause()
        restoredController?.pause()?.stop()
        run(100)
    }
}
