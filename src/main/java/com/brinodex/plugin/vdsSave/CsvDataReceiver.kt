/*
 * Streams one channel's samples into a CSV file as time,voltage rows. VdsSavePlugin sets the file
 * and channel, and then beginSave opens a CsvSaveWriter. setRange fixes the record length and
 * sample period and writes the header. Each loadWaveData call then appends rows, and elapsedTime
 * keeps counting across calls. finish clears the counters, while reset closes the writer and
 * reports the file to the listener.
 */
package com.brinodex.plugin.vdsSave

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.util.BitShifts
import app.scope.util.timebaseOffset
import java.io.File
import java.nio.ShortBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * for csv file
 */
class CsvDataReceiver(private val scope: ScopeDevice) : DataReceiver(), WaveByteSink {

    /**
     * Starts as channel 0; setIndex2 replaces it with the single requested channel.
     */
    override val activeIndexes: MutableList<Int> = mutableListOf(0)

    private var recordLength = 0

    private var samplePeriod = 0f
    /**
     * Time of the next row in seconds. It carries over between loadWaveData calls and returns to 0
     * only in finish.
     */
    private var elapsedTime = 0f
    private var writer: CsvSaveWriter? = null
    private var saveInfo: VdsCsvFileScopeChannelInfo? = null

    /**
     * Closes and drops the writer, then always reports true with the current file; the timing
     * fields are left unchanged.
     */
    override fun reset() {
        recordLength = 0
        writer?.close()
        writer = null
        finishCallback?.onSaveFinished(true, file)
    }

    override fun setRange(start: Int, end: Int) {
        recordLength = start
        // Gives the sample period in seconds: timebaseOffset is divided by 1e9 and by the record
        // length. For example, 1_000_000 over 1000 points gives 1e-6 s per row.
        samplePeriod =
            scope.timebase.timebaseOffset / 1_000_000_000f / recordLength //per sample sec per sample

        val info = mutableMapOf(
            "GenTime" to SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date()),
            "Record Length" to "$recordLength Points"
        )

        // Channel details stored by beginSave are merged over the two base entries; without
        // beginSave, only GenTime and Record Length remain.
        saveInfo?.let { info.putAll(buildInfoMap(it, recordLength)) }
        // Both writer calls do nothing until beginSave has created a writer.
        writer?.setInfoMap(info)
        writer?.writeHeader()
    }


    override fun loadWaveData(data: ShortBuffer) {
        // With no save info, verScale is 0.0, so every voltage written is 0.
        val verScale = saveInfo?.verScale ?: 0.0
        val verOffset = saveInfo?.verOffset ?: 0
        val tmpMutList = mutableListOf<String>()

        data.remaining().also { total ->
            for (i in 0 until total) {
                val high = BitShifts.shiftRight7Short(data[i]) - verOffset
                // Scales the offset-corrected value by verScale per vertical grid pixel. For
                // example, high 50, verScale 0.5 and 25 pixels per grid give 1.0.
                val volt = high * (verScale / scope.settings.verticalPixelPerGrid)
                tmpMutList.add("$elapsedTime,$volt")
                elapsedTime += samplePeriod
            }
        }
        // Every row from one buffer goes to the writer in a single call.
        writer?.writeRows(tmpMutList)
    }

    /**
     * Clears the timing state so the next capture starts at time 0; the writer stays open until
     * reset.
     */
    override fun finish() {
        recordLength = 0
        elapsedTime = 0f
        samplePeriod = 0f
        finishCallback?.onSaveReset()
    }

    fun setSaving(enable: Boolean) {
    }

    fun createCsvFile(csvDir: File, fileName: String): File {
        return File(csvDir, "$fileName.csv")
    }

    /**
     * Reads the file set by setSaveFile and returns false when none is set or the writer cannot be
     * built. saveInfo is stored even when the writer fails.
     */
    fun beginSave(info: VdsCsvFileScopeChannelInfo): Boolean {
        return file?.let { mFile ->
            saveInfo = info
            try {
                writer = CsvSaveWriter(mFile)
            } catch (e: Exception) {
                e.printStackTrace()
                // Returns from beginSave itself, leaving any earlier writer in place.
                return false
            }

            setSaving(true)
            true
        } ?: run {
            false
        }

    }
}
