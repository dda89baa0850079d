package com.brinodex.vds.launch.display

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.chart.ChangeListener
import app.display.DisplayAction
import app.display2.DisplaySettings
import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.plugin.display.DisplayMode
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.scope.ScopeManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Menu > Display: the settings reach DisplaySettings, its subscribers and the DisplayPlugin. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class DisplayJobsTest {
    private lateinit var activity: AppCompatActivity
    private val settings get() = DisplaySettings.instance
    private val preference get() = ScopeManager.vdsInstrument.pluginManager.displayPlugin.preference
    private val actions = mutableListOf<DisplayAction>()
    private val listener = ChangeListener<DisplayAction> { actions.add(it) }

    @Before
    fun start() {
        activity = FilesBench.activity()
        FilesBench.demo(activity)
        ScopeManager.vdsInstrument.pluginManager.displayPlugin.release()
        settings.subscribe(listener)
    }

    @After
    fun stop() {
        settings.unsubscribe(listener)
        ScopeManager.stopFlow()
    }

    @Test
    fun commonTabSetsTheHorizontalReferenceAndAClampedBrightness() {
        val tab = DisplayView(activity, activity)
        FilesBench.show(activity, tab)
        tab.view.findViewById<View>(R.id.main_menu_display_common_horRef_trigPos).performClick()
        assertEquals(DisplayHorRef.TrigPos, preference.displayHorRef)
        assertEquals(DisplayHorRef.TrigPos, (actions.last() as DisplayAction.SetHorRef).displayHorRef)

        val brightness = tab.view.findViewById<SeekBar>(R.id.main_menu_display_common_brightness)
        brightness.progress = 4
        assertEquals(10, brightness.progress)
        assertEquals(10, preference.brightness)
        assertEquals("10%", tab.view.findViewById<TextView>(R.id.main_menu_display_common_brightnessPercent).text)
        brightness.progress = 55
        assertEquals(55, (actions.last() as DisplayAction.SetBrightness).intensity)
    }

    @Test
    fun graticuleTabSetsTheGridModeAndItsIntensity() {
        val tab = DisplayView(activity, activity)
        FilesBench.show(activity, tab)
        val types = tab.view.findViewById<RecyclerView>(R.id.display_type_rv).apply { measure(0, 0); layout(0, 0, 1000, 200) }
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        tab.view.findViewById<View>(R.id.main_menu_display_graticule_mode_Grid).performClick()
        tab.view.findViewById<SeekBar>(R.id.main_menu_display_graticule_intensity).progress = 30
        assertEquals(DisplayMode.Grid, preference.displayMode)
        assertEquals(30, preference.intensity)
        assertEquals(DisplayMode.Grid, actions.filterIsInstance<DisplayAction.SetMode>().last().model)
        assertEquals(30, actions.filterIsInstance<DisplayAction.SetIntensity>().last().intensity)
        // the plugin keeps them in its saved settings
        val saved = ScopeManager.vdsInstrument.pluginManager.displayPlugin.serializeConfig()
        assertEquals(DisplayMode.Grid, app.display.DisplayPreference.fromJson(saved).displayMode)
    }
}
