package com.brinodex.vds.launch.save

import android.view.View
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.menuTab
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Save tab in Demo mode refuses to save. */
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
        assertEquals(screen.activity.getString(R.string.msgDemoModeSaveFail), FilesBench.toast())
        screen.tap(R.id.save_ref_2)
        assertEquals(screen.activity.getString(R.string.msgDemoModeSaveFail), FilesBench.toast())
        assertEquals(emptyList<File>(), storage.added())
    }
}
