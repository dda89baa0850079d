/*
 * Checks the USB layer against a ScopeStandIn attached under ScopeUsbConnectionShadow. It covers
 * waveform packets parsed by WaveformPackageParser and decoded by PackageDecoder, and replies read
 * through the Storage that UsbTransaction.connect hands back. It also covers the permission
 * broadcast as USBReceiver and UsbPermissionScanner handle it. Tests that talk to the device go
 * through open, which records the attached device in the device field so the @After hook detaches
 * it even when an assertion fails. The packet test only parses bytes the ScopeStandIn builds and
 * attaches nothing.
 */
package com.brinodex.vds.launch.usb

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import org.robolectric.RuntimeEnvironment
import app.either.Left
import app.either.Right
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.host.ScopeUsbConnectionShadow
import com.brinodex.vds.waveform.IWaveformPackage
import com.brinodex.vds.waveform.WaveformPackageImpl
import com.brinodex.vds.waveform.WaveformPackageParser
import packet.PackageDecoder
import s2.Storage
import waveform.ScopeConfig
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules the USB jobs rest on: device detection, packet layout and reply framing. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScopeUsbConnectionShadow::class])
class UsbProtocolRulesTest {
    /**
     * Robolectric's application, used for the UsbManager system service and for registering and
     * sending broadcasts.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The device attached by the current test, or null if none was. The scanner test replaces it
     * with a second device after detaching the first.
     */
    private var device: ScopeStandIn? = null

    /**
     * Runs after every test. The safe call matters because the packet test leaves device null.
     */
    @After
    fun detach() {
        device?.detach()
    }

    /**
     * Returns the Storage passed to connect's success callback. storage is read right after
     * connect returns, so the test relies on the callback having run by then. A failure becomes an
     * AssertionError carrying the error's name.
     */
    private fun open(): Storage {
        val d = ScopeStandIn().also { it.attach(); device = it }
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        var storage: Storage? = null
        UsbTransaction(UsbDeviceHolder(d.device), manager).connect({ storage = it }, { throw AssertionError(it.name) })
        return storage!!
    }

    @Test
    fun packetHeaderAndSamplesFollowTheDeviceLayout() {
        // runtimeStatus 2 is what the parser reports as RuntimeStatus.Stop, as asserted below.
        // 1000 samples give the main screen range 0 to 999.
        val d = ScopeStandIn().apply { runtimeStatus = 2; sampleCount = 1000 }
        val pkg = WaveformPackageParser.parse(ByteBuffer.wrap(d.waveformPacket()))
        assertEquals(IWaveformPackage.RuntimeStatus.Stop, pkg.runtimeStatus)
        assertEquals(2, pkg.channelCount.toInt())
        assertEquals(1000, pkg.sampleCount)
        assertEquals(1, pkg.frameCount.toInt())
        assertEquals(ScopeStandIn.TIMEBASE_1MS, pkg.statusBeforeStop.timebase.toInt())
        assertEquals(0 to 999, pkg.mainScreenRange.start to pkg.mainScreenRange.end)
        val main = pkg.frameSamples[0].mainChannels
        assertEquals(listOf(0, 1), main.map { it.channelIndex })
        // Copies channel 1's samples out of its buffer into a fresh 1000-element array so they can
        // be compared with what the device generated.
        val ch2 = ShortArray(1000).also { main[1].samples.get(it) }
        assertArrayEquals(d.samples(1), ch2)

        // 1 ms/div over 1000 pixels at 100 per division: 10 us per sample
        val cfg = object : ScopeConfig by FakeConfig {}
        val freq = PackageDecoder.decode(pkg, cfg).frequencies
        // Worked numbers: 250 samples at 10 us is 2.5 ms, which is 400 Hz. 100 samples are 1 ms,
        // which is 1000 Hz. The delta of 1.0 absorbs rounding.
        assertEquals(400.0, freq[0], 1.0) // period 250 samples
        assertEquals(1000.0, freq[1], 1.0) // period 100 samples

        // main and zoom samples of one package go to the main and the zoom frame
        d.zoomSignals[0] = ScopeStandIn.Sine(1600, 50)
        val zoomed = WaveformPackageImpl(WaveformPackageParser.parse(ByteBuffer.wrap(d.waveformPacket())), cfg)
        assertArrayEquals(d.samples(0), zoomed.getMainFrame(0, 0).samples)
        assertArrayEquals(ShortArray(1000) { d.zoomSignals[0]!!.at(it) }, zoomed.getZoomFrame(0, 0).samples)

        // a negative channel count marks a package that is only a header
        val header = d.waveformPacket().also { ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).putShort(16, -1) }
        val only = WaveformPackageParser.parse(ByteBuffer.wrap(header))
        assertTrue(only.isHeaderOnly)
        assertEquals(0, only.sampleCount)
    }

    /**
     * Screen width, ADC half range and vertical pixels per grid come from
     * ScopeOption.defaultOption. Everything else is fixed: four channels, no zoom timebase or
     * offsets, scale factor 1.0 and channel data returned unchanged.
     */
    private object FakeConfig : ScopeConfig {
        private val option = ScopeOption.defaultOption
        override fun getTimebaseValue(index: Int) = option.timebaseScales[index].valueMs / 1000
        override fun getMaxSampleValue() = option.halfVerticalAdc
        override fun toScreenPosition(divisions: Float) = (divisions * option.verticalPixelPerGrid).toInt()
        override fun channelCount() = 4
        override fun screenWidth() = option.screenWidthPixels
        override fun getZoomTimebase() = 0
        override fun getScaleFactor(scaleIndex: Int, otherScaleIndex: Int) = 1.0
        override fun adjustChannelData(data: com.brinodex.vds.waveform.WaveformChannelData) = data
        override fun getMainHorizontalOffset() = 0L
        override fun voltageScale(channel: Int) = 1000
        override fun getZoomHorizontalOffset() = 0L
        /**
         * Matches the timebase the ScopeStandIn writes into the packet's status, so decoding sees
         * one consistent timebase.
         */
        override fun getMainTimebase() = ScopeStandIn.TIMEBASE_1MS
    }

    @Test
    fun binaryRepliesAreFramedByTheirNineDigitLength() {
        // Each read copies the returned buffer's remaining bytes into an array for comparison.
        val io = open()
        // larger than one bulk transfer: the rest is read until the length is reached
        val big = ByteArray(40_000) { (it * 7).toByte() }
        device!!.queueReply(ScopeStandIn.binary(big))
        assertArrayEquals(big, io.read(":TEST:BIG?", 0).let { ByteArray(it.remaining()).also(it::get) })

        val small = ByteArray(100) { it.toByte() }
        device!!.queueReply(ScopeStandIn.binary(small))
        assertArrayEquals(small, io.read(":TEST:SMALL?", 0).let { ByteArray(it.remaining()).also(it::get) })

        // a text answer where binary is expected gives nothing and is read away
        device!!.queueReply(ScopeStandIn.text("ERROR"))
        // read gives null for a text reply but still consumes it. The next query therefore gets an
        // empty string instead of the leftover ERROR.
        assertNull(io.read(":TEST:TEXT?", 0))
        assertEquals("", io.resolvePath(":TEST:NOTHING?"))
    }

    @Test
    fun textRepliesLoseTheirLineEnd() {
        val io = open()
        // The firmware query is answered from the device's firmware field rather than from the
        // reply queue.
        assertEquals(device!!.firmware, io.resolvePath(":SYSTem:FIRMware?"))
        device!!.queueReply("abc\r".toByteArray())
        assertEquals("abc", io.resolvePath(":TEST?"))
        // deleteFile sends the set command unchanged. The following query returns the value the
        // device kept.
        io.deleteFile(":CH1:SCALe 1.00V")
        assertEquals("1.00V", io.resolvePath(":CH1:SCALe?"))
        // Every string reaches the device verbatim and in call order, including the set command.
        assertEquals(listOf(":SYSTem:FIRMware?", ":TEST?", ":CH1:SCALe 1.00V", ":CH1:SCALe?"), device!!.received)
    }

    @Test
    fun scannerAndReceiverFollowTheDevice() {
        // Makes Robolectric check export flags when the receiver registers. The property is
        // cleared in finally so later tests run without the check.
        System.setProperty("robolectric.validateReceiverExportFlags", "true")
        val events = mutableListOf<String>()
        // USBReceiver needs a ViewModelStoreOwner, and this one only holds an empty store.
        val owner = object : ViewModelStoreOwner {
            private val store = ViewModelStore()
            override fun getViewModelStore() = store
        }
        val receiver = USBReceiver(object : UsbEventHandler {
            override fun onDeviceAttached(productId: Int) { events += "attached $productId" }
            override fun onStateChanged() { events += "state" }
            override fun onConnected() { events += "connected" }
            override fun onDeviceDetached() { events += "detached" }
            override fun onPermissionResult(device: UsbDevice) { events += "granted ${device.productId}" }
        }, owner)
        receiver.register(context)
        try {
            val scope = ScopeStandIn().also { it.attach(); device = it }
            // The grant is broadcast by hand with the device and the granted flag as extras. The
            // action must be the one USBReceiver registers for.
            context.sendBroadcast(Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, scope.device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
            // The broadcast is delivered on the main looper, so the looper is idled before the
            // events are checked.
            shadowOf(Looper.getMainLooper()).idle()
            // The grant callback carries the device's product id and comes before connected.
            assertEquals(listOf("granted ${0x1234}", "connected"), events)
        } finally {
            receiver.unregister(context)
            System.clearProperty("robolectric.validateReceiverExportFlags")
        }

        // Counts onDeviceMissing calls from the scanner.
        var missing = 0
        val scanner = UsbPermissionScanner(context, object : UsbStateListener2 {
            override fun onDeviceMissing() { missing++ }
        })
        val idle = object : UsbStateListener {
            override fun onDeviceAttached(productId: Int) {}
            override fun onStateChanged() {}
            override fun onConnected() {}
        }
        // With the default ScopeStandIn attached, findInstrument succeeds.
        assertTrue(scanner.findInstrument(idle) is Right)
        device!!.detach()
        // a scope in USBTMC mode is not taken
        device = ScopeStandIn(productId = 0x1235).also { it.attach() }
        assertEquals(Left(null), scanner.findInstrument(idle))
        assertEquals(1, missing)
    }
}
