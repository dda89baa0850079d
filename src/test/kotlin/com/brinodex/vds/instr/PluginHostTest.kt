package com.brinodex.vds.instr

import app.scope.createController
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.plugin.display.DisplayHorRef
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginHostTest {
    private val filesDir: File = RuntimeEnvironment.getApplication().filesDir

    // Built as ScopeManager builds it.
    private fun start() = PluginHost(filesDir, createController(ScopeOption.defaultOption) { EMPTY })

    @Test
    fun pluginsAttachAndTheirSettingsComeBackAtTheNextStart() {
        val host = start()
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
    fun aSetterWritesItsPluginFileAtOnce() {
        val host = start()
        host.pluginManager.referencePlugin.setEnabled(true)
        assertTrue(File(filesDir, "plugins/ReferencePlugin.json").readText().contains("\"switch\":true"))
        assertTrue(start().pluginManager.referencePlugin.isEnabled())
    }
}
