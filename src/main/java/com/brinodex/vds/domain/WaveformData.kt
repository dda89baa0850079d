/*
 * Builds a polling job that reads scope data through LoggerFactory. Each onRead queries waveform
 * data, parses it, shifts its frame ranges and passes status and package to the ScopeHandler. When
 * bus reading is switched on, it then queries and decodes bus data. Any exception in that sequence
 * goes to onError.
 */
package com.brinodex.vds.domain

import com.brinodex.buspkg.BusUtil
import com.brinodex.vds.waveform.WaveformPackageInfo
import com.brinodex.vds.waveform.WaveformPackageParser
import i3.CommandWriter
import app.bus.NamedValue
import s2.ConnectionState
import s2.DataReadCallback
import s2.LoggerFactory
import s2.MessageListener
import s2.Storage

// adjust channelData offset
fun WaveformPackageInfo.adjustChannelOffsets() {
    // Start and end both move back by 2, so a frame keeps its length; for example, 10..50 becomes
    // 8..48.
    frames.forEach {
        it.frameRange.start -= 2
        it.frameRange.end -= 2
    }
}

fun submitWaveformReader(
    io: Storage,
    scopeHandler: ScopeHandler,
    flowDelegate: ConnectionState,
    enableBusPackage:Boolean,
    busSwitchCallback: () -> Boolean
): CommandWriter {

    fun logItem(prefix: String, it: NamedValue) {
        ScopeDataLog.PkgBus.logd("$prefix ${it.name}:${it.value} ")
    }

    val busUtil = BusUtil { prefix, it -> logItem(prefix, it) }

    val runnable = LoggerFactory.create(io, flowDelegate, object : DataReadCallback {
        override fun onRead() {
            try {
                val wavData =
                    io.read(
                        ":WAV:DATA?",
                        400000
                    )
                // Replies that are null or shorter than 1000 bytes are dropped silently: no
                // status, no error and no bus read.
                if (wavData == null || wavData.remaining() < 1000) {
                    return
                }
                val pkg = WaveformPackageParser.parse(wavData)
                pkg.adjustChannelOffsets()
                scopeHandler.onRuntimeStatus(pkg.runtimeStatus)
                // Runtime status goes out for every parsed package, but the package itself goes
                // out only when it is not header-only. The bus read below still runs either way.
                if (!pkg.isHeaderOnly()) {
                    scopeHandler.onWaveformPackage(pkg)
                }
                // Bus data is read only when the fixed flag is true and the callback, asked again
                // on every read, also returns true.
                if (!enableBusPackage||!busSwitchCallback())
                    return

                val byteBuffer = io.read(
                    ":BUS:DATA?",
                    400000
                )
                if (byteBuffer == null || byteBuffer.remaining() <= 0) return
                val buses = busUtil.readBus(byteBuffer)

                scopeHandler.onBusPackage(buses)

            } catch (e: Exception) {
                scopeHandler.onError(e)
            }
        }
    }, object : MessageListener {
        override fun onMessage(message: String) {
            ScopeDataLog.Cmd.logi(message)
        }

        override fun onSizeChanged(sz: Int) {
        }
    })

    return runnable
}
