/*
 * Stand-in for the USB oscilloscope, host/test side only (not part of the app).
 *
 * It registers a USB device with the ids UsbPermissionScanner looks for (VID 0x5345, PID 0x1234;
 * 0x1235 is a scope in USBTMC mode) on Robolectric's UsbManager, with one interface holding a bulk
 * IN and a bulk OUT endpoint, and answers the commands the app writes, in the protocol the app's
 * code implements: a command is ASCII ending in "\r\n", a text reply ends in "\n", a binary reply is
 * '#', '9', nine length digits and the payload. :WAV:DATA? packets use the layout
 * WaveformPackageParser reads and carry a sine per channel (amplitude in ADC counts, period in
 * samples) that the caller chooses, and while FFT is on its source channel's FFT block; :BUS:DATA?
 * carries one CAN frame on bus 1 and one LIN frame on bus 2, their fields placed by the timebase set.
 * Progress queries count up by progressStep per query. Setting commands ("HEADER value") are recorded
 * and change what the query "HEADER?" answers, in the form the app's reader of it parses (headers in
 * any case; the holdoff in seconds); the defaults are what autoset would leave, but for the timebase:
 * the app's own at its start (it sends none) until autoset sets 500us. A saved channel's head
 * carries the timebase and volts/div set.
 *
 * Robolectric 4.18.1's ShadowUsbDeviceConnection writes every bulkTransfer, IN or OUT, into its
 * outgoing pipe and hands writeIncomingData only to a UsbRequest, so ScopeUsbConnectionShadow routes
 * bulk transfers to the attached stand-in by endpoint direction.
 */
package com.brinodex.vds.host

import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.IBinder
import com.brinodex.vds.domain.cmd.ScaleLabels
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

class ScopeStandIn(
    val vendor: String = "VDS",
    val model: String = "VDS2062",
    val serial: String = "SN20240001",
    val version: String = "2.0.3",
    val firmware: String = "V1.04.001",
    productId: Int = 0x1234,
) {
    /** sample k is round(amplitude * sin(2 pi k / period)), in ADC counts (128 per pixel) */
    class Sine(val amplitude: Int, val period: Int) {
        fun at(k: Int): Short = (amplitude * sin(2 * PI * k / period)).roundToInt().toShort()
    }

    val signals: Array<Sine?> = arrayOf(Sine(6400, 250), Sine(3200, 100), null, null)
    var sampleCount = 1000
    /** the zoom window's samples of a channel, sent only for the channels set here */
    val zoomSignals: Array<Sine?> = arrayOfNulls(4)
    var zoomSampleCount = 1000
    /** the FFT block's length, sent while the app has turned :MATH:FFT on */
    var fftSampleCount = 8192
    var deepMemory = 10_000
    var progressStep = 50
    /** 0 Auto, 1 Trigd, 2 Stop */
    var runtimeStatus = 0

    /** every command and query, in order */
    val received = CopyOnWriteArrayList<String>()
    /** byte counts of the raw (non-command) writes, e.g. a firmware file */
    val uploads = CopyOnWriteArrayList<Int>()
    val state = ConcurrentHashMap(defaultState())

    private val replies = ArrayDeque<ByteArray>()
    private var replyOffset = 0
    private val progress = HashMap<String, Int>()
    private var saveChannel = 0
    private var deepChannel = 0
    private var deepRange = 0 to 0

    val device: UsbDevice = UsbDevice.Builder(
        "/dev/bus/usb/001/002", 0x5345, productId, 0, 0, 0, vendor, model, version,
        arrayOf(UsbConfiguration(1, "scope", 0x80, 50).apply {
            setInterfaces(arrayOf(UsbInterface(0, 0, "scpi", 0xff, 0, 0).apply {
                setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                    UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)))
            }))
        }),
        serial, false, false, false, false, false,
    ).build(object : IUsbSerialReader {
        override fun getSerial(packageName: String?): String = this@ScopeStandIn.serial
        override fun asBinder(): IBinder? = null
    })

    private val usbManager get() = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager

    fun attach(granted: Boolean = true) {
        shadowOf(usbManager).addOrUpdateUsbDevice(device, granted)
        active = this
    }

    fun detach() {
        shadowOf(usbManager).removeUsbDevice(device)
        if (active === this) active = null
    }

    fun samples(channel: Int, count: Int = sampleCount, start: Int = 0) =
        ShortArray(count) { signals[channel]?.at(start + it) ?: 0 }

    /** the setting commands received (queries left out) */
    val settings get() = received.filter { !it.endsWith("?") }

    @Synchronized
    fun fromHost(bytes: ByteArray): Int {
        val text = String(bytes, Charsets.US_ASCII)
        if (!text.endsWith("\r\n")) {
            uploads.add(bytes.size)
            progress[":UPLoad:COMPlete:ZIP?"] = 0
            return bytes.size
        }
        val cmd = text.removeSuffix("\r\n")
        received.add(cmd)
        if (cmd.endsWith("?")) answer(cmd)?.let { replies.addLast(it) } else applySetting(cmd)
        return bytes.size
    }

    @Synchronized
    fun toHost(buffer: ByteArray, offset: Int, length: Int): Int {
        val head = replies.firstOrNull() ?: return -1
        val n = minOf(length, head.size - replyOffset)
        System.arraycopy(head, replyOffset, buffer, offset, n)
        replyOffset += n
        if (replyOffset == head.size) {
            replies.removeFirst()
            replyOffset = 0
        }
        return n
    }

    /** queues a reply the way the device sends it, for queries the stand-in does not know */
    @Synchronized
    fun queueReply(bytes: ByteArray) = replies.addLast(bytes)

    private fun applySetting(cmd: String) {
        val header = cmd.substringBefore(' ')
        val value = cmd.substringAfter(' ', "")
        when (header) {
            ":RUN" -> runtimeStatus = 0
            ":STOP" -> runtimeStatus = 2
            ":AUToset", ":CALibrate" -> {
                progress["$header:PROGress?"] = 0
                if (header == ":AUToset") state[":HORIZONTAL:SCALE"] = "500us"
            }
            ":WAVeform:SAVe:BEGin" -> saveChannel = value.removePrefix("CH").toInt() - 1
            ":WAV:BEG" -> deepChannel = value.removePrefix("CH").toInt() - 1
            ":WAV:RANG" -> deepRange = value.split(',').let { it[0].trim().toInt() to it[1].trim().toInt() }
        }
        // headers are case-insensitive; a time is kept as the seconds the device answers with
        if (value.isNotEmpty()) state[header.uppercase()] = if (header == ":TRIGger:SINGle:HOLDoff") seconds(value).toString() else value
    }

    /** "200.0ns" as the app writes a time, in seconds (2.0E-7) */
    private fun seconds(time: String): Double {
        val number = time.takeWhile { it.isDigit() || it == '.' || it == '-' }
        val unit = mapOf("ps" to 1e-12, "ns" to 1e-9, "us" to 1e-6, "ms" to 1e-3, "s" to 1.0, "" to 1.0)
        return number.toDouble() * unit.getValue(time.removePrefix(number))
    }

    /** samples a second: the sample count over the ten divisions of the screen at the timebase set */
    private val sampleRate get() = sampleCount / (10 * seconds(state.getValue(":HORIZONTAL:SCALE")))

    /**
     * The 500-byte head of a saved channel: the 48-byte channel parameters WavDataReceiver reads, then zeros. The
     * timebase and volts/div are the indexes of their labels in ScaleLabels (volts stored +2), the sample rate in MHz.
     */
    private fun saveHeader(): ByteArray {
        val time = state.getValue(":HORIZONTAL:SCALE")
        val volts = state.getValue(":CH${saveChannel + 1}:SCALE")
        return ByteBuffer.allocate(500).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(sampleCount).putInt(ScaleLabels.timeScaleLabels.indexOf(time)).putFloat(0f).putInt(0).putInt(sampleCount - 1)
            .putInt(ScaleLabels.voltScaleLabels.indexOf(volts) + 2).putFloat(1f).putFloat(0f).putInt(0)
            .putFloat((sampleRate / 1e6).toFloat()).putInt(0).putFloat(1f).array()
    }

    /** A setting as the app's reader of its query parses it: the pulse condition is kept as WHEN, its level at 25 a division. */
    private fun stateAnswer(header: String): String? {
        val pulse = state[":TRIGGER:SINGLE:PULSE:WHEN"].orEmpty()
        return when (header) {
            ":TRIGGER:SINGLE:PULSE:DIR" -> mapOf("GREATER" to "MoreThan", "LESS" to "LessThan", "GLESS" to "Equal", "UNEQUAL" to "NotEqual")[pulse.drop(1).uppercase()]
            ":TRIGGER:SINGLE:PULSE:SIGN" -> if (pulse.startsWith("N")) "0" else "1"
            ":TRIGGER:SINGLE:PULSE:COUPLING" -> state[":TRIGGER:SINGLE:EDGE:COUPLING"]
            ":TRIGGER:SINGLE:PULSE:LEVEL" -> state[header]?.let { "%.2f".format(it.toDouble() * 4) }
            else -> state[header]
        }
    }

    private fun answer(query: String): ByteArray? = when (query) {
        "*IDN?" -> text("$vendor $model $serial $version")
        ":SYSTem:FIRMware?" -> text(firmware)
        ":WAV:DATA?" -> binary(waveformPacket())
        ":BUS:DATA?" -> binary(busPacket())
        ":WAVeform:SAVe:FETCh?" -> binary(saveHeader() + shorts(samples(saveChannel)))
        ":WAV:PRE?" -> binary(ByteArray(1000))
        ":WAV:FETC?" -> binary(shorts(samples(deepChannel, deepRange.second, deepRange.first)))
        else -> progress[query]?.let { p ->
            minOf(100, p + progressStep).also { progress[query] = it }.toString().let(::text)
        } ?: stateAnswer(query.removeSuffix("?").uppercase())?.let(::text)
    }

    fun waveformPacket(): ByteArray {
        val channels = signals.indices.filter { signals[it] != null && state[":CH${it + 1}:DISPLAY"] != "OFF" }
        val zoomed = zoomSignals.indices.filter { zoomSignals[it] != null }
        val fft = listOfNotNull(state[":MATH:FFT:SOURCE"]?.takeIf { state[":MATH:FFT"] == "ON" }?.removePrefix("CH")?.toInt()?.minus(1))
        val headerEnd = 800
        val b = ByteBuffer.allocate(maxOf(1000, headerEnd + channels.size * (2 + 2 * sampleCount) + zoomed.size * (2 + 2 * zoomSampleCount) + 4 + fft.size * (2 + 2 * fftSampleCount)))
            .order(ByteOrder.LITTLE_ENDIAN)
        b.putShort(10, (headerEnd - 12).toShort())
        b.putShort(12, runtimeStatus.toShort())
        b.putShort(14, 8)
        b.putShort(16, channels.size.toShort())
        b.putInt(18, sampleCount)
        b.putShort(22, 1)
        b.putShort(24, fft.size.toShort())
        b.putInt(26, fftSampleCount)
        b.putInt(98, 100)
        b.putShort(102, zoomed.size.toShort())
        b.putInt(104, zoomSampleCount)
        b.putShort(294, TIMEBASE_1MS.toShort())
        b.putInt(524, 0).putInt(528, 999)
        b.putInt(604, 0).putInt(608, 999)
        for (ch in 0..3) {
            b.putInt(38 + 4 * ch, 0).putInt(54 + 4 * ch, sampleCount - 1)
            b.putShort(260 + 2 * ch, ch.toShort())
            b.putShort(768 + 2 * ch, VOLT_1V.toShort())
        }
        b.position(headerEnd)
        for (ch in channels) {
            b.putShort(ch.toShort())
            samples(ch).forEach { b.putShort(it) }
        }
        for (ch in zoomed) {
            b.putShort(ch.toShort())
            repeat(zoomSampleCount) { b.putShort(zoomSignals[ch]!!.at(it)) }
        }
        b.putInt(0)
        for (ch in fft) {
            b.putShort(ch.toShort())
            samples(ch, fftSampleCount).forEach { b.putShort(it) }
        }
        return b.array()
    }

    /**
     * bus 1: one standard CAN data frame, id 0x123, data 11 22, at 500 kbaud; bus 2: one LIN frame, pid 0x92, data
     * 33 44, at 19200 baud. The samples are at sampleRate, each frame starting at sample 150; a field's offset
     * is the sample of its first bit.
     */
    fun busPacket(): ByteArray {
        val rate = sampleRate
        fun bits(baud: Int, vararg bit: Int) = bit.map { (150 + it * rate / baud).toInt() }
        // ID, DLC, the two data bytes, CRC, ACK
        val can = bits(500_000, 1, 15, 19, 27, 35, 51)
        // break start and end, sync, PID, the two data bytes, checksum, two bits apart
        val lin = bits(19_200, 0, 13, 14, 26, 38, 50, 62)
        val b = ByteBuffer.allocate(422).order(ByteOrder.LITTLE_ENDIAN)
        b.putShort(2)
        b.putShort(1).putInt(22).putInt(200)
        b.putShort(2).putInt(222).putInt(200)
        b.position(22)
        b.putShort(1).putInt(500_000).putFloat((rate / 1e6).toFloat()).putInt(0).putShort(0)
        b.position(122)
        b.put(1).put(0).putInt(0x123).put(2).put(byteArrayOf(0x11, 0x22, 0, 0, 0, 0, 0, 0)).putShort(0x1a2b).put(1)
        can.take(4).forEach { b.putInt(it) }
        b.position(b.position() + 24).putInt(can[4]).putInt(can[5])
        b.put(11).put(4).put(byteArrayOf(8, 8, 0, 0, 0, 0, 0, 0)).put(15).put(2)
        b.position(222)
        b.putShort(1).putInt(19_200).putFloat((rate / 1e6).toFloat()).putInt(0).putShort(0)
        b.position(322)
        b.put(1).put(0x55).put(0x92.toByte()).put(2).put(byteArrayOf(0x33, 0x44, 0, 0, 0, 0, 0, 0)).put(1).put(0xf5.toByte())
        lin.take(6).forEach { b.putInt(it) }
        b.position(b.position() + 24).putInt(lin[6])
        return b.array()
    }

    private fun shorts(values: ShortArray) = ByteBuffer.allocate(values.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        .apply { values.forEach { putShort(it) } }.array()

    companion object {
        @Volatile
        var active: ScopeStandIn? = null

        const val TIMEBASE_1MS = 18
        const val VOLT_1V = 7

        fun text(s: String) = "$s\n".toByteArray(Charsets.US_ASCII)

        fun binary(payload: ByteArray) = "#9%09d".format(payload.size).toByteArray(Charsets.US_ASCII) + payload

        private fun defaultState(): Map<String, String> {
            val m = linkedMapOf(
                ":ACQ:PREC" to "8",
                ":HORIzontal:SCALe" to "1.0us",
                ":HORIzontal:OFFSet" to "0.00",
                ":ACQuire:DEPMEM" to "10K",
                ":TRIGger:SINGle:MODE" to "EDGE",
                ":TRIGger:SINGle:HOLDoff" to "0.0001",
                ":TRIGger:SINGle:EDGe:SOURce" to "CH2",
                ":TRIGger:SINGle:EDGe:SLOPe" to "FALL",
                ":TRIGger:SINGle:EDGe:COUPling" to "AC",
                ":TRIGger:SINGle:EDGe:LEVel" to "0.40",
            )
            for (ch in 1..4) {
                m[":CH$ch:OFFSet"] = "0.50"
                m[":CH$ch:SCALe"] = "2.00V"
                m[":CH$ch:COUPling"] = "DC"
                m[":CH$ch:DISPlay"] = "ON"
                m[":CH$ch:INVErse"] = "OFF"
                m[":CH$ch:BANDWIDTH"] = "OFF"
            }
            return m.mapKeys { it.key.uppercase() }
        }
    }
}
