package com.brinodex.vds.launch.waveformscope

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.SurfaceView
import android.view.View
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A frame of known samples goes in at the instrument and comes out as pixels of the layout mode's
 * layers. The main window is 1001 x 501 px, one pixel per chart unit: sample s of the main window
 * is chart value s >> 7, drawn on row 250 - value.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class WaveformDrawingTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var bench: ScopeBench

    @After
    fun close() = bench.close()

    private fun level(value: Int, n: Int = 1001) = ShortArray(n) { (value * 128).toShort() }
    private fun Bitmap.isColor(x: Int, y: Int, color: Int) = getPixel(x, y) == color

    // Lines are anti-aliased: off the pixel grid a trace pixel is yellow blended with what is under it
    private fun Bitmap.isYellowish(x: Int, y: Int) = getPixel(x, y).let { Color.red(it) > Color.blue(it) + 60 && Color.green(it) > Color.blue(it) + 60 }
    private fun Bitmap.count(color: Int) = (0 until width).sumOf { x -> (0 until height).count { y -> getPixel(x, y) == color } }

    @Test
    fun instrumentFrameIsDrawnOverTheGridOneTracePerEnabledChannel() {
        bench = ScopeBench(context, 1001, 501)
        bench.scope.channelList[1].setEnabled(false)
        // CH1 steps from +100 to -50 at mid-screen, CH2 (disabled at the instrument) is flat at +60
        val step = ShortArray(1001) { ((if (it < 500) 100 else -50) * 128).toShort() }
        bench.acquire(mapOf(0 to step, 1 to level(60)))
        val frame = bench.frame()

        assertTrue(frame.isColor(30, 30, 0xff1a1a1a.toInt()))
        assertTrue("grid dots on the first grid row", (60..440).any { !frame.isColor(it, 50, 0xff1a1a1a.toInt()) })
        for (x in 50..450 step 50) assertTrue("CH1 at ($x, 150)", frame.isColor(x, 150, Color.YELLOW))
        for (x in 550..950 step 50) assertTrue("CH1 at ($x, 300)", frame.isColor(x, 300, Color.YELLOW))
        assertTrue("the step's edge", (160..290 step 10).all { y -> (499..503).any { frame.isYellowish(it, y) } })
        assertEquals("no CH2 trace", 0, frame.count(Color.CYAN))
    }

    @Test
    fun channelAndTriggerMarkersFollowTheirLevels() {
        bench = ScopeBench(context, 1001, 501)
        bench.acquire(mapOf(0 to level(0)))
        var frame = bench.frame()
        // CH1 marker at the left edge on the channel's zero row, trigger-time marker at top centre
        assertTrue(frame.isColor(10, 251, Color.YELLOW))
        assertTrue(frame.isColor(500, 8, 0xffff9800.toInt()))

        bench.center.trigger.levels[ChannelType.CH1] = 100
        bench.changed(DataType.Channel)
        bench.center.trigger.level = 100
        bench.changed(DataType.Trigger)
        bench.center.trigger.timestamp = 250
        bench.changed(DataType.Horizontal)
        frame = bench.frame()

        assertTrue("channel marker moved up 100 rows", frame.isColor(10, 151, Color.YELLOW))
        assertTrue(!frame.isColor(10, 255, Color.YELLOW))
        assertTrue("trigger level marker at the right edge", frame.isColor(990, 150, Color.YELLOW))
        assertTrue("trigger time marker moved left", frame.isColor(250, 8, 0xffff9800.toInt()))
        assertTrue(!frame.isColor(500, 8, 0xffff9800.toInt()))
    }

    @Test
    fun zoomModeDrawsTheOverviewAboveTheZoomWindow() {
        // 767 px split by the windows' weights 210 : 557
        bench = ScopeBench(context, 1001, 767, GraphMode.Navigation)
        bench.acquire(mapOf(0 to level(100)))
        val frame = bench.frame()
        fun traceNear(x: Int, y: Double) = (y.toInt() - 1..y.toInt() + 1).any { frame.isYellowish(x, it) }

        // overview: value s >> 9 = 25 of +-62.5 over 208 px, from y 1; zoom: s >> 8 = 50 of +-125 over 557 px, from y 210
        for (x in 100..900 step 200) {
            assertTrue("overview trace at $x", traceNear(x, 1 + (62.5 - 25) * 208 / 125))
            assertTrue("zoom trace at $x", traceNear(x, 210 + (125 - 50) * 557 / 250.0))
        }
        // each window has its own background: the zoom window's border rows at 210 and 766, the overview shaded by its time scale
        assertTrue(frame.isColor(300, 210, 0xff4d4d4d.toInt()) && frame.isColor(300, 766, 0xff4d4d4d.toInt()))
        assertTrue(frame.isColor(300, 212, 0xff1a1a1a.toInt()))
        assertTrue(!frame.isColor(300, 150, 0xff1a1a1a.toInt()))
    }

    @Test
    fun surfaceViewHolderLocksABitmapCanvasThatTheViewShows() {
        bench = ScopeBench(context, 1001, 501)
        bench.acquire(mapOf(0 to level(100)))
        val surface = SurfaceView(context)
        assertNull("no canvas before the view has a size", surface.holder.lockCanvas())
        surface.measure(View.MeasureSpec.makeMeasureSpec(1001, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(501, View.MeasureSpec.EXACTLY))
        surface.layout(0, 0, 1001, 501)

        // WaveformSurfaceManager.drawFrame
        val canvas = surface.holder.lockCanvas()!!
        bench.draw(canvas)
        surface.holder.unlockCanvasAndPost(canvas)

        val shot = Bitmap.createBitmap(1001, 501, Bitmap.Config.ARGB_8888)
        surface.draw(Canvas(shot))
        assertTrue(shot.isColor(400, 150, Color.YELLOW))
    }
}
