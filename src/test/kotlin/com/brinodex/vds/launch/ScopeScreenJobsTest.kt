package com.brinodex.vds.launch

import com.brinodex.base.GraphMode
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The scope screen's jobs in Demo mode, from the program's start (see [ScopeScreen]). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class ScopeScreenJobsTest {
    private val screen = ScopeScreen()
    private val scope = ScopeManager.scopeInstrument

    @After
    fun close() = screen.close()

    @Test
    fun demoWaveformsArriveAndAreDrawn() {
        assertEquals("Demo", screen.startIntent.getStringExtra("Mode"))
        assertTrue(screen.framesDuring(500) > 3)
        // CH1's sine is one band of yellow on the surface
        assertEquals(1, screen.yellowBands().size)
    }

    @Test
    fun stopFreezesTheFramesAndRunResumesThem() {
        assertEquals("Run", screen.text(R.id.btn_status))
        screen.tap(R.id.btn_status)
        assertEquals("Stop", screen.text(R.id.btn_status))
        assertEquals(0, screen.framesDuring(500))
        assertTrue(screen.framesDuring(500) { screen.tap(R.id.btn_status) } > 3)
        assertEquals("Run", screen.text(R.id.btn_status))
    }

    @Test
    fun singleTakesOneFrameAndStops() {
        screen.tap(R.id.btn_status)
        screen.run(200)
        assertEquals(1, screen.framesDuring(600) { screen.tap(R.id.btn_single) })
        assertEquals("Stop", screen.text(R.id.btn_status))
    }

    @Test
    fun pinchStepsCh1VoltsPerDivisionVerticallyAndTheTimebaseHorizontally() {
        val volts = scope.channelList[0].range
        val time = scope.timebase.channelCount
        // fingers closing vertically: a larger volts/div, CH1 being selected
        screen.pinch(listOf(500 to 100, 500 to 500), listOf(500 to 250, 500 to 350))
        assertTrue(scope.channelList[0].range > volts)
        assertEquals(time, scope.timebase.channelCount)
        // fingers spreading horizontally: a shorter time/div
        screen.pinch(listOf(500 to 300, 700 to 300), listOf(300 to 300, 900 to 300))
        assertTrue(scope.timebase.channelCount < time)
    }

    @Test
    fun zoomShowsTheOverviewAndTheZoomWindow() {
        screen.tap(R.id.top_tab_zoom)
        assertEquals(GraphMode.Navigation, RuntimeConfig.graphMode)
        // CH1 drawn in both windows, once the surface has redrawn in the new layout
        assertTrue(screen.runUntil(3000) { screen.yellowBands().size == 2 })
    }
}
