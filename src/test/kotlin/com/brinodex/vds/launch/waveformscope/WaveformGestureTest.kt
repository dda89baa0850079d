package com.brinodex.vds.launch.waveformscope

import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import android.view.View
import com.brinodex.base.ChannelType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Touches on the surface go through the layout mode's touch listener to the window's layers and
 * come out as writes to the ControlWriter (whose method names do not say what they do: the app's
 * GraphViewModel moves the selected channel in setCursorSpacing, steps volts/div in setCursorStart,
 * time/div in setCursorPosition and selects in setCursorChannel). CH1 is drawn on row 150, CH2 on
 * row 350 of the 1001 x 501 px window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class WaveformGestureTest {
    private val context = RuntimeEnvironment.getApplication()
    private val view = View(context)
    private lateinit var bench: ScopeBench
    private val calls get() = bench.center.writer.calls

    @Before
    fun acquire() {
        bench = ScopeBench(context, 1001, 501)
        bench.acquire(mapOf(0 to ShortArray(1001) { (100 * 128).toShort() }, 1 to ShortArray(1001) { (-100 * 128).toShort() }))
    }

    @After
    fun close() = bench.close()

    private fun touch(action: Int, vararg points: Pair<Int, Int>) {
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first.toFloat(); y = points[it].second.toFloat() } }
        val event = MotionEvent.obtain(0, 0, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        bench.mode.touchListener.onTouch(view, event)
    }

    private fun pinch(from: List<Pair<Int, Int>>, vararg moves: List<Pair<Int, Int>>) {
        touch(ACTION_DOWN, from[0])
        touch(ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *from.toTypedArray())
        moves.forEach { touch(ACTION_MOVE, *it.toTypedArray()) }
        touch(ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *moves.last().toTypedArray())
        touch(ACTION_UP, moves.last()[0])
    }

    @Test
    fun tapNearATraceSelectsItsChannel() {
        touch(ACTION_DOWN, 300 to 345)
        touch(ACTION_UP, 300 to 345)
        assertEquals(listOf("setCursorChannel(${ChannelType.CH2})"), calls)

        calls.clear()
        touch(ACTION_DOWN, 300 to 250) // 100 px from both traces
        touch(ACTION_UP, 300 to 250)
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun verticalDragMovesTheSelectedTrace() {
        touch(ACTION_DOWN, 300 to 150)
        touch(ACTION_MOVE, 300 to 153) // within the 5 px dead zone
        touch(ACTION_MOVE, 300 to 190)
        touch(ACTION_UP, 300 to 190)
        // 40 px down is 40 chart units (501 px for 501 units), written upwards-positive
        assertEquals(listOf("setCursorChannel(CH1)", "setCursorSpacing(-40)"), calls)
    }

    @Test
    fun pinchStepsVoltsPerDivisionVerticallyAndTimePerDivisionHorizontally() {
        // fingers 300 px apart closing to 200: two steps of 50 px
        pinch(listOf(300 to 100, 300 to 400), listOf(300 to 150, 300 to 350))
        assertEquals(listOf("setCursorStart(2)", "setTorviTiaIndex(2)"), calls)

        calls.clear()
        // spreading 400 px to 600: four steps the other way
        pinch(listOf(300 to 250, 700 to 250), listOf(200 to 250, 800 to 250))
        assertEquals(listOf("setCursorPosition(-4)", "setCursorIndex(-4)"), calls)

        calls.clear()
        pinch(listOf(300 to 100, 300 to 400), listOf(300 to 120, 300 to 380)) // 40 px: no step
        assertEquals(emptyList<String>(), calls)

        // spreading 120 px steps twice and carries 20 px, so 30 px more make the third step
        pinch(listOf(300 to 200, 300 to 300), listOf(300 to 140, 300 to 360), listOf(300 to 125, 300 to 375))
        assertEquals(listOf("setCursorStart(-2)", "setTorviTiaIndex(-2)", "setCursorStart(-1)", "setTorviTiaIndex(-1)"), calls)
    }
}
