/*
 * Exercises recording, the Playback tab (menu tab 5) and sharing, with records written by
 * RecordFiles into PluginDataStore.recordDir. Records written by the tests hold frame(n) on
 * channel 0, so a subscription opened through openMeasurement can tell which record frame is on
 * screen by comparing samples. Each subscription is kept in subscriptions and gets notifyChanged
 * in stop before the screen closes, and storage is cleaned last. The shared steps are record,
 * which writes a file; row, which finds its list entry by name; and select, which ticks rows and
 * taps a toolbar icon.
 */
package com.brinodex.vds.launch.userset

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.findChannel
import com.brinodex.vds.instr.PluginDataStore
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.dialog
import com.brinodex.vds.launch.menuTab
import com.brinodex.vds.launch.record.RecordSaveDialog
import com.brinodex.vds.launch.row
import com.brinodex.vds.launch.rows
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.view
import com.brinodex.vds.widget.AwaitDialog
import com.brinodex.vds.widget.DeleteWaveformDialog
import com.brinodex.vds.widget.SaveMailDialog
import com.brinodex.vds.widget.SaveWaveformDialog
import com.brinodex.vds.widget.ShareWaveformDialog
import host.ServerStandIn
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Recording, the Playback tab and sharing, from the start in Demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class PlaybackJobsTest {
    /**
     * A new screen is created for each test, since JUnit makes a new instance per test.
     */
    private val screen = ScopeScreen()
    private val storage = FilesBench.Storage()
    private val subscriptions = mutableListOf<ScopeCallback>()

    @After
    fun stop() {
        subscriptions.forEach { it.notifyChanged() }
        screen.close()
        storage.clean()
    }

    /**
     * Frame n holds 200 samples starting at n * 1000 and rising by one; for example, frame 2 runs
     * from 2000 to 2199. Every frame is therefore distinct and recognisable from its samples.
     */
    private fun frame(n: Int) = ShortArray(200) { (n * 1000 + it).toShort() }

    /**
     * Writes frames 0 until frames, each with frame(i) on channel 0 and the other three channels
     * recorded as off.
     */
    private fun record(name: String, frames: Int = 3): File =
        File(PluginDataStore.recordDir, "$name.wav").also { f ->
            RecordFiles.write(f, (0 until frames).map { listOf(RecordFiles.Channel(frame(it)), null, null, null) })
        }

    /**
     * Finds the Playback list row whose name text equals name.
     */
    private fun row(name: String) = screen.row(R.id.rv_playback, R.id.item_save_record_name, name)

    /** Playback tab, [names] checked, then the icon [action]. */
    private fun select(action: Int, vararg names: String) {
        screen.menuTab(5)
        // Checkboxes are clicked before the action, because the icon acts on the checked rows.
        names.forEach { row(it).findViewById<View>(R.id.item_cb_select).performClick() }
        screen.tap(action)
    }

    @Test
    fun recordFewFramesStopAndNameIt() {
        screen.tap(R.id.btn_quick_save)
        screen.dialog<SaveWaveformDialog>().findViewById<View>(R.id.bt_save_recorded_waveform).performClick()
        // The first tap on the view starts recording. The second tap, after run(1500), stops it
        // and opens RecordSaveDialog for the name.
        screen.tap(R.id.ll_view)
        screen.run(1500)
        screen.tap(R.id.ll_view)
        val name = screen.dialog<RecordSaveDialog>().findViewById<TextView>(R.id.save_record_file_name)
        name.text = "drive"
        screen.dialog<RecordSaveDialog>().findViewById<View>(R.id.save_record_save_btn).performClick()
        screen.run(200)
        assertEquals(screen.activity.getString(R.string.save_toast_record_succeed), FilesBench.toast())
        // Reads the header back the way RecordFiles writes it. The frame count must exceed 3 for a
        // recording of that length.
        RandomAccessFile(File(PluginDataStore.recordDir, "drive.wav"), "r").use {
            assertEquals("LAUNCH", it.readUTF())
            assertTrue(it.readInt() > 3)
        }
    }

    @Test
    fun playbackShowsTheFramesInOrderPausesSeeksAndEndsOnBack() {
        record("Record_20240102030405")
        screen.menuTab(5)
        // the record frame shown, -1 for a frame of the demo generator
        val shown = CopyOnWriteArrayList<Int>()
        // Adds the index 0 to 2 of the record frame that channel 0 shows, or -1 when it matches
        // none.
        subscriptions += ScopeManager.scopeInstrument.openMeasurement { e ->
            e.frameWaveform.findChannel(0)?.let { f -> shown.add((0..2).indexOfFirst { f.unit.adData.copy().contentEquals(frame(it)) }) }
        }
        row("Record_20240102030405").findViewById<View>(R.id.item_save_record_btn).performClick()
        // Demo frames that arrive before playback starts are filtered out.
        FilesBench.await("four record frames") { shown.filter { it >= 0 }.takeIf { it.size >= 4 } }
        val played = shown.filter { it >= 0 }
        (0..3).forEach { assertEquals((played[0] + it) % 3, played[it]) }
        assertEquals(View.VISIBLE, screen.view<View>(R.id.cl_playback).visibility)

        // pause, then drag the progress bar to frame 2
        screen.tap(R.id.iv_play)
        val bar = screen.view<SeekBar>(R.id.sb_progress)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        // Progress is first set to a value other than 2, so the second assignment is a real change
        // and reports progress 2 between the touch callbacks.
        bar.progress = if (bar.progress == 2) 1 else 2
        bar.progress = 2
        drag.onStopTrackingTouch(bar)
        FilesBench.await("the frame sought") { shown.takeIf { it.last() == 2 } }
        shown.clear()
        // While paused, the sought frame keeps being shown, so the cleared list fills only with 2.
        FilesBench.await("the held frame again") { shown.takeIf { it.size >= 2 } }
        assertEquals(listOf(2), shown.distinct())

        // The activity consumes back while playing and hides the playback panel.
        assertTrue(screen.activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, screen.view<View>(R.id.cl_playback).visibility)
        // run(300) lets frames already in flight land before the list is cleared, so the later 500
        // only see demo frames.
        screen.run(300)
        shown.clear()
        screen.run(500)
        assertTrue(shown.isNotEmpty())
        assertEquals(listOf(-1), shown.distinct()) // the demo generator again
    }

    @Test
    fun aRecordImportedThroughTheFileChooserIsPlayed() {
        val file = File(screen.activity.cacheDir, "import.wav")
        RecordFiles.write(file, listOf(listOf(RecordFiles.Channel(frame(1)), null, null, null)))
        val shown = CopyOnWriteArrayList<Boolean>()
        subscriptions += ScopeManager.scopeInstrument.openMeasurement { e ->
            e.frameWaveform.findChannel(0)?.let { shown.add(it.unit.adData.copy().contentEquals(frame(1))) }
        }
        screen.menuTab(5)
        // a file too short for the record's header is refused with a message
        screen.tap(R.id.iv_file)
        // One byte is shorter than a record's header.
        val short = File(screen.activity.cacheDir, "short.wav").apply { writeBytes(byteArrayOf(1)) }
        // Delivers the chooser's result by hand with the file's Uri, as the system picker would.
        shadowOf(screen.activity).receiveResult(shadowOf(screen.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(short)))
        assertEquals(screen.activity.getString(R.string.save_select_right_file), FilesBench.toast())
        screen.tap(R.id.iv_file)
        val chooser = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(1, chooser.requestCode)
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The import succeeded once the single frame written at 435 appears on channel 0.
        FilesBench.await("the imported frame") { shown.takeIf { true in it } }
        assertEquals(View.VISIBLE, screen.view<View>(R.id.cl_playback).visibility)
    }

    @Test
    fun renameThenDeleteARecordFromTheList() {
        val file = record("Record_20240102030405", 1)
        // Rename acts on the one checked row and opens RecordSaveDialog for the new name.
        select(R.id.iv_rechristen, "Record_20240102030405")
        val rename = screen.dialog<RecordSaveDialog>()
        rename.findViewById<TextView>(R.id.save_record_file_name).text = "engine"
        rename.findViewById<View>(R.id.save_record_save_btn).performClick()
        screen.run(200)
        assertEquals(screen.activity.getString(R.string.save_toast_rechristen_succeed), FilesBench.toast())
        val renamed = File(PluginDataStore.recordDir, "engine.wav")
        assertTrue(renamed.isFile)
        // The rename moves the file rather than copying it.
        assertFalse(file.exists())

        select(R.id.iv_delete, "engine")
        screen.dialog<DeleteWaveformDialog>().findViewById<View>(R.id.bt_delete).performClick()
        screen.run(200)
        assertFalse(renamed.exists())
        assertEquals(screen.activity.getString(R.string.save_toast_delete_succeed), FilesBench.toast())
        // The list is refreshed after the delete, so no row shows the name anymore.
        assertFalse(screen.rows(R.id.rv_playback).any { it.findViewById<TextView>(R.id.item_save_record_name).text == "engine" })
    }

    @Test
    fun theFileDialogsOpenWhenTheScreenIsRestoredAreClosed() {
        record("Record_20240102030405", 1)
        // The delete dialog opened here is left open while select ticks the row again and opens
        // the share dialog.
        select(R.id.iv_delete, "Record_20240102030405")
        select(R.id.iv_share, "Record_20240102030405")
        screen.dialog<ShareWaveformDialog>().findViewById<View>(R.id.tv_launch_share).performClick()
        screen.run(200)
        screen.dialog<SaveMailDialog>()
        // Recreates the activity while all three dialogs are open. None of them may come back
        // after the restore.
        val restored = screen.restored()
        screen.run(200)
        assertTrue(restored.supportFragmentManager.fragments.none { it is DeleteWaveformDialog || it is ShareWaveformDialog || it is SaveMailDialog })
    }

    @Test
    fun shareByBluetoothSendsContentUrisThroughTheFileProvider() {
        val files = listOf(record("Record_20240102030405", 1), record("Record_20240102030406", 1))
        select(R.id.iv_share, "Record_20240102030405", "Record_20240102030406")
        screen.dialog<ShareWaveformDialog>().findViewById<View>(R.id.tv_bluetooth_share).performClick()

        // Bluetooth share starts an ACTION_SEND_MULTIPLE intent for result, aimed at the Bluetooth
        // package.
        val intent = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(9527, intent.requestCode)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.intent.action)
        assertEquals("com.android.bluetooth", intent.intent.`package`)
        val uris = intent.intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Every file goes out as a content Uri of the app's provider, never as a file Uri.
        assertEquals(listOf("com.brinodex.vds.provider"), uris.map { it.authority }.distinct())
        // Uris come in selection order, and each one reads back exactly the bytes of its file.
        uris.zip(files).forEach { (uri, file) ->
            assertArrayEquals(file.readBytes(), screen.activity.contentResolver.openInputStream(uri)!!.readBytes())
        }
    }

    @Test
    fun shareByEmailUploadsTheFileAndAnEmptyAddressIsRefused() {
        val tmp = TemporaryFolder().apply { create() }
        // Mail sharing uploads through the server, so the server is started and its url set in
        // vds.server for this test only.
        val server = ServerStandIn(File("stubs/host/server"), tmp.newFolder("store")).start()
        System.setProperty("vds.server", server.url)
        try {
            val file = record("Record_20240102030405", 1)
            select(R.id.iv_share, "Record_20240102030405")
            screen.dialog<ShareWaveformDialog>().findViewById<View>(R.id.tv_launch_share).performClick()
            screen.run(200)
            val dialog = screen.dialog<SaveMailDialog>()
            fun mail(address: String) {
                dialog.findViewById<TextView>(R.id.tv_mail_name).text = address
                dialog.findViewById<View>(R.id.bt_confirm).performClick()
                screen.run(200)
            }
            // An empty address is refused with the hint toast before any call reaches the server.
            mail("")
            assertEquals(screen.activity.getString(R.string.save_mail_hint), FilesBench.toast())

            mail("me@example.org")
            // singleOrNull stays null with no share call and also with more than one, so the wait
            // ends only on exactly one.
            val shared = FilesBench.await("the share call") { server.shares.singleOrNull() }
            assertEquals("me@example.org", shared["emails"])
            // The url the server recorded must serve the uploaded file's exact bytes.
            assertArrayEquals(file.readBytes(), java.net.URL(shared["file_url"]).readBytes())
            // the answer comes on the main thread: the result toast, the await and mail dialogs closed
            FilesBench.await("the result toast") { FilesBench.toast().takeIf { it == screen.activity.getString(R.string.save_mail_succeed) } }
            FilesBench.await("the dialogs closed") { screen.activity.supportFragmentManager.fragments.none { it is AwaitDialog || it is SaveMailDialog }.takeIf { it } }
        } finally {
            // Stops the server, clears the property and deletes the folder even when an assertion
            // fails, so later tests see no server.
            server.stop()
            System.clearProperty("vds.server")
            tmp.delete()
        }
    }
}
