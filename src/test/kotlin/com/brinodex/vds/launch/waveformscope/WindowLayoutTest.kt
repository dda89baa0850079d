/*
 * Tests of window geometry and pixel data for the two layout modes, each on its own ScopeBench.
 * They check the bounds of mode.windows after the surface is built or resized, and the y that the
 * model stores for a constant sample in each window. Each test assigns bench before using it, and
 * close releases it after the test.
 */
package com.brinodex.vds.launch.waveformscope

import android.graphics.Rect
import com.brinodex.base.GraphMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Window geometry of the two layout modes and which of a frame's pixel data each window takes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class WindowLayoutTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var bench: ScopeBench

    @After
    fun close() = bench.close()

    @Test
    fun normalModeIsOneWindowOverTheWholeSurface() {
        bench = ScopeBench(context, 1200, 700)
        // Normal mode gives one window that covers the whole surface.
        assertEquals(listOf(Rect(0, 0, 1200, 700)), bench.mode.windows.map { it.bounds })
    }

    @Test
    fun zoomModeSplitsTheSurfaceByWeightAndFollowsItsSize() {
        bench = ScopeBench(context, 1200, 1000, GraphMode.Navigation)
        // overview 210 : zoom 557, rounded to whole pixels
        assertEquals(listOf(Rect(0, 0, 1200, 274), Rect(0, 274, 1200, 1000)), bench.mode.windows.map { it.bounds })
        // After the resize the split is recomputed: 500 × 210 / 767 ≈ 136.9 rounds to 137. At 1000
        // px high it was 273.8, which rounds to 274.
        bench.mode.setSurfaceRect(Rect(0, 0, 800, 500))
        assertEquals(listOf(Rect(0, 0, 800, 137), Rect(0, 137, 800, 500)), bench.mode.windows.map { it.bounds })
    }

    @Test
    fun eachWindowTakesItsOwnScaleOfTheSamples() {
        // 80 × 256 = 20480. Shifted right by 7 that is 160, by 9 it is 40, and by 8 it is 80.
        val sample = (80 * 256).toShort()
        bench = ScopeBench(context, 1001, 501)
        bench.acquire(mapOf(0 to ShortArray(1001) { sample }))
        assertEquals(160, bench.model.getWaveformAt(0, 500)!!.y) // main window: sample >> 7

        // The first bench is closed before the second is built, since each ScopeBench installs a
        // computation-scheduler handler and close resets RxJavaPlugins.
        bench.close()
        bench = ScopeBench(context, 1001, 767, GraphMode.Navigation)
        bench.acquire(mapOf(0 to ShortArray(1001) { sample }))
        assertEquals(40, bench.model.getWaveformAt(0, 500)!!.y) // overview: sample >> 9
        assertEquals(80, bench.model.getNavigationWaveformAt(0, 500)!!.y) // zoom: sample >> 8
    }
}
