/*
 * Checks two refusals with the screen in its default Demo mode. Both save buttons on the Save tab
 * show the demo-mode message and write no file. A reference file made of 64 bytes of 0x55, picked
 * from the reference list for R1, leaves the slot unbound and its switch off.
 */
package com.brinodex.vds.launch.save

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.reference2.ReferenceManager
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.pickReference
import com.brinodex.vds.launch.view
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Save tab in Demo mode refuses to save; a damaged reference file is refused. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class SaveRulesTest {
    private val screen = ScopeScreen()
    private val storage = FilesBench.Storage()

    @After
    fun stop() {
        screen.close()
        storage.clean()
    }

    @Test
    fun demoModeRefusesToSave() {
        screen.menuTab(1)
        screen.tap(R.id.save_file_save)
        // The toast is read right after the tap, with no waiting loop.
        assertEquals(screen.activity.getString(R.string.msgDemoModeSaveFail), FilesBench.toast())
        screen.tap(R.id.save_ref_2)
        assertEquals(screen.activity.getString(R.string.msgDemoModeSaveFail), FilesBench.toast())
        // Neither the file save nor the save to slot 2 added any file.
        assertEquals(emptyList<File>(), storage.added())
    }

    @Test
    fun aDamagedFileFromTheReferenceListIsRefused() {
        // The parent directories are created first, since the reference wave directory may not
        // exist in fresh test storage.
        val bad = File(PluginDataStore.refWaveDir, "damaged.wav").apply { parentFile.mkdirs(); writeBytes(ByteArray(64) { 0x55 }) }
        screen.pickReference(0, "damaged")
        assertNull(ReferenceManager.getInstance().getIndexInfo(0))
        assertFalse(screen.view<View>(R.id.ref_menu_r1).findViewById<SwitchCompat>(R.id.ref_channel_switch).isChecked)
        // The file is deleted here, since it was written directly rather than through a save.
        bad.delete()
    }
}
