/*
 * Streams oscilloscope waveform data into a save file through a BinarySaveWriter. start opens the
 * writer for the file supplied by DataReceiver and attaches the SaveInfo. writeBytes then decodes
 * a 48-byte channel header and copies its settings into that SaveInfo. loadWaveData appends raw
 * sample bytes, setRange writes the payload only between acquisitions, finish writes the header
 * and reset closes the writer. Every entry point is synchronized on the receiver, and all of them
 * except start rely on the writer that start created.
 */
package com.brinodex.plugin.vdsSave

import app.bytes.ByteConverter
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.util.UnitType
import java.io.File
import java.nio.ByteBuffer
import java.nio.ShortBuffer

class WavDataReceiver : DataReceiver(), WaveByteSink {
    private var param: SaveInfo? = null
    private var recording = false
    /**
     * False while samples are arriving: loadWaveData clears it and finish sets it again, and
     * setRange acts only when it is true.
     */
    private var idle = true// 处于接收数据等待间隔

    private var writer: BinarySaveWriter? = null
    /**
     * Only channel index 0 is reported as active.
     */
    override val activeIndexes: MutableList<Int> = mutableListOf(0)

    @Synchronized
    fun start(info: SaveInfo): Boolean {
        // Returns false without touching any state when no target file is set.
        val saveFile = file ?: return false
        this.param = info
        writer = BinarySaveWriter(saveFile)
        writer!!.setSaveInfo(info)
        notifyRecording(true)
        return true
    }

    open fun createWavFile(dir: File, fileNameStr: String): File = File(dir, "$fileNameStr.wav")

    // Reads the 48-byte channel parameter header
    private fun parseParam(buffer: ByteBuffer): ScopeChannelParam? {
        // Twelve 4-byte fields make 48 bytes. A shorter buffer yields null and keeps its position;
        // otherwise the position advances by 48 and values follow the buffer's byte order.
        return if (buffer.remaining() < 48) null else {
            val dataLen = buffer.int
            val horScaleIndex = buffer.int
            val horOffsetTime = buffer.float
            val screenStart = buffer.int
            val screenEnd = buffer.int
            // The stored index is offset by two, so a raw value of 5 becomes 3.
            val verScaleIndex = buffer.int - 2
            val probeMultipleV = buffer.float
            val verOffset = buffer.float
            val drawMode = buffer.int
            val sampleRate = buffer.float
            val probeType = buffer.int
            val probeMultipleA = buffer.float
            ScopeChannelParam(
                dataLen,
                horScaleIndex,
                horOffsetTime,
                screenStart,
                screenEnd,
                verScaleIndex,
                verOffset,
                probeMultipleV,
                probeMultipleA,
                probeType,
                drawMode,
                sampleRate,
            )
        }
    }

    @Synchronized
    override fun writeBytes(bb: ByteBuffer, dataSize: Int) {
        // Calls with a dataSize above 3 are ignored.
        if (dataSize > 3) return
        val channel = param ?: return
        // Only preference-style save info receives the decoded settings.
        if (channel !is SaveInfo.PreferenceSaveInfo) return
        val channelParam = parseParam(bb) ?: return
        if (channelParam.screenEnd >= channelParam.screenStart) {
            // The range is inclusive, so start 100 and end 599 give 500 points.
            val screenLen = channelParam.screenEnd - channelParam.screenStart + 1
            InstrContextLog.Trg.logd("WavFileDataReceiver screenLen $screenLen")
            channel.dataLen = channelParam.dataLen
            channel.verScaleIndex = channelParam.verScaleIndex
            // The offset is scaled by 50 and truncated toward zero, so 1.5 becomes 75 and -0.03
            // becomes -1.
            channel.verOffset = (channelParam.verOffset * 50).toInt()
            channel.verUnitType = if (channelParam.probeType == 0) UnitType.V else UnitType.A
            channel.horScaleIndex = channelParam.horScaleIndex
            channel.sampleRate_MHz = channelParam.sampleRate_MHz
            channel.screenRangeStart = channelParam.screenStart
            channel.screenRangeLength = screenLen
        }
        // The save info is pushed to the writer even when the screen range is inverted and the
        // fields above were left as they were.
        writer!!.setSaveInfo(channel)
    }

    @Synchronized
    override fun setRange(start: Int, end: Int) {
        if (idle) {
            writer!!.writePayload()
        }
    }

    @Synchronized
    override fun loadWaveData(data: ShortBuffer) {
        recording = true
        idle = false
        // Samples are converted to bytes and written without any header; finish adds the header
        // later.
        val bytes = ByteConverter.getInstance().toBytes(data)
        writer!!.writeRaw(bytes)
    }

    @Synchronized
    override fun finish() {
        recording = false
        idle = true
        writer!!.writeHeader()
        if (null != finishCallback) finishCallback!!.onSaveReset()
    }

    @Synchronized
    override fun reset() {
        // The writer is closed and dropped, so another start is needed before any further writes.
        writer!!.close()
        writer = null
        // Reports whether samples were still arriving: false after finish, true if reset follows
        // loadWaveData without a finish.
        if (null != finishCallback) finishCallback!!.onSaveFinished(recording, file)
    }


    data class ScopeChannelParam(
        val dataLen: Int,
        val horScaleIndex: Int,
        val horOffsetTime_uS: Float,
        val screenStart: Int,
        val screenEnd: Int,
        val verScaleIndex: Int,
        val verOffset: Float,
        val probeMultipleV: Float,
        val probeMultipleA: Float,
        val probeType: Int,
        val drawMode: Int,
        val sampleRate_MHz: Float,
    )

    open fun notifyRecording(recording: Boolean) {}
}
