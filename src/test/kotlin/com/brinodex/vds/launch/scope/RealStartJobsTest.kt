package com.brinodex.vds.launch.scope

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.usb.UsbManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.instr.scope.BusFramesEvent
import app.radix.keyboard.RadixKeyboardFragment
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.vds.domain.BusPacket
import com.brinodex.vds.domain.CanFrame2
import com.brinodex.vds.domain.LinFrame2
import com.brinodex.vds.host.ScopeStandIn
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Real mode from the program's start: Splash -> Real -> MainActivity, the USB scope stand-in attached. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class RealStartJobsTest {
    private lateinit var device: ScopeStandIn
    private lateinit var screen: ScopeScreen
    private val scope get() = ScopeManager.scopeInstrument

    private fun start(productId: Int = 0x1234) {
        device = ScopeStandIn(productId = productId).also { it.attach() }
        screen = ScopeScreen(R.id.btn_real)
    }

    @After
    fun close() {
        screen.close()
        device.detach()
    }

    /**
     * Returns the first non-null value, running the screen 40 ms between polls. The failure
     * message drops the ":WAV:DATA?" polls, which would otherwise fill the last 12 entries.
     */
    private fun <T> until(what: String, ms: Long = 10_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            screen.run(40)
        }
        fail("timed out waiting for $what; device saw ${device.received.filter { it != ":WAV:DATA?" }.takeLast(12)}")
        // fail is declared to return Unit, so the throw gives the function's end the type Nothing.
        throw AssertionError()
    }

    private fun tapItem(list: Int, position: Int) {
        // The holder must already be bound at that position, otherwise !! fails the test.
        screen.activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        screen.run(200)
    }

    @Test
    fun connectReadsTheIdentityAndAboutShowsIt() {
        start()
        // Connecting sends the identity query first and the firmware query second.
        assertEquals(listOf("*IDN?", ":SYSTem:FIRMware?"), device.received.take(2))
        assertTrue("*RST" in device.received) // the device flow resets the scope it starts on
        tapItem(R.id.top_tab_recycleview, 1) // Menu
        tapItem(R.id.main_menu_tab_recyclerView, 4) // About
        fun text(id: Int) = screen.activity.findViewById<TextView>(id).text.toString()
        assertEquals(device.model, text(R.id.dialog_about_model_value))
        assertEquals(device.serial, text(R.id.dialog_about_sn_value))
        assertEquals(device.version, text(R.id.dialog_about_version_value))
        // the soft keyboard's Done on the command field comes with no key event
        screen.activity.findViewById<TextView>(R.id.btn_input).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** The rows where CH1's yellow trace is drawn, the channel markers at the edges left out. */
    private fun yellowRows(): IntRange {
        val f = screen.frame()
        val rows = (0 until f.height).filter { y ->
            (f.width / 10 until f.width * 9 / 10).any { x -> f.getPixel(x, y).let { (it shr 16 and 255) > 200 && (it shr 8 and 255) > 200 && (it and 255) < 100 } }
        }
        // first() throws when no yellow is drawn, which fails the test.
        return rows.first()..rows.last()
    }

    @Test
    fun framesFromTheDeviceAreDecodedAndDrawn() {
        start()
        val frames = CopyOnWriteArrayList<WaveFormGroupEvent>()
        val sub = scope.openMeasurement { frames.add(it) }
        until("a frame") { frames.firstOrNull() }.frameWaveform.channels.associateBy { it.index }.let {
            assertEquals(setOf(0, 1), it.keys)
            for (ch in 0..1) assertArrayEquals(device.samples(ch), it.getValue(ch).unit.adData.data)
        }
        // The subscription is released before the frame checks.
        sub.notifyChanged()
        // CH1's sine is drawn around the screen's middle; half the amplitude gives half the band
        val full = yellowRows()
        // The band's centre must sit within 3 px of the frame's vertical middle.
        assertEquals(screen.frame().height / 2.0, (full.first + full.last) / 2.0, 3.0)
        device.signals[0] = ScopeStandIn.Sine(3200, 250)
        screen.run(600)
        val half = yellowRows()
        // After the signal change and 600 ms of frames, the band's height must be half the old
        // height within 3 px.
        assertEquals((full.last - full.first) / 2.0, (half.last - half.first).toDouble(), 3.0)
    }

    @Test
    fun ch1VoltsPerDivFromTheChannelPanelReachesTheDevice() {
        start()
        val ch1 = scope.channelList[0]
        val before = ch1.range
        val scale = screen.activity.findViewById<View>(R.id.channel_menu_ch1_scale)
        // the lower half of the label steps the scale up
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, scale.height * 0.75f, 0))
        scale.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, scale.height * 0.75f, 0))
        assertEquals(before + 1, ch1.range)
        // Only ranges 7 to 9 are mapped. Any other range makes getValue throw. For example, a step
        // from 7 to 8 expects "2.00V".
        val label = mapOf(7 to "1.00V", 8 to "2.00V", 9 to "5.00V").getValue(ch1.range)
        until("the CH1 scale") { device.settings.takeIf { ":CH1:SCALe $label" in it } }
    }

    @Test
    fun triggerSourceAndLevelFromTheTriggerBarReachTheDevice() {
        start()
        screen.tap(R.id.trigger_source_down)
        // The source is read after the tap. The command names it one-based, so selectedChannel 1
        // means CH2.
        val source = scope.trigger.selectedChannel
        until("the trigger source") { device.settings.takeIf { ":TRIGger:SINGle:EDGe:SOURce CH${source + 1}" in it } }
        // dragging the bar up raises the level
        val bar = screen.activity.findViewById<View>(R.id.trigger_bar)
        val level = scope.trigger.thresholds[source].index
        // The drag starts at y 400 and ends at 300, moving 100 px up the bar.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        val index = scope.trigger.thresholds[source].index
        val channelIndex = scope.channelList[source].channelIndex
        assertTrue(index > level)
        // The level is (index - channelIndex) / 100 to two decimals. For example, 140 - 100 gives
        // "0.40".
        val volts = "%.2f".format((index - channelIndex) / 100.0)
        // The level command must be the most recent setting, not merely present.
        until("the trigger level") { device.settings.takeIf { it.last() == ":TRIGger:SINGle:Edge:LEVel $volts" } }
        // Auto reads them back, with the holdoff that the source change wrote as a time with its unit
        assertTrue(device.settings.filter { "HOLD" in it }.toString(), device.settings.any { it.matches(Regex(":TRIGger:SINGle:HOLDoff [0-9.]+[pnum]?s")) })
        screen.tap(R.id.btn_auto)
        // Autoset has ended once the trigger-level query has been received. The extra 500 ms lets
        // its values be applied.
        until("the end of autoset") { device.received.takeIf { ":TRIGger:SINGle:EDGe:LEVel?" in it } }
        screen.run(500)
        assertEquals(source, scope.trigger.selectedChannel)
        val readBack = scope.trigger.thresholds[source].index - scope.channelList[source].channelIndex
        // The level read back may differ from the level set by at most one step.
        assertTrue("$readBack", abs(readBack - (index - channelIndex)) <= 1)
    }

    @Test
    fun runStopAndSingleSendRunStopAndTheSweep() {
        start()
        screen.tap(R.id.btn_status)
        until("stop") { device.settings.takeIf { ":STOP" in it } }
        // the status is posted to the button after the command goes out
        until("Stop shown") { screen.text(R.id.btn_status).takeIf { it == "Stop" } }
        screen.tap(R.id.btn_status)
        until("run") { device.settings.takeIf { ":RUN" in it } }
        val runStop = device.settings.filter { it == ":STOP" || it == ":RUN" || it.startsWith(":TRIGger:SINGle:SWEEp") }
        // Stop and Run in the status button produce STOP, then RUN followed by the Auto sweep, in
        // that order and nothing more.
        assertEquals(listOf(":STOP", ":RUN", ":TRIGger:SINGle:SWEEp Auto"), runStop)
        until("Run shown") { screen.text(R.id.btn_status).takeIf { it == "Run" } }
        screen.tap(R.id.btn_single)
        // Single ends with RUN and then the Single sweep as the last two settings.
        until("single") { device.settings.takeIf { it.takeLast(2) == listOf(":RUN", ":TRIGger:SINGle:SWEEp Single") } }
        // Stop, then Run: the sweep chosen on the Trigger page comes back
        screen.tap(R.id.btn_status)
        until("Stop shown") { screen.text(R.id.btn_status).takeIf { it == "Stop" } }
        screen.tap(R.id.btn_status)
        // After a single shot, Stop then Run restores the Auto sweep.
        until("run after single") { device.settings.takeIf { it.takeLast(2) == listOf(":RUN", ":TRIGger:SINGle:SWEEp Auto") } }
    }

    @Test
    fun autosetShowsItsProgressThenAppliesTheSettingsReadBack() {
        start()
        screen.tap(R.id.btn_auto)
        until("the end of autoset") { device.received.takeIf { ":TRIGger:SINGle:EDGe:LEVel?" in it } }
        screen.run(500)
        assertTrue(":AUToset" in device.settings)
        assertEquals(8, scope.channelList[0].range) // 2.00V
        assertEquals(17, scope.timebase.channelCount) // 500us
        with(scope.trigger) {
            assertEquals(1, selectedChannel) // CH2
            assertEquals(SlopeType.Fall, slopeSettings.slope)
            assertEquals(ScopeTriggerCoupling.AC, coupling)
            // Worked example: level 0.40 at 100 px per division puts the threshold 40 above CH2's
            // channelIndex.
            assertEquals(scope.channelList[1].channelIndex + 40, thresholds[1].index) // level 0.40 at 100 px per div
        }
        assertEquals("500us", screen.text(R.id.btn_scale))
    }

    /** Whether the frame's pixel is S1's orange or S2's blue (any brightness, the lines are thin). */
    private fun Bitmap.isBus(s1: Boolean, x: Int, y: Int) = getPixel(x, y).let { p ->
        val (r, g, b) = listOf(p shr 16 and 255, p shr 8 and 255, p and 255)
        // S1 is orange: red at least 100, green between 40% and 65% of red, blue under 40% of red.
        // For example, (255, 140, 0) passes with green inside 102..165. S2 is blue: blue at least
        // 100, red under 45% of blue, green between 60% and 90% of blue.
        if (s1) r >= 100 && g in r * 2 / 5..r * 13 / 20 && b < r * 2 / 5 else b >= 100 && r < b * 9 / 20 && g in b * 3 / 5..b * 9 / 10
    }

    /** The rows the decode row of S1 or S2 covers, right of the headers. */
    private fun band(s1: Boolean): IntRange = screen.frame().let { f ->
        val rows = (f.height / 10 until f.height).filter { y -> (f.width / 10 until f.width).any { f.isBus(s1, it, y) } }
        if (rows.isEmpty()) IntRange.EMPTY else rows.first()..rows.last()
    }

    /** The boxes drawn on the row: a quarter down its band each box crosses it with its two slanted ends (one, where the screen's edge cuts it). */
    private fun boxes(s1: Boolean): Int {
        val f = screen.frame()
        val y = band(s1).let { it.first + (it.last - it.first) / 4 }
        // Worked example: a pixel starts an edge when it matches and its left neighbour does not.
        // Each box gives two edges, so 10 edges and 9 edges (one end cut by the screen) both give
        // 5 boxes.
        return ((f.width / 10 until f.width).count { f.isBus(s1, it, y) && !f.isBus(s1, it - 1, y) } + 1) / 2
    }

    private fun busPage(s: Int, type: BusType, baud: Int) {
        // The first tap turns the bus on and the second opens its page.
        repeat(2) { screen.tap(s); screen.run(600) } // on, then its page
        // The bus type is chosen by its enum ordinal as the child index.
        screen.activity.findViewById<ViewGroup>(R.id.bus_type_tf).getChildAt(type.ordinal).performClick()
        screen.tap(baud)
        screen.run(800)
    }

    @Test
    fun busOneAsCanAndBusTwoAsLinDrawTheirDecodedFramesInTheirRows() {
        start()
        val buses = CopyOnWriteArrayList<BusFramesEvent>()
        val sub = scope.openChannel { buses.add(it) }
        // There is no S1 row before the bus is turned on.
        assertEquals(IntRange.EMPTY, band(s1 = true))
        busPage(R.id.decode_menu_s1, BusType.CAN, R.id.bus_can_baud_500000)
        // the type chosen reaches bus 1, the trigger (Edge) stays as it is
        until("bus 1 as CAN") { device.settings.takeIf { ":BUS1:MODE CAN" in it && it.any { c -> c.startsWith(":BUS1:CAN:BAUD") } } }
        assertTrue(":BUS1:DISPlay ON" in device.settings)
        // Choosing the bus type sends no trigger-mode command.
        assertTrue(device.settings.none { it.startsWith(":TRIGger:SINGle:MODE") })
        val info = until("bus frames") { buses.lastOrNull() }.busInfo
        sub.notifyChanged()
        val can = (info.secondary as BusPacket).frames.single() as CanFrame2
        assertEquals(listOf("123", "2", "11", "22", "1A2B"), listOf(can.id, can.dlc) + can.data + can.crc)
        val lin = (info.primary as BusPacket).frames.single() as LinFrame2
        assertEquals(listOf("55", "12", "33", "44"), listOf(lin.sync, lin.pid) + lin.data)
        assertTrue(lin.enhancedChecksum)
        // S1's row: ID, DLC, the two data bytes and the CRC; dragged down, the row follows
        assertEquals(5, boxes(s1 = true))
        val row = band(s1 = true)
        val y = (row.first + row.last) / 2f
        // Two moves carry the finger 150 px down from the row's middle before it lifts.
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 75f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f))
            screen.surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, screen.surface.width / 2f, y + dy, 0))
        screen.run(400)
        // The row's top follows the drag by 150 px within 10.
        assertEquals(row.first + 150.0, band(s1 = true).first.toDouble(), 10.0)
        busPage(R.id.decode_menu_s2, BusType.LIN, R.id.bus_lin_baud_19200)
        until("bus 2 on") { device.settings.takeIf { ":BUS2:DISPlay ON" in it } }
        // S2's row, where S1's was: sync, PID, the two data bytes and the checksum
        assertEquals(row.first.toDouble(), band(s1 = false).first.toDouble(), 3.0)
        assertEquals(5, boxes(s1 = false))

        // a CAN trigger on S1: a data frame's id, typed on the radix keyboard
        screen.tap(R.id.tv_trg)
        tapItem(R.id.trigger_type_recyclerView, 3)
        tapItem(R.id.main_menu_trigger_can_condition, CANWhen.DataID.ordinal)
        screen.tap(R.id.main_menu_trigger_can_id_value)
        val keys = screen.activity.supportFragmentManager.fragments.filterIsInstance<RadixKeyboardFragment>().last().requireView()
        // Keys 1, 2 and 3 followed by OK type the id 123. The regex accepts leading zeros after
        // "0x".
        for (key in listOf(R.id.radix_keyboard_txt1, R.id.radix_keyboard_txt2, R.id.radix_keyboard_txt3, R.id.radix_keyboard_ok)) keys.findViewById<View>(key).performClick()
        until("the CAN trigger") { device.settings.takeIf { ":TRIGger:SINGle:MODE CAN" in it && ":TRIGger:SINGle:CAN:WHEN DFID" in it && it.any { c -> c.matches(Regex(":TRIGger:SINGle:CAN:ID 0x0*123")) } } }
        // the tests that follow share the instrument: buses off, the trigger on edges again
        scope.acquisition.subChannel.isEnabled = false
        scope.acquisition.mainChannel.isEnabled = false
        scope.trigger.type = ScopeTriggerType.Edge
    }

    /** Menu > User settings > the user-settings tab at [position]. */
    private fun userSetTab(position: Int) {
        // Top tab 1 is Menu, and menu tab 3 is User settings.
        tapItem(R.id.top_tab_recycleview, 1)
        tapItem(R.id.main_menu_tab_recyclerView, 3)
        tapItem(R.id.userset_tab_recyclerView, position)
    }

    @Test
    fun selfAdjustRunsTheCalibrationToItsEnd() {
        start()
        userSetTab(2)
        screen.tap(R.id.btn_do_adjust)
        // The wait ends at the second progress poll. After 300 ms more, the count must still be
        // two, showing that polling stopped.
        until("the end of the calibration") { device.received.takeIf { it.count { c -> c == ":CALibrate:PROGress?" } == 2 } }
        screen.run(300)
        assertTrue(":CALibrate" in device.settings)
        assertEquals(2, device.received.count { it == ":CALibrate:PROGress?" }) // polled to 100, then no more
    }

    @Test
    fun factoryResetSendsRst() {
        start()
        // start already sends *RST, so only the reset added by this test is counted.
        val resets = device.received.count { it == "*RST" }
        userSetTab(1)
        // On user-settings tab 1, the same button id as the self-adjust button starts the factory
        // reset.
        screen.tap(R.id.btn_do_adjust)
        until("*RST") { device.received.takeIf { c -> c.count { it == "*RST" } == resets + 1 } }
    }

    @Test
    fun aDeniedPermissionIsAskedAgainWhenTheDeviceIsPluggedIn() {
        device = ScopeStandIn().also { it.attach(granted = false) }
        screen = ScopeScreen(R.id.btn_real)
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent("com.android.example.USB_PERMISSION").setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, device.device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        screen.run(200)
        // After the denied-permission broadcast, no command has been sent.
        assertTrue(device.received.isEmpty())
        device.attach() // plugged in again, and allowed this time
        // An attach broadcast with permission now granted must make the program connect and send
        // the identity query.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device.device))
        until("*IDN?") { device.received.takeIf { "*IDN?" in it } }
    }

    @Test
    fun aDeviceInTheOtherModeGivesTheModeMessage() {
        start(productId = 0x1235)
        // This product id makes the program show a dialog with the mode message and send no
        // command.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("该设备处于USBTNC模式下，请切换后使用", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertTrue(device.received.isEmpty())
    }

    @Test
    fun detachStopsTheFlow() {
        start()
        // Frames must be drawing before the detach.
        until("frames") { screen.framesDuring(300).takeIf { it > 0 } }
        val usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager::class.java)
        // The device is removed from the UsbManager shadow before the detach broadcast.
        shadowOf(usb).removeUsbDevice(device.device)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device.device))
        screen.run(300)
        // After the detach, no frame is drawn during 600 ms and no further command reaches the
        // device.
        val polls = device.received.size
        assertEquals(0, screen.framesDuring(600))
        assertEquals(polls, device.received.size)
    }
}
