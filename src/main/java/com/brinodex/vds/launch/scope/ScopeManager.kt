/*
 * Keeps one scope controller and the current acquisition flow for the whole app. connect stops the
 * running flow, discards pending input, queries the device identity, then starts a waveform reader
 * and switches to a device flow. switchToDemo replaces the flow with a demo controller instead.
 * The controller, PrefManager and PluginHost are built lazily, and the last two read
 * AppFiles.AppFilesDir, so that directory must be set before their first use.
 */
package com.brinodex.vds.launch.scope

import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.instr.LogSwitch
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.serialization.PrefManager
import com.brinodex.util.NumberUtils
import com.brinodex.vds.domain.FlowGate
import com.brinodex.vds.domain.ScopePackageListener
import com.brinodex.vds.domain.submitWaveformReader
import com.brinodex.vds.instr.PluginHost
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.flow.DeviceScopeFlow
import com.brinodex.vds.launch.scope.flow.FlowLifecycle
import com.brinodex.vds.launch.scope.flow.IdleScopeFlow
import com.brinodex.vds.launch.scope.flow.ScopeFlow
import com.brinodex.vds.launch.scope.flow.ScopeFlowController
import com.brinodex.vds.launch.usb.UsbLog
import app.either.Either
import app.either.Left
import app.either.Right
import i3.CommandWriter as WaveformReader
import app.scope.ScopeController
import app.scope.createController
import s2.Storage
import unnamed.WaveformCollection

/**
 * App 级别的单例仓库，统一管理和 Scope 相关的状态与操作
 */
object ScopeManager {

    /**
     * The lambda reads flowState each time it runs, so the controller follows later flow switches.
     */
    private val instrumentLazy by lazy {
        createController(ScopeOption.defaultOption) { flowState.flowState }
    }

    private val instrument: ScopeController get() = instrumentLazy

    val scopeInstrument: ScopeDevice get() = instrument

    private val prefManagerLazy by lazy {
        PrefManager(AppFiles.AppFilesDir, scopeInstrument)
    }

    val prefManager get() = prefManagerLazy

    val vdsInstrument get() = vdsInstrLazy

    private val vdsInstrLazy by lazy {
        PluginHost(AppFiles.AppFilesDir, scopeInstrument)
    }

    /**
     * Starts idle. connect and switchToDemo stop the old flow before replacing it.
     */
    private var flowState: ScopeFlow = IdleScopeFlow()

    /** App 启动之后最新一次连接状态 */
    var lastResult: Either<String, DeviceIdentity> = Left("")
        private set

    private var activeDevice: WaveformReader? = null

    private fun queryIdentity(ioAdapter: Storage): DeviceIdentity? {
        // Tries up to ten times and waits 500 ms after each failed try, so an unrecognized device
        // takes at least five seconds to return null.
        for (attempts in 0..9) {
            val bindIOAdapter = ioAdapter.resolvePath("*IDN?")
            Log.e("测试", "bindIOAdapter.length: ${bindIOAdapter.length}")
            UsbLog.Connect.logi("bindIOAdapter: ${bindIOAdapter.length}")
            Log.e("测试", "it: $bindIOAdapter")
            val items = bindIOAdapter.split(" ")
            UsbLog.Connect.logi("bindIOAdapter: $items")
            Log.e("测试", "bindIOAdapter: $items")
            // The reply split on single spaces must give exactly four items. Items 1 to 3 become
            // module, serial number and version, and item 0 is not used. Firmware is queried only
            // after a well-formed reply.
            if (items.size == 4) {
                Log.e("测试", "延迟没有执行")
                val firmware = ioAdapter.resolvePath(":SYSTem:FIRMware?")
                Log.e("测试", "firmware$firmware")
                return DeviceIdentity(
                    module = items[1],
                    sn = items[2],
                    version = items[3],
                    bandwidth = "100M",
                    originResp = bindIOAdapter,
                    firmware = firmware,
                )
            } else {
                NumberUtils.sleepMillis(500)
                Log.e("测试", "延迟500ms")
            }
        }
        return null
    }

    val activeDevice2: WaveformReader? get() = activeDevice

    fun connect(ioAdapter: Storage): Either<String, DeviceIdentity> {
        flowState.stop()

        // The result is discarded before the identity query is sent.
        ioAdapter.readString(400_000)

        // On failure, the stopped old flow stays in place and activeDevice is unchanged.
        val identity = queryIdentity(ioAdapter) ?: return Left("Device unrecognized by query *idn? with response")

        // Start reading waveform packages from the device
        val flowGate = FlowGate()
        val firmwareValid = identity.isFirmwareValid
        val reader = submitWaveformReader(
            ioAdapter,
            ScopePackageListener(scopeInstrument, instrument),
            flowGate,
            firmwareValid,
        ) {
            // Reports whether either the main channel or the sub channel of the acquisition is
            // enabled.
            scopeInstrument.acquisition.mainChannel.isEnabled ||
                    scopeInstrument.acquisition.subChannel.isEnabled
        }

        // The reader and the flow share the same gate.
        flowState = DeviceScopeFlow(ioAdapter, reader, scopeInstrument, flowGate)
        activeDevice = reader
        return Right(identity)
    }

    fun connectAndRemember(ioAdapter: Storage): Either<String, DeviceIdentity> {
        return connect(ioAdapter).also { either ->
            lastResult = either
            // The hidden flag and lastResult are updated on every outcome, but workMode becomes
            // Real only on success; a failed attempt leaves the mode as it was.
            RuntimeConfig.setHidden(either.isRight())
            either.ifRight {
                RuntimeConfig.workMode = RuntimeConfig.WorkMode.Real
            }
        }
    }

    fun getScopeFlow(): FlowLifecycle {
        return flowState
    }

    fun initialize() {
        // Logging is switched on only on Android 11 (API 30) and later.
        LogSwitch.enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        // Forces the lazy members in order; prefManager and vdsInstrument both read
        // scopeInstrument.
        instrument
        prefManager
        vdsInstrument
    }

    fun switchToDemo(owner: ViewModelStoreOwner) {
        // Stops the current flow and releases all plugins before the demo controller takes over
        // with the given owner.
        flowState.stop()
        RuntimeConfig.workMode = RuntimeConfig.WorkMode.Demo
        vdsInstrument.pluginManager.releaseAll()
        flowState = ScopeFlowController(scopeInstrument, instrument, owner)
    }

    fun stopFlow() {
        flowState.stop()
    }

    fun pushFrames(channelFrames: WaveformCollection) {
        // Hands frames directly to the controller's channel states, whichever flow is active.
        instrument.channelStates.accept(channelFrames)
    }
}
