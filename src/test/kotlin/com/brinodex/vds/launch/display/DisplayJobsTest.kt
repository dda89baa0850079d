/*
 * Opens Menu > Display on the Demo screen, sets its controls as a user would and checks the
 * display plugin's preference. It then counts grey pixels in the drawn frame to see the graticule
 * change. preference is a getter, so it reads the plugin that is current at each use.
 */
package com.brinodex.vds.launch.display

import android.graphics.Color
import android.widget.SeekBar
import android.widget.TextView
import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Menu > Display, from the start in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class DisplayJobsTest {
    private val screen = ScopeScreen()
    private val preference get() = ScopeManager.vdsInstrument.pluginManager.displayPlugin.preference

    @After
    fun stop() = screen.close()

    @Test
    fun commonTabSetsTheHorizontalReferenceAndAClampedBrightness() {
        // Tab 2 is the Display page, whose common tab holds these controls.
        screen.menuTab(2)
        screen.tap(R.id.main_menu_display_common_horRef_trigPos)
        assertEquals(DisplayHorRef.TrigPos, preference.displayHorRef)
        val brightness = screen.view<SeekBar>(R.id.main_menu_display_common_brightness)
        // A progress of 4 reads back as 10: the bar keeps brightness at 10 or above, and both the
        // preference and the percent label take the raised value.
        brightness.progress = 4
        assertEquals(10, brightness.progress)
        assertEquals(10, preference.brightness)
        assertEquals("10%", screen.view<TextView>(R.id.main_menu_display_common_brightnessPercent).text)
    }

    /** Bright grey pixels of the surface: the graticule's lines and dots. */
    private fun gridPixels(): Int {
        val f = screen.frame()
        // Only every second row and column is sampled, a quarter of the pixels; a pixel counts
        // when its red, green and blue are equal and at least 90.
        return (0 until f.height step 2).sumOf { y ->
            (0 until f.width step 2).count { x -> f.getPixel(x, y).let { Color.red(it) == Color.blue(it) && Color.green(it) == Color.blue(it) && Color.red(it) >= 90 } }
        }
    }

    @Test
    fun graticuleGridAndIntensity30AreDrawn() {
        val before = gridPixels()
        screen.menuTab(2)
        screen.tapRow(R.id.display_type_rv, 1)
        screen.tap(R.id.main_menu_display_graticule_mode_Grid)
        screen.view<SeekBar>(R.id.main_menu_display_graticule_intensity).progress = 30
        assertEquals(DisplayMode.Grid, preference.displayMode)
        assertEquals(30, preference.intensity)
        // Gives the surface 400 ms to redraw with the new mode and intensity before the pixels are
        // counted.
        screen.run(400)
        // the full graticule at 100 % draws hundreds of bright pixels, the dimmed grid next to none
        assertTrue(before > 300)
        // For example, with 400 grid pixels counted before, fewer than 40 may remain.
        assertTrue(gridPixels() < before / 10)
    }
}
