package com.brinodex.vds.instr

import app.scope.createController
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.plugin.display.DisplayHorRef
import com.brinodex.vds.launch.scope.ScopeManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The app's singletons keep the files folder of the first test that starts it: the test through the
// app's own host runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class PluginHostTest {
    private val filesDir: File = RuntimeEnvironment.getApplication().filesDir

    // Built as ScopeManager builds it.
    private fun start() = PluginHost(filesDir, createController(ScopeOption.defaultOption) { EMPTY })

    @Test
    fun pluginsAttachAndTheirSettingsComeBackAtTheNextStart() {
        // the host VdsApp's start built
        val host = ScopeManager.vdsInstrument
        val ids = host.pluginManager.plugins.keys
        assertEquals(13, ids.size)

        host.pluginManager.displayPlugin.preference.apply {
            brightness = 40
            displayHorRef = DisplayHorRef.values().last()
        }
        host.disconnect()
        // Every attached plugin has registered its settings with the store.
        ids.forEach { assertTrue(it, File(filesDir, "plugins/$it.json").isFile) }
        assertTrue(File(filesDir, "plugins/DisplayPlugin.json").readText().contains("\"brightness\":40"))

        val next = start().pluginManager.displayPlugin.preference
        assertEquals(40, next.brightness)
        assertEquals(DisplayHorRef.values().last(), next.displayHorRef)
    }

    @Test
    fun setterWritesItsPluginFileAtOnce() {
        val host = start()
        host.pluginManager.referencePlugin.setEnabled(true)
        assertTrue(File(filesDir, "plugins/ReferencePlugin.json").readText().contains("\"switch\":true"))
        assertTrue(start().pluginManager.referencePlugin.isEnabled())
    }
}
