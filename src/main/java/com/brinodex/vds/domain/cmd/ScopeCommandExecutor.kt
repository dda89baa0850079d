/*
 * Reads captured waveform samples from the instrument one channel at a time and passes them to a
 * sink. It also maps the callback's lifecycle hooks to fixed instrument commands.
 * readDeepMemoryData pages through deep memory with ranged fetch queries, while readWaveformData
 * fetches one saved waveform per channel and retries when nothing comes back. Both call the sink's
 * finish, then setRange, loadWaveData and setIndex for each enabled active channel, then reset
 * after the loop. Calibration, file loading and autoset report their progress to a delegate as
 * ScopeEvents.
 */
package com.brinodex.vds.domain.cmd

import com.brinodex.instr.scope.ScopeDevice as AcquisitionBus
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.instr.scope.ScopeEvent.ConfirmMax
import com.brinodex.instr.scope.ScopeEvent.Empty
import com.brinodex.instr.scope.ScopeEvent.Progress
import com.brinodex.instr.scope.ScopeFrameSink
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.vds.domain.ScopeDataLog
import i3.CommandWriter
import s2.Storage
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ScopeCommandExecutor(
    private val submitor: CommandWriter,
    private val scopeCommandHandler: ScopeCommandHandler,
    private val ioAdapter: Storage,
) : ScopeCallback2 {

    /**
     * Byte size of one fetch read. Samples are 16-bit, so half of this (50,000) is the largest
     * sample chunk requested per range, and each read allows 20 extra bytes.
     */
    val readBufferSize = 100_000

    fun readDeepMemoryData(scope: AcquisitionBus, io: Storage, callback: ScopeFrameSink) {
        try {
            val bufsize = readBufferSize / 2
            // Total samples to read, looked up in deepLens using the timebase's divisionCount as
            // the index.
            val deepmemory = scope.settings.deepLens[scope.timebase.divisionCount].value
            // Chunk size in samples: a deepmemory of 20,000 gives 20,000, while 1,000,000 is
            // clamped to 50,000 and takes 20 ranged fetches.
            val realsize = if (deepmemory < bufsize) deepmemory else bufsize
            ScopeDataLog.Deep.logi("bufsize: $realsize, deepmemory: $deepmemory")
            callback.finish()
            val list = mutableListOf<ChannelControl>()

            // Keeps only channels that are both listed in callback.activeIndexes and
            // probe-enabled; the empty branch drops inactive channels.
            scope.channelList.items.forEach { ch ->
                if (!callback.activeIndexes.contains(ch.probeIndex)) {
                } else {
                    if (ch.isProbeEnabled) {
                        list.add(ch)
                    }
                }
            }
            list.forEach { cha ->
                val index = cha.probeIndex
                // The sink is given the full deep length before any chunk arrives, not the chunk
                // size.
                callback.setRange(deepmemory, index)
                try {
                    // probeIndex is zero-based and the command is one-based, so probeIndex 0 sends
                    // CH1.
                    var cmd = ":WAV:BEG CH${index + 1}"
                    ScopeDataLog.Deep.logi(cmd)
                    io.deleteFile(cmd)
                    Thread.sleep(10)
                    var pre: ByteBuffer = io.readFile(":WAV:PRE?")//过滤错误包
                    ScopeDataLog.Deep.logi(":WAV:PRE? pkg size: ${pre.remaining()}")
                    // A preamble reply shorter than 1000 bytes skips this channel: no ranges are
                    // requested and setIndex is not called for it.
                    if (pre.remaining() < 1000) {
                        return@forEach
                    }
                    var `val` = 0
                    while (`val` < deepmemory) {
                        // Ranges are clipped at the end: with deepmemory 120,000 and realsize
                        // 50,000 the requests are (0,50000), (50000,50000) and (100000,20000).
                        var rangesize: Int = deepmemory - `val`
                        if (rangesize >= realsize) {
                            rangesize = realsize
                        }
                        cmd = String.format(":WAV:RANG %d,%d", `val`, rangesize)
                        ScopeDataLog.Deep.logi(cmd)
                        io.deleteFile(cmd)
                        val temp: ByteBuffer = io.read(":WAV:FETC?", readBufferSize + 20)
                        // The reply is read as little-endian 16-bit samples.
                        temp.order(ByteOrder.LITTLE_ENDIAN)
                        val shorttemp = temp.asShortBuffer()
                        ScopeDataLog.Deep.logi("received: ${shorttemp.remaining()}")
                        callback.loadWaveData(shorttemp)
                        // The offset advances by the samples actually received, so a short reply
                        // makes the next range start where it stopped. An empty reply ends the
                        // loop, which otherwise would never progress.
                        val received = temp.remaining() / 2
                        if (received == 0) break
                        `val` += received
                    }
                    callback.setIndex(index)
                } catch (e: Exception) {
                    // A failure on one channel is logged and the remaining channels are still
                    // read.
                    e.printStackTrace()
                }
            }
            // The end command is sent once, after every channel has been handled.
            io.deleteFile(":WAV:END")
            callback.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Pause after each save fetch, keyed by divisionCount; any other index falls back to 10
         * ms.
         */
        private val delayMsByIndex: Map<Int, Long> = mapOf(0 to 100L, 1 to 200L, 2 to 1000L, 3 to 2000L)
    }

    fun readWaveformData(scope: AcquisitionBus, io: Storage, callback: WaveByteSink) {
        try {
            callback.finish()
            val list = mutableListOf<ChannelControl>()

            scope.channelList.items.forEach { ch ->
                if (!callback.activeIndexes.contains(ch.probeIndex)) {

                } else {
                    if (ch.isProbeEnabled) {
                        list.add(ch)
                    }
                }
            }
            list.forEach { cha ->
                val index = cha.probeIndex
                try {
                    val cmd = ":WAVeform:SAVe:BEGin CH${index + 1}"
                    ScopeDataLog.Deep.logi(cmd)
                    io.deleteFile(cmd)

                    val retryCount = 5
                    val delay: Long = delayMsByIndex[scope.timebase.divisionCount] ?: 10

                    // The attempt number is logged as retryCount - remaining: the first pass has i
                    // = 5 and remaining = 4, so it logs 0.
                    fun tryFetch(remaining: Int): ByteBuffer? {
                        val buffer = io.readFile(":WAVeform:SAVe:FETCh?")
                        Thread.sleep(delay)
                        ScopeDataLog.Deep.logi(":WAVeform:SAVe:FETCh? ${retryCount - remaining} pkg size: ${buffer?.remaining()}")

                        return buffer
                    }

                    var success = false
                    // Up to five attempts; only a null buffer causes another try.
                    for (i in retryCount downTo 1) {
                        val buffer = tryFetch(i - 1)
                        if (buffer != null) {
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            buffer.position(0)
                            // The whole buffer is passed raw from position 0, before the header is
                            // skipped.
                            callback.writeBytes(buffer, index)

                            // The first 500 bytes are skipped before the samples are read: a
                            // 10,500-byte reply gives setRange 5,000 samples.
                            buffer.position(500)
                            val shortBuffer = buffer.asShortBuffer()
                            ScopeDataLog.Deep.logi("received: ${shortBuffer.remaining()}")
                            callback.setRange(shortBuffer.remaining(), index)
                            callback.loadWaveData(shortBuffer)
                            callback.setIndex(index)

                            ScopeDataLog.Deep.logi(":WAVeform:SAVe:END")
                            // The end command is sent only after a successful fetch, never when
                            // all five attempts fail.
                            io.deleteFile(":WAVeform:SAVe:END")
                            success = true
                            break
                        }
                    }
                    if (!success) {
                        println("DirectControl fail ")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            callback.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun stop() {
        submitor.write(":USB:MODE TMC")
    }

    override fun observe(delegate: (ScopeEvent) -> Unit) {
        delegate(ConfirmMax(100))
        submitor.writeWithProgress(
            cmd = ":CALibrate",
            progressCmd = ":CALibrate:PROGress?",
            onProgress = { progress -> delegate(Progress(progress)) },
            onFinish = { data -> delegate(Empty()) }
        )
    }

    override fun connect(factoryCallback: () -> Unit) {
        submitor.write("*RST")
    }

    /**
     * The same *RST text as connect, but sent through ioAdapter rather than submitor.
     */
    override fun reset() {
        ioAdapter.deleteFile("*RST")
    }

    override fun clear() {
        submitor.write(":FAN:DUTY 55")
    }

    override fun loadFile(filepath: String, progressQuery: String, delegate: (ScopeEvent) -> Unit) {
        // The maximum here is 1, while calibration and autoset announce 100.
        delegate(ConfirmMax(1))
        submitor.loadFileWithProgress(
            filepath,
            progressQuery,
            onProgress = { progress -> delegate(Progress(progress)) },
            onFinish = { data -> delegate(Empty()) }
        )
    }

    /**
     * Autoset's own progress fills 0–50 by halving it, then executeBatch progress maps into
     * 50–100. A batch value of 40 reports 70.
     */
    override fun observeStatus(delegate: (ScopeEvent) -> Unit) {
        delegate(ConfirmMax(100))
        submitor.writeWithProgress(
            ":AUToset", ":AUToset:PROGress?",
            onProgress = { progress -> delegate(Progress(progress / 2)) },
            onFinish = { transform ->
                scopeCommandHandler.executeBatch(transform) { delegate(Progress(50 + it!! / 2)) }
                delegate(Progress(100))
                delegate(Empty())
            }
        )
    }
}
