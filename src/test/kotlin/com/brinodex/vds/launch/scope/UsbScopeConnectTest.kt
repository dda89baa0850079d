package com.brinodex.vds.launch.scope

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.either.Either
import app.either.Right
import com.brinodex.instr.scope.BusFramesEvent
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.instr.scope.ScopeFrameSink
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.instr.scope.trigger.TimeCondition
import com.brinodex.vds.domain.BusPacket
import com.brinodex.vds.domain.CanFrame2
import com.brinodex.vds.domain.LinFrame2
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.host.ScopeUsbConnectionShadow
import com.brinodex.vds.launch.usb.UsbPermissionScanner
import com.brinodex.vds.launch.usb.UsbStateListener
import com.brinodex.vds.launch.usb.UsbStateListener2
import com.brinodex.vds.launch.usb.UsbTransaction
import app.scope.ScopeEvents
import java.nio.ShortBuffer
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * ScopeManager.connect through the USB classes as the app joins them (scanner, permission,
 * transaction, connection) against the scope stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScopeUsbConnectionShadow::class])
class UsbScopeConnectTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val device = ScopeStandIn()
    private val scope get() = ScopeManager.scopeInstrument
    private val subscriptions = mutableListOf<ScopeCallback>()

    private fun connect(): Either<String, DeviceIdentity> {
        val scanner = UsbPermissionScanner(context, object : UsbStateListener2 {
            override fun onDeviceMissing() = fail("scope taken for a USBTMC device")
        })
        val found = scanner.findInstrument(object : UsbStateListener {
            override fun onDeviceAttached(productId: Int) {}
            override fun onStateChanged() {}
            override fun onConnected() {}
        }) as Right
        var result: Either<String, DeviceIdentity>? = null
        scanner.requestPermission(found.value!!) { holder, usbManager ->
            UsbTransaction(holder, usbManager).connect({ result = ScopeManager.connectAndRemember(it) }, { fail(it.name) })
        }
        return result!!
    }

    private fun waitFor(ms: Long = 5000, what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; device saw ${device.received.takeLast(12)}")
            Thread.sleep(20)
        }
    }

    @Before
    fun attach() = device.attach()

    @After
    fun disconnect() {
        subscriptions.forEach { it.notifyChanged() }
        ScopeManager.stopFlow()
        scope.acquisition.mainChannel.isEnabled = false
        device.detach()
    }

    @Test
    fun connectReadsTheIdentityAndTurnsPacketsIntoChannelFrames() {
        val frames = CopyOnWriteArrayList<WaveFormGroupEvent>()
        subscriptions += scope.openMeasurement { frames.add(it) }

        val identity = (connect() as Right).value
        assertEquals(device.model, identity.module)
        assertEquals(device.serial, identity.sn)
        assertEquals(device.version, identity.version)
        assertEquals(device.firmware, identity.firmware)
        assertTrue(identity.isFirmwareValid)
        assertEquals(listOf("*IDN?", ":SYSTem:FIRMware?"), device.received.take(2))
        assertTrue("*RST" in device.received) // the device flow resets the scope it starts on

        waitFor(what = "a waveform frame") { frames.isNotEmpty() }
        val channels = frames.first().frameWaveform.channels.associateBy { it.index }
        assertEquals(setOf(0, 1), channels.keys)
        for (ch in 0..1) {
            assertArrayEquals(device.samples(ch), channels.getValue(ch).unit.adData.data)
            // no zoom window: the navigation curve is the main one
            assertArrayEquals(device.samples(ch), channels.getValue(ch).probe.adData.data)
        }
    }

    @Test
    fun settingChangesReachTheDeviceAsCommands() {
        connect()
        val ch1 = scope.channelList[0]
        val (gear, label) = if (ch1.range == 8) 9 to "5.00V" else 8 to "2.00V"
        ch1.setOffset(gear)
        waitFor(what = "the CH1 scale") { ":CH1:SCALe $label" in device.settings }

        val source = scope.trigger.selectedChannel
        scope.trigger.thresholds[source].index = scope.channelList[source].channelIndex + 60
        waitFor(what = "the trigger level") { ":TRIGger:SINGle:Edge:LEVel 0.60" in device.settings }

        // a pulse trigger states its condition as polarity letter then comparison
        scope.trigger.timeTrigger.polarity = Polarity.Negative
        scope.trigger.timeTrigger.condition = TimeCondition.MoreThan
        scope.trigger.type = ScopeTriggerType.Pulse
        waitFor(what = "the pulse condition") { ":TRIGger:SINGle:PULSe:WHEN NGReater" in device.settings }
        scope.trigger.type = ScopeTriggerType.Edge

        scope.timebase.stop()
        scope.timebase.start()
        waitFor(what = "run after stop") { ":RUN" in device.settings }
        val runStop = device.settings.dropWhile { it != ":STOP" }.filter { it == ":STOP" || it == ":RUN" || it.startsWith(":TRIGger:SINGle:SWEEp") }
        assertEquals(listOf(":STOP", ":RUN", ":TRIGger:SINGle:SWEEp Auto"), runStop)
    }

    @Test
    fun autosetReportsProgressThenReadsTheSettingsBack() {
        connect()
        val events = CopyOnWriteArrayList<ScopeEvent>()
        scope.observeStatus { events.add(it) }
        waitFor(10_000, "the end of autoset") { events.any { it is ScopeEvent.Empty } }

        assertEquals(
            listOf(ScopeEvent.ConfirmMax(100)) + listOf(25, 50, 55, 75, 100).map { ScopeEvent.Progress(it) },
            events.dropLast(1)
        )
        assertTrue(":AUToset" in device.settings)
        assertEquals(17, scope.timebase.channelCount) // 500us
        val ch1 = scope.channelList[0]
        assertEquals(8, ch1.range) // 2.00V
        assertEquals(50, ch1.channelIndex) // 0.50 div at 100 px per grid
        with(scope.trigger) {
            assertEquals(1, selectedChannel)
            assertEquals(SlopeType.Fall, slopeSettings.slope)
            assertEquals(ScopeTriggerCoupling.AC, coupling)
            assertEquals(scope.channelList[1].channelIndex + 40, thresholds[1].index)
        }
    }

    @Test
    fun busPacketsBecomeCanAndLinFrames() {
        val buses = CopyOnWriteArrayList<BusFramesEvent>()
        subscriptions += scope.openChannel { buses.add(it) }
        scope.acquisition.mainChannel.isEnabled = true
        connect()

        waitFor(what = "bus frames") { buses.isNotEmpty() }
        val info = buses.first().busInfo
        val can = (info.secondary as BusPacket).frames.single() as CanFrame2
        assertEquals("123", can.id)
        assertEquals("2", can.dlc)
        assertEquals(listOf("11", "22"), can.data)
        assertEquals("1A2B", can.crc)
        val lin = (info.primary as BusPacket).frames.single() as LinFrame2
        assertEquals("55", lin.sync)
        assertEquals("12", lin.pid)
        assertEquals(listOf("33", "44"), lin.data)
    }

    private open class Collector(private val channels: List<Int>) : WaveByteSink {
        val samples = mutableListOf<Short>()
        var done = false
        override val activeIndexes get() = channels
        override fun setRange(start: Int, end: Int) {}
        override fun loadWaveData(buffer: ShortBuffer) {
            while (buffer.hasRemaining()) samples.add(buffer.get())
        }
        override fun reset() {
            done = true
        }
    }

    @Test
    fun saveAndDeepMemoryReadsFetchTheChannelData() {
        connect()
        val saved = Collector(listOf(0))
        scope.setSink(saved)
        assertTrue(saved.done)
        assertArrayEquals(device.samples(0), saved.samples.toShortArray())
        assertEquals(
            listOf(":WAVeform:SAVe:BEGin CH1", ":WAVeform:SAVe:FETCh?", ":WAVeform:SAVe:END"),
            device.received.filter { it.startsWith(":WAVeform:SAVe") }
        )

        val deep = Collector(listOf(1))
        ScopeEvents.post(ScopeEvent.DeepMemoryRead(deep as ScopeFrameSink))
        assertTrue(deep.done)
        assertArrayEquals(device.samples(1, device.deepMemory), deep.samples.toShortArray())
        assertEquals(
            listOf(":WAV:BEG CH2", ":WAV:PRE?", ":WAV:RANG 0,10000", ":WAV:FETC?", ":WAV:END"),
            device.received.filter { it.startsWith(":WAV:") && it != ":WAV:DATA?" }
        )
    }
}
