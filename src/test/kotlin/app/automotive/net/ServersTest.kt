package app.automotive.net

import android.os.Looper
import com.brinodex.vds.launch.FilesBench
import com.brinodex.vds.launch.userset.model.FileUploader
import com.brinodex.vds.launch.userset.model.FirmwareRepository
import host.ServerStandIn
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The app's server calls against the stand-in (stubs/host), pointed at by the "vds.server" setting. */
@RunWith(RobolectricTestRunner::class)
class ServersTest {
    /**
     * JUnit builds a new instance for each test, so each one gets a fresh folder and server,
     * already running before the Before method.
     */
    private val tmp = TemporaryFolder().apply { create() }
    private val server = ServerStandIn(File("stubs/host/server"), tmp.newFolder("store")).start()

    @Before
    fun point() {
        System.setProperty("vds.server", server.url)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("vds.server")
        tmp.delete()
    }

    /** Waits while the main looper runs the callbacks that Retrofit posts to it. */
    private fun <T> await(what: () -> T?): T = FilesBench.await("the server's answer", value = what)

    @Test
    fun helpIndexAndFirmwareListReachTheirCaches() {
        // Clearing the cache first makes the await below wait for this fetch instead of returning
        // an earlier result.
        FirmwareRepository.setFirmware(null)
        HelpCenter.fetchHelp()
        FirmwareRepository.fetchFirmwareList()
        // takeIf turns an empty help list into null, so await keeps waiting until the data has
        // arrived.
        val help = await { HelpCenter.getCachedResponse().takeIf { it.data.isNotEmpty() } }
        assertEquals(listOf("item_can", "item_crank", "item_injector"), help.data)
        val fw = await { FirmwareRepository.getFirmware() }
        assertEquals(0, fw.code)
        assertEquals(listOf("V1.03.005", "V1.04.002"), fw.data.map { it.fileCode })
        assertEquals("${server.url}/firmware/1/V1.04.002.zip", fw.data[1].filePath)

        var zip: ByteArray? = null
        FirmwareRepository.downloadFile(fw.data[1].filePath) { zip = it?.bytes() }
        val names = ZipInputStream(await { zip }.inputStream()).use { z ->
            generateSequence { z.nextEntry?.name }.toList().sorted()
        }
        assertEquals(listOf("release.txt", "update.bin"), names)
    }

    @Test
    fun failedFetchKeepsTheEmptyState() {
        server.stop()
        // Opening and closing a socket on port 0 yields a free local port, so both fetches go
        // where nothing listens and fail.
        System.setProperty("vds.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        FirmwareRepository.setFirmware(null)
        // Compared by identity below: a failed fetch must leave the same cached object in place.
        val before = HelpCenter.getCachedResponse()
        ShadowLog.clear()
        HelpCenter.fetchHelp()
        FirmwareRepository.fetchFirmwareList()
        // the app's start-up fetches of the placeholder hosts fail on the main looper too
        await { ShadowLog.getLogsForTag("retrofit").count { it.msg.startsWith("onFailure") && "127.0.0.1" in it.msg }.takeIf { it == 2 } }
        assertSame(before, HelpCenter.getCachedResponse())
        assertEquals(null, FirmwareRepository.getFirmware())
    }

    @Test
    fun uploadThenShareByEmail() {
        val file = tmp.newFile("Record_20240101120000.wav").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        val results = mutableListOf<Pair<Boolean, Boolean>>()
        var onMain = false
        // The flag records whether the callback ran on the main looper's thread.
        FileUploader.upload(false, "me@example.org", file.path) { ok, done -> onMain = Looper.myLooper() == Looper.getMainLooper(); results.add(ok to done) }
        await { results.firstOrNull() }
        assertEquals(true to true, results[0])
        assertTrue("the answer comes on the main thread", onMain)
        // single also checks that exactly one share was recorded.
        val share = server.shares.single()
        assertEquals("me@example.org", share["emails"])
        assertEquals("Recorded waveform file_Record_20240101120000.wav", share["theme"])
        assertTrue(URL(share["file_url"]).readBytes().contentEquals(file.readBytes()))

        FileUploader.upload(false, "not an address", file.path) { ok, done -> results.add(ok to done) }
        await { results.getOrNull(1) }
        assertEquals(false to true, results[1])
        assertEquals(1, server.shares.size)
    }

    @Test
    fun uploadRefusedByTheServerEndsTheWait() {
        // The extra path segment sends the upload to an address the server refuses.
        System.setProperty("vds.server", server.url + "/missing")
        val file = tmp.newFile("a.wav").apply { writeText("x") }
        var result: Pair<Boolean, Boolean>? = null
        FileUploader.upload(true, "me@example.org", file.path) { ok, done -> result = ok to done }
        assertEquals(false to true, await { result })
        assertTrue(server.shares.isEmpty())
    }

    @Test
    fun onlineReferencesComeInTheAppsWavFormat() {
        val page = URL(serverUrl("https://scope.example/static/osc/online.html?lanid=1001&size=3&version=v2")).readText()
        // Takes the link that the page passes to scopebox.ref for the Sine_1kHz reference.
        val url = Regex("scopebox.ref\\('Sine_1kHz','([^']+)'\\)").find(page)!!.groupValues[1]
        val b = ByteBuffer.wrap(URL(url).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        val head = ByteArray(12).also { b.get(it) }
        assertTrue(head.contentEquals(byteArrayOf(0x11, 0x04, 0x18, 0x20, 0x02, 0, 0, 0, 0x01, 0, 0, 0)))
        // After the fixed 12-byte header, a little-endian int gives the length of the JSON text
        // that follows.
        val json = String(ByteArray(b.int).also { b.get(it) })
        assertTrue(json, json.contains("\"typeCode\":0"))
        // 20000 bytes remain, 10000 two-byte samples; the absolute getShort reads at sample 0 and
        // at sample 250 without moving the position.
        assertEquals(10000 * 2, b.remaining())
        assertEquals(0, b.getShort(b.position()).toInt())
        assertEquals(12800, b.getShort(b.position() + 2 * 250).toInt())
    }
}
