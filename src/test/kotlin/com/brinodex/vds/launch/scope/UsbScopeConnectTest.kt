package com.brinodex.vds.launch.scope

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.either.Either
import app.either.Right
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.instr.scope.ScopeFrameSink
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TimeCondition
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.host.ScopeUsbConnectionShadow
import com.brinodex.vds.launch.usb.UsbPermissionScanner
import com.brinodex.vds.launch.usb.UsbStateListener
import com.brinodex.vds.launch.usb.UsbStateListener2
import com.brinodex.vds.launch.usb.UsbTransaction
import app.scope.ScopeEvents
import java.nio.ShortBuffer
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
 * transaction, connection) against the scope stand-in, for the device jobs whose UI belongs to other
 * menus; the Real-mode jobs from the program's start are in RealStartJobsTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScopeUsbConnectionShadow::class])
class UsbScopeConnectTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val device = ScopeStandIn()
    /**
     * A getter, so every use reads whatever instrument ScopeManager holds at that moment,
     * including the one set up by connectAndRemember.
     */
    private val scope get() = ScopeManager.scopeInstrument
    private val subscriptions = mutableListOf<ScopeCallback>()

    /**
     * Scans, asks permission and connects in that order; the result is only written inside the
     * transaction's success callback, so result!! throws if those callbacks have not run by the
     * time requestPermission returns.
     */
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
        // Subscriptions are notified before the flow stops and the device detaches.
        subscriptions.forEach { it.notifyChanged() }
        ScopeManager.stopFlow()
        scope.acquisition.mainChannel.isEnabled = false
        device.detach()
    }

    @Test
    fun pulseConditionReachesTheDeviceAndAutosetReadsItBack() {
        connect()
        // a pulse trigger states its condition as polarity letter then comparison
        scope.trigger.timeTrigger.polarity = Polarity.Negative
        scope.trigger.timeTrigger.condition = TimeCondition.MoreThan
        scope.trigger.type = ScopeTriggerType.Pulse
        waitFor(what = "the pulse condition") { ":TRIGger:SINGle:PULSe:WHEN NGReater" in device.settings }
        // autoset reads the pulse trigger back in the forms its readers parse
        fun level() = scope.trigger.selectedChannel.let { scope.trigger.thresholds[it].index - scope.channelList[it].channelIndex }
        val level = level()
        var done = false
        // The end of autoset is taken to be the first ScopeEvent.Empty status.
        scope.observeStatus { if (it is ScopeEvent.Empty) done = true }
        waitFor(what = "the end of autoset") { done }
        assertTrue(":TRIGger:SINGle:PULSe:LEVel?" in device.received)
        assertEquals(Polarity.Negative, scope.trigger.timeTrigger.polarity)
        assertEquals(TimeCondition.MoreThan, scope.trigger.timeTrigger.condition)
        // A tolerance of 1.0 allows one index step of rounding after autoset reads the level back.
        assertEquals(level.toDouble(), level().toDouble(), 1.0)
        // Puts the trigger back to Edge so the shared instrument does not stay on Pulse.
        scope.trigger.type = ScopeTriggerType.Edge
    }

    /**
     * Appends every sample it is given; reset() sets done, which the tests take to mean the read
     * has finished.
     */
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
        // Asserted right after setSink returns, so the save read must finish inside that call.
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
        // The filter drops ":WAV:DATA?" so only the deep-memory sequence is compared.
        assertEquals(
            listOf(":WAV:BEG CH2", ":WAV:PRE?", ":WAV:RANG 0,10000", ":WAV:FETC?", ":WAV:END"),
            device.received.filter { it.startsWith(":WAV:") && it != ":WAV:DATA?" }
        )
    }
}
