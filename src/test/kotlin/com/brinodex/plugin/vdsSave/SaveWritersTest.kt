/*
 * Writes channel samples through CsvDataReceiver and WavDataReceiver, then checks the files they
 * leave behind. Each test calls finish before loading data and reset after it. The shared listener
 * keeps the file from the latest onSaveFinished, which the CSV test reads back. The WAV tests read
 * their files back through ReferencePlugin, so writer and reader must agree on one layout: a
 * 12-byte header, a 4-byte little-endian JSON length, the JSON text, then two bytes per sample.
 * All files go to the Robolectric application's files directory.
 */
package com.brinodex.plugin.vdsSave

import app.reference.ReferencePlugin
import app.reference3.ReferenceInfo
import app.scope.createController
import com.brinodex.instr.scope.EMPTY
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.UnitType
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SaveWritersTest {
    private val dir: File = RuntimeEnvironment.getApplication().filesDir
    private val scope = createController(ScopeOption.defaultOption) { EMPTY }
    private var finished: File? = null
    private val listener = object : SaveFinishListener {
        override fun onSaveFinished(rst: Boolean, file: File?) { finished = file }
        override fun onSaveReset() {}
    }

    /**
     * Builds the little-endian device reply used in the WAV test.
     */
    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /**
     * Samples 150 + 5i pixels sit 0, 5, 10… pixels above the channel's 150. At 50 pixels a volt,
     * that is 0.1 V a step, which the Value column check expects as 0.1 × i.
     */
    @Test
    fun csvHasTheInfoColumnsBesideTimeAndVolts() {
        // Samples are pixels << 7; the channel sits 150 pixels up at 1 V per 50-pixel division.
        val samples = ShortArray(12) { ((150 + 5 * it) shl 7).toShort() }
        val receiver = CsvDataReceiver(scope).apply {
            setSaveFile(File(dir, "ch1.csv"))
            beginSave(VdsCsvFileScopeChannelInfo(0.5, 0, 1.0, "V", 150, 1e-6, "s", 10))
            setOnSaveFinishListener(listener)
        }
        // The order the scope reads a channel in.
        receiver.finish()
        receiver.setRange(samples.size, 0)
        receiver.loadWaveData(ShortBuffer.wrap(samples))
        receiver.reset()

        val lines = finished!!.readLines()
        assertEquals("ProID,Info,,time,Value,", lines[0])
        assertEquals(
            listOf("GenTime", "Record Length", "Sample Interval", "Trigger Time", "Source", "Vertical Units",
                "Vertical Scale", "Vertical Offset", "Horizontal Units", "Horizontal Scale", "Probe Atten", ""),
            lines.drop(1).map { it.substringBefore(',') })
        // Twelve samples give twelve data rows. The info column names eleven of them and leaves
        // the last one blank.
        assertTrue(lines[2].startsWith("Record Length,12 Points,,"))
        assertTrue(lines[5].startsWith("Source,CH1,,"))
        // Each row splits into six cells: info name, info value, an empty spacer, time, value, and
        // an empty cell after the trailing comma.
        lines.drop(1).forEachIndexed { i, line ->
            val cells = line.split(',')
            assertEquals(6, cells.size)
            assertEquals("", cells[2])
            assertEquals(0.1 * i, cells[4].toDouble(), 1e-9)
        }
        // Time starts at 0.0 on the first row.
        assertEquals("0.0", lines[1].split(',')[3])
        assertTrue(lines[12].startsWith(",,,"))
    }

    @Test
    fun wavHasHeaderLengthJsonAndSamplesAndReadsBackAsAReference() {
        val samples = ShortArray(100) { (it * 3 - 150).toShort() }
        val file = File(dir, "ch3.wav")
        val receiver = WavDataReceiver().apply {
            setSaveFile(file)
            setIndex2(2)
            start(SaveInfo.PreferenceSaveInfo(5, 0, UnitType.V, 0, 9, 1000L, 0, 1000))
            setOnSaveFinishListener(listener)
        }
        // setIndex2(2) makes channel index 2 the only active one, and the later writeBytes and
        // setRange calls pass that same index.
        assertEquals(listOf(2), receiver.activeIndexes)
        // The reply to :WAVeform:SAVe:FETCh? starts with 48 bytes of channel parameters.
        val reply = le(500).apply {
            putInt(100); putInt(12); putFloat(0f); putInt(100); putInt(599); putInt(7 + 2)
            putFloat(1f); putFloat(1.5f); putInt(0); putFloat(250f); putInt(1); putFloat(1f)
            position(0)
        }
        receiver.finish()
        receiver.writeBytes(reply, 2)
        receiver.setRange(samples.size, 2)
        receiver.loadWaveData(ShortBuffer.wrap(samples))
        receiver.reset()

        val bytes = file.readBytes()
        // The first 12 bytes are compared whole as the header. The math save below differs at byte
        // 11.
        assertArrayEquals(byteArrayOf(0x11, 0x04, 0x18, 0x20, 2, 0, 0, 0, 1, 0, 0, 0), bytes.copyOfRange(0, 12))
        val jsonLength = ByteBuffer.wrap(bytes, 12, 4).order(ByteOrder.LITTLE_ENDIAN).int
        val json = String(bytes, 16, jsonLength)
        assertTrue(json, json.contains("\"typeCode\":0") && json.contains("\"screenRangeLength\":500"))
        // The file is 16 header bytes, plus the JSON, plus 100 × 2 sample bytes, so nothing
        // follows the samples.
        assertEquals(16 + jsonLength + samples.size * 2, bytes.size)

        val ref = ReferencePlugin().loadReferenceFile(file.path)!!
        // Samples read back unchanged. The info values are then compared as one list against the
        // reference's time info.
        assertArrayEquals(samples, ref.data.data)
        val info = ref.info as ReferenceInfo.TimeInfo
        assertEquals(listOf(100, 7, 75, UnitType.A, 12, 250f), listOf(info.dataLen, info.verScaleIndex, info.verOffset,
            info.verUnitType, info.horScaleIndex, info.sampleRate_MHz))
        assertEquals(100 to 500, info.screenRange.start to info.screenRange.length)
    }

    @Test
    fun aMathWavReadsBackAsAMathReference() {
        val file = File(dir, "math.wav")
        val receiver = WavDataReceiver().apply {
            setSaveFile(file)
            start(SaveInfo.WavSaveInfo(3, 20, "V", 9, 0L, 0, 1000, 3, 20))
        }
        receiver.finish()
        receiver.setRange(4, 0)
        // No writeBytes call comes before these four samples, so this save has no device reply.
        receiver.loadWaveData(ShortBuffer.wrap(shortArrayOf(1, -2, 3, -4)))
        receiver.reset()

        // Byte 11 is 1 here, where the channel save's header has 0.
        assertEquals(1, file.readBytes()[11].toInt())
        val ref = ReferencePlugin().loadReferenceFile(file.path)!!
        assertArrayEquals(shortArrayOf(1, -2, 3, -4), ref.data.data)
        assertEquals("V", (ref.info as ReferenceInfo.MathInfo).verUnitString)
    }
}
