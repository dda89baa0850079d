/*
 * Drives the app under Robolectric through ScopeScreen on a 1920x1080 landscape screen in Demo
 * mode. The automotive sensor group is opened and its OK applies the alt_crank_hall preset to the
 * instrument ScopeManager holds. Its hint is read under two locales, and its help button is
 * checked against a local ServerStandIn reached through the vds.server system property. stop()
 * puts back the default locale and closes the screen after every test.
 */
package com.brinodex.vds.launch.automotive

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.automotive.net.HelpCenter
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.dialog
import com.brinodex.vds.launch.help.HelpDialog
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.automotiveGroup
import com.brinodex.vds.launch.view
import host.ServerStandIn
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Top tab "automotive": presets from the shipped config, their hint texts, and help; from the start in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class AutomotiveJobsTest {
    private val locale = Locale.getDefault()
    private val screen = ScopeScreen()
    /**
     * A getter, so each use reads the instrument ScopeManager holds at that moment rather than one
     * taken when the test was built.
     */
    private val scope get() = ScopeManager.scopeInstrument

    @After
    fun stop() {
        Locale.setDefault(locale)
        screen.close()
    }

    /** Automotive > sensor group (tab 1): crankshaft sensor, Hall. */
    private fun sensors() = screen.automotiveGroup(1)

    @Test
    fun okAppliesTheAlternativeToTheInstrument() {
        // CH2 on, CH1 inverted and a Pulse trigger are set first, so the asserts below show that
        // OK overwrites them: only CH1 stays enabled, uninverted, with an Edge trigger.
        val ch1 = scope.channelList[0]
        scope.channelList[1].setEnabled(true)
        ch1.setInverted(true)
        scope.trigger.type = ScopeTriggerType.Pulse
        sensors()
        screen.tap(R.id.auto_motive_ok)

        val alt = AutomotiveConfigs.config.all_alternatives.getValue("alt_crank_hall")
        // The preset's timeScale lands in timebase.channelCount, and its triggerLevel in the first
        // threshold's index.
        assertEquals(alt.commonConfig.timeScale, scope.timebase.channelCount)
        assertEquals(listOf(true, false, false, false), scope.channelList.items.map { it.isProbeEnabled })
        assertEquals(alt.channelConfigs[0].voltScale, ch1.range)
        assertFalse(ch1.isInverted)
        assertEquals(ScopeTriggerType.Edge, scope.trigger.type)
        assertEquals(alt.triggerConfig.triggerLevel, scope.trigger.thresholds[0].index)
        // Of the measurement plugin's items, the channel ones reduce to channel 0 with Frequency,
        // the measureItemChannelList entry that AutomotiveFilesTest checks for alt_crank_hall.
        val channelItems = ScopeManager.vdsInstrument.pluginManager.measurePlugin.getMeasureItems().filterIsInstance<MeasureItemChannel>()
        assertEquals(listOf(0 to "Frequency"), channelItems.map { it.channel to it.enumName })
    }

    @Test
    fun hintTextComesFromTheLocaleFileOrTheFallback() {
        Locale.setDefault(Locale.GERMANY)
        sensors()
        assertEquals("CH1 an die Signalleitung des Hallsensors anschließen und den Motor durchdrehen.", screen.view<TextView>(R.id.auto_motive_hint_base).text.toString())
        Locale.setDefault(Locale.FRANCE)
        // The taps leave tab 1 and come back to it so that the hint is set again under the French
        // locale; with no French file, the English fallback text shows.
        screen.tapRow(R.id.main_menu_tab_recyclerView, 0)
        screen.tapRow(R.id.main_menu_tab_recyclerView, 1)
        assertEquals("Connect CH1 to the signal wire of the Hall sensor and crank the engine.", screen.view<TextView>(R.id.auto_motive_hint_base).text.toString())
    }

    @Test
    fun helpShowsForListedItemsAndOpensTheirPage() {
        // Made by hand rather than as a rule, so create() here and delete() in the finally block
        // bracket its life.
        val tmp = TemporaryFolder().apply { create() }
        val server = ServerStandIn(File("stubs/host/server"), tmp.newFolder("store")).start()
        System.setProperty("vds.server", server.url)
        try {
            HelpCenter.fetchHelp()
            // await blocks until the cached response has non-empty data, so the visibility check
            // below sees the loaded index.
            FilesBench.await("the help index") { HelpCenter.getCachedResponse().data.takeIf { it.isNotEmpty() } }
            Locale.setDefault(Locale.GERMANY)
            sensors()
            val help = screen.view<View>(R.id.auto_motive_help)
            assertEquals(View.VISIBLE, help.visibility) // item_crank is in the index
            screen.tap(R.id.auto_motive_help)
            val web = screen.dialog<HelpDialog>().findViewById<WebView>(R.id.dialog_help_web)
            // The item's id is appended as the id parameter of the help page URL; the top bar's
            // URL below is the same without it.
            assertEquals("${server.url}/static/osc/help_v2.html?lanid=1&size=3&id=item_crank", shadowOf(web).lastLoadedUrl)
            screen.tapRow(R.id.auto_motive_item_rv, 1)
            assertEquals(View.GONE, help.visibility) // item_lambda is not
            // the top bar's help tab opens the help page without an item
            screen.tap(R.id.top_tab_help)
            assertEquals("${server.url}/static/osc/help_v2.html?lanid=1&size=3", shadowOf(screen.dialog<HelpDialog>().findViewById<WebView>(R.id.dialog_help_web)).lastLoadedUrl)
        } finally {
            server.stop()
            System.clearProperty("vds.server")
            tmp.delete()
        }
    }
}
