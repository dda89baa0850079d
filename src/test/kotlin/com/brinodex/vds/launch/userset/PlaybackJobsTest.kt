package com.brinodex.vds.launch.userset

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.findChannel
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.record.RecordSaveDialog
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.brinodex.vds.widget.DeleteWaveformDialog
import com.brinodex.vds.widget.SaveMailDialog
import com.brinodex.vds.widget.ShareWaveformDialog
import host.ServerStandIn
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertArrayEquals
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

/** Playback tab, the record dialogs and sharing, in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class PlaybackJobsTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var storage: FilesBench.Storage
    private val subscriptions = mutableListOf<ScopeCallback>()
    private val recordVM get() = ViewModelProvider(activity)[ChannelSettingsViewModel::class.java]

    @Before
    fun start() {
        activity = FilesBench.activity()
        storage = FilesBench.Storage()
        FilesBench.demo(activity)
    }

    @After
    fun stop() {
        subscriptions.forEach { it.notifyChanged() }
        recordVM.reset()
        ScopeManager.stopFlow()
        storage.clean()
    }

    private fun frame(n: Int) = ShortArray(200) { (n * 1000 + it).toShort() }

    private fun record(name: String, frames: Int = 3): File =
        File(PluginDataStore.recordDir, "$name.wav").also { f ->
            RecordFiles.write(f, (0 until frames).map { listOf(RecordFiles.Channel(frame(it)), null, null, null) })
        }

    private fun playbackTab(): PlaybackMenuView {
        val tab = PlaybackMenuView(activity, activity)
        FilesBench.show(activity, tab)
        return tab
    }

    private fun rowNames(tab: PlaybackMenuView): List<String> {
        val rv = tab.view.findViewById<RecyclerView>(R.id.rv_playback)
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 1000)
        return (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_save_record_name).text.toString()
        }
    }

    @Test
    fun playbackPushesTheFramesInOrderPausesSeeksAndEndsOnBack() {
        val file = record("Record_20240102030405")
        assertEquals(listOf("Record_20240102030405"), rowNames(playbackTab()))

        val shown = CopyOnWriteArrayList<ShortArray>()
        val current = CopyOnWriteArrayList<Int>()
        var max = -2
        // as TopViewManager.controlPlayback starts it (SwitchMenuType.Start); it stops the demo
        // generator, whose last frame may still go by
        recordVM.exportToFile(activity, file.path, activity, { current.add(it) }, { max = it })
        subscriptions += ScopeManager.scopeInstrument.openMeasurement { e ->
            e.frameWaveform.findChannel(0)?.let { f -> f.unit.adData.copy().takeIf { it.size == 200 }?.let { shown.add(it) } }
        }
        assertEquals(2, max)
        FilesBench.await("four frames") { shown.takeIf { it.size >= 4 } }
        val first = (0..2).single { arrayContentEquals(shown[0], frame(it)) }
        (0..3).forEach { assertArrayEquals(frame((first + it) % 3), shown[it]) }
        // four frames in a row wrap: after the last frame playback starts over at the first
        assertEquals(listOf(0, 1, 2, 0), current.take(4))

        // Pause (SwitchMenuType.Pause) holds one frame, Seek moves the held frame
        recordVM.syncState()
        Thread.sleep(300)
        recordVM.setCount(2)
        FilesBench.await("the frame sought") { shown.takeIf { arrayContentEquals(it.last(), frame(2)) } }
        shown.clear()
        FilesBench.await("the held frame again") { shown.takeIf { it.size >= 2 } }
        assertTrue(shown.all { arrayContentEquals(it, frame(2)) })

        // Back (SwitchMenuType.End)
        recordVM.reset()
        Thread.sleep(300)
        shown.clear()
        Thread.sleep(500)
        assertEquals(0, shown.size)
    }

    private fun arrayContentEquals(a: ShortArray, b: ShortArray) = a.contentEquals(b)

    @Test
    fun renameThenDeleteARecordFromTheList() {
        val file = record("Record_20240102030405", 1)
        val tab = playbackTab()

        // MainActivityFragments.showRecord(path, 1) for the rename icon
        val rename = RecordSaveDialog().apply { setRecordFilePath(file.path); setSaveMode(1) }
        rename.show(activity.supportFragmentManager, "MainActivity")
        FilesBench.idle()
        val nameView = rename.requireView().findViewById<TextView>(R.id.save_record_file_name)
        assertEquals("Record_20240102030405", nameView.text.toString())
        nameView.text = "engine"
        rename.requireView().findViewById<android.view.View>(R.id.save_record_save_btn).performClick()
        FilesBench.idle()
        assertEquals(activity.getString(R.string.save_toast_rechristen_succeed), FilesBench.toast())
        val renamed = File(PluginDataStore.recordDir, "engine.wav")
        assertTrue(renamed.isFile)
        assertFalse(file.exists())
        assertEquals(listOf("engine"), rowNames(tab))

        // MainActivityFragments.showFileView(paths) for the delete icon
        val delete = DeleteWaveformDialog(arrayListOf(renamed.path))
        delete.show(activity.supportFragmentManager, "MainActivity")
        FilesBench.idle()
        delete.requireView().findViewById<android.view.View>(R.id.bt_delete).performClick()
        FilesBench.idle()
        assertFalse(renamed.exists())
        assertEquals(activity.getString(R.string.save_toast_delete_succeed), FilesBench.toast())
        assertEquals(emptyList<String>(), rowNames(tab))
    }

    @Test
    fun shareByBluetoothSendsContentUrisThroughTheFileProvider() {
        val files = listOf(record("Record_20240102030405", 1), record("Record_20240102030406", 1))
        val share = ShareWaveformDialog(ArrayList(files.map { it.path }))
        share.show(activity.supportFragmentManager, "MainActivity")
        FilesBench.idle()
        share.requireView().findViewById<android.view.View>(R.id.tv_bluetooth_share).performClick()

        val intent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9527, intent.requestCode)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.intent.action)
        assertEquals("com.android.bluetooth", intent.intent.`package`)
        val uris = intent.intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("content"), uris.map { it.scheme }.distinct())
        assertEquals(listOf("com.brinodex.vds.provider"), uris.map { it.authority }.distinct())
        uris.zip(files).forEach { (uri, file) ->
            assertArrayEquals(file.readBytes(), activity.contentResolver.openInputStream(uri)!!.readBytes())
        }
    }

    /**
     * On the JVM Retrofit calls back on OkHttp's thread (on Android: the main thread), where the
     * dialog's result toast cannot be shown, so the outcome is read at the server stand-in.
     */
    @Test
    fun shareByEmailUploadsTheFileAndABadAddressIsNotShared() {
        val tmp = TemporaryFolder().apply { create() }
        val store = tmp.newFolder("store")
        val server = ServerStandIn(File("stubs/host/server"), store).start()
        System.setProperty("vds.server", server.url)
        try {
            val file = record("Record_20240102030405", 1)
            fun mail(address: String) {
                val dialog = SaveMailDialog(file.path)
                dialog.show(activity.supportFragmentManager, "MainActivity")
                FilesBench.idle()
                dialog.requireView().findViewById<TextView>(R.id.tv_mail_name).text = address
                dialog.requireView().findViewById<android.view.View>(R.id.bt_confirm).performClick()
                FilesBench.idle()
            }
            val uploads = File(store, "uploads")
            fun uploaded() = uploads.listFiles().orEmpty().size

            mail("")
            assertEquals(activity.getString(R.string.save_mail_hint), FilesBench.toast())
            assertEquals(0, uploaded())

            mail("me@example.org")
            val shared = FilesBench.await("the share call") { server.shares.singleOrNull() }
            assertEquals("me@example.org", shared["emails"])
            assertEquals("Recorded waveform file_${file.name}", shared["theme"])
            assertArrayEquals(file.readBytes(), java.net.URL(shared["file_url"]).readBytes())

            mail("not an address")
            FilesBench.await("the second upload") { uploaded().takeIf { it == 2 } }
            Thread.sleep(500)
            assertEquals(1, server.shares.size)
        } finally {
            server.stop()
            System.clearProperty("vds.server")
            tmp.delete()
        }
    }
}
