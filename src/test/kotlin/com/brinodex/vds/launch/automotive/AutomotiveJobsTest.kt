package com.brinodex.vds.launch.automotive

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.automotive.net.HelpCenter
import app.automotive.net.serverUrl
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.help.HelpDialog
import com.brinodex.vds.launch.scope.ScopeManager
import host.ServerStandIn
import java.io.File
import java.net.URL
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Top tab "automotive": presets from the shipped config, their hint texts, and help. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class AutomotiveJobsTest {
    private lateinit var activity: AppCompatActivity
    private val locale = Locale.getDefault()
    private val assets = File("src/main/assets/automotive")
    private val scope get() = ScopeManager.scopeInstrument

    @Before
    fun start() {
        // as VdsApp configures them (it copies these assets to the external files dir first)
        AutomotiveConfigs.configure(File(assets, AutomotiveFileNames.configFileName), File(assets, "langs"), File(assets, "images"))
        activity = FilesBench.activity()
        FilesBench.demo(activity)
    }

    @After
    fun stop() {
        Locale.setDefault(locale)
        ScopeManager.stopFlow()
    }

    private fun rows(view: View, id: Int) = view.findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1600, 400) }

    private fun click(view: View, list: Int, position: Int) =
        rows(view, list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /** Sensor group (tab 1) > crankshaft sensor > Hall, as AutoMotiveView shows it from TopViewManager. */
    @Test
    fun okAppliesTheAlternativeToTheInstrument() {
        val ch1 = scope.channelList[0]
        scope.channelList[1].setEnabled(true)
        ch1.setInverted(true)
        ch1.setOffset(3)
        scope.timebase.setDivisions(20)
        scope.trigger.type = ScopeTriggerType.Pulse

        val view = AutoMotiveView(activity, activity, HelpCenter.getCachedResponse())
        FilesBench.show(activity, view)
        click(view.view, R.id.main_menu_tab_recyclerView, 1)
        view.view.findViewById<View>(R.id.auto_motive_ok).performClick()

        val alt = AutomotiveConfigs.config.all_alternatives.getValue("alt_crank_hall")
        assertEquals(alt.commonConfig.timeScale, scope.timebase.channelCount)
        assertEquals(listOf(true, false, false, false), scope.channelList.items.map { it.isProbeEnabled })
        assertEquals(alt.channelConfigs[0].voltScale, ch1.range)
        assertFalse(ch1.isInverted)
        assertEquals(ScopeTriggerType.Edge, scope.trigger.type)
        assertEquals(0, scope.trigger.selectedChannel)
        assertEquals(alt.triggerConfig.triggerLevel, scope.trigger.thresholds[0].index)
        val channelItems = ScopeManager.vdsInstrument.pluginManager.measurePlugin.getMeasureItems().filterIsInstance<MeasureItemChannel>()
        assertEquals(listOf(0 to "Frequency"), channelItems.map { it.channel to it.enumName })
    }

    @Test
    fun hintTextComesFromTheLocaleFileOrTheFallback() {
        fun hint(): String {
            val view = AutoMotiveView2(activity, activity, 1, emptyList())
            FilesBench.show(activity, view)
            return view.view.findViewById<TextView>(R.id.auto_motive_hint_base).text.toString()
        }
        Locale.setDefault(Locale.GERMANY)
        assertEquals("CH1 an die Signalleitung des Hallsensors anschließen und den Motor durchdrehen.", hint())
        Locale.setDefault(Locale.FRANCE)
        assertEquals("Connect CH1 to the signal wire of the Hall sensor and crank the engine.", hint())
    }

    @Test
    fun helpShowsForListedItemsAndOpensTheirPage() {
        val tmp = TemporaryFolder().apply { create() }
        val server = ServerStandIn(File("stubs/host/server"), tmp.newFolder("store")).start()
        System.setProperty("vds.server", server.url)
        try {
            HelpCenter.fetchHelp()
            val listed = FilesBench.await("the help index") { HelpCenter.getCachedResponse().data.takeIf { it.isNotEmpty() } }
            val view = AutoMotiveView2(activity, activity, 1, listed)
            FilesBench.show(activity, view)
            val help = view.view.findViewById<View>(R.id.auto_motive_help)
            assertEquals(View.VISIBLE, help.visibility) // item_crank is in the index
            click(view.view, R.id.auto_motive_item_rv, 1)
            assertEquals(View.GONE, help.visibility) // item_lambda is not

            // the URL the Help button builds, shown as MainActivityFragments.showHelp does
            Locale.setDefault(Locale.GERMANY)
            val url = serverUrl("http://help.example/static/osc/help_v2.html?lanid=${HelpCenter.getLanguageId()}&size=3&id=item_crank")
            val dialog = HelpDialog().apply { setHelpUrl(url) }
            dialog.showAt(0, 0, activity.supportFragmentManager, "MainActivity")
            FilesBench.idle()
            val web = dialog.requireView().findViewById<WebView>(R.id.dialog_help_web)
            assertEquals("${server.url}/static/osc/help_v2.html?lanid=1&size=3&id=item_crank", shadowOf(web).lastLoadedUrl)
            assertTrue(URL(url).readText() == File("stubs/host/server/help/item_crank.html").readText())
        } finally {
            server.stop()
            System.clearProperty("vds.server")
            tmp.delete()
        }
    }
}
