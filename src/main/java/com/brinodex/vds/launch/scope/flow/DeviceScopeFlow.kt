/*
 * Connects a real device to the host. Events from ScopeEvents start waveform, deep-memory and
 * parallel reads, which ScopeCommandExecutor performs through the Storage and CommandWriter, each
 * wrapped in flowDelegate.runWithAcquisitionPaused. Meanwhile ScopeCommandHandler forwards host
 * state changes to the device, and the executor also serves as flowState. Property initializers
 * run in order, so the bus subscription exists before init resets flowState and starts
 * acquisition. stop tears everything down in a fixed order and closes the Storage last.
 */
package com.brinodex.vds.launch.scope.flow

import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.domain.FlowGate
import com.brinodex.vds.domain.cmd.ParallelDataCollector
import com.brinodex.vds.domain.cmd.ScopeCommandExecutor
import com.brinodex.vds.domain.cmd.ScopeCommandHandler
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.DeviceHostLog
import app.scope.ScopeEvents
import s2.Storage
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import i3.CommandWriter

/**
 * 真实设备订阅
 *
 * @param ioAdapter             device->host
 * @param submitor              host->device
 * @param scope                 host状态镜像
 */
class DeviceScopeFlow(
    private val ioAdapter: Storage,
    private val submitor: CommandWriter,
    private val scope: ScopeDevice,
    private val flowDelegate: FlowGate,
) : ScopeFlow {
    //host状态变更通知device
    private val commandSender = ScopeCommandHandler(
        scope,
        { submitor },
        DeviceHostLog.Hal::loge
    )
    /**
     * Uses the same CommandWriter and Storage as commandSender, and handleEvent's reads pass that
     * Storage again.
     */
    private val executor =
        ScopeCommandExecutor(submitor, commandSender, ioAdapter)

    override val flowState: ScopeCallback2
        get() = executor

    //event bus系统的回调
    private val busRegistration: ScopeCallback =
        ScopeEvents.subscribe(object {
            // POSTING delivers on the poster's thread, so each read runs on, and may block,
            // whichever thread posted the event.
            @Subscribe(threadMode = ThreadMode.POSTING)
            @Throws(InterruptedException::class)
            fun onEvent(e: ScopeEvent) {
                handleEvent(e)
            }
        })

    @Throws(InterruptedException::class)
    private fun handleEvent(event: ScopeEvent) {
        // Event types other than the three reads are ignored. ParallelRead reuses the deep-memory
        // read, with a ParallelDataCollector wrapped around event.receiver.
        when (event) {
            is ScopeEvent.WaveformRead -> {
                flowDelegate.runWithAcquisitionPaused {
                    executor.readWaveformData(scope, ioAdapter, event.target)
                }
            }

            is ScopeEvent.DeepMemoryRead -> {
                flowDelegate.runWithAcquisitionPaused {
                    executor.readDeepMemoryData(scope, ioAdapter, event.target)
                }
            }

            is ScopeEvent.ParallelRead -> {
                flowDelegate.runWithAcquisitionPaused {
                    executor.readDeepMemoryData(
                        scope,
                        ioAdapter,
                        ParallelDataCollector(event.receiver)
                    )
                }
            }

            else -> {}
        }
    }

    init {
        initScope()
    }

    private fun initScope() {
        // scope.reset() would reach the flow ScopeManager still holds, not this one
        flowState.reset()
        scope.timebase.setAcquiring(true)
    }

    /**
     * The gate is locked and auto refresh turned off before the command handler is disposed, and
     * ioAdapter is closed only after all of these.
     */
    override fun stop() {
        RuntimeConfig.setHidden(false)

        flowDelegate.setLocked(true)

        setEnabled(false)
        commandSender.dispose()

        busRegistration.notifyChanged()

        ioAdapter.close()
    }

    /**
     * Maps enabling directly onto the gate's auto refresh; stop calls it with false.
     */
    override fun setEnabled(enabled: Boolean) {
        flowDelegate.setAutoRefresh(enabled)
    }


}
