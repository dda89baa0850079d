package com.brinodex.vds.launch.userset.vm

import androidx.lifecycle.ViewModel
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.DeviceIdentity
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.model.FirmwareEntity
import com.brinodex.vds.launch.userset.model.FirmwareRepository
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class FirmwareUpdateViewModel : ViewModel() {
    val deviceSerial: String
        get() = currentScopeConfig.bandwidth

    private val currentScopeConfig: DeviceIdentity
        get() = ScopeManager.lastResult.rightOrNull() ?: DeviceIdentity()

    val firmwareVersion: String
        get() = currentScopeConfig.firmware

    private var cacheDir: File? = null
    private var updateCallback: ((Int, File?) -> Unit)? = null
    //callback
    private var eventDelegate: ((ScopeEvent) -> Unit)? = null

    private fun findUpdateUrl(firmwareEntity: FirmwareEntity): String? {
        val version = firmwareVersion.ifEmpty { "V1.04.001" }

        val cl = version.split(".")
        if (cl.size < 3) {
            return ""
        }

        val updateEntry = firmwareEntity.data.firstOrNull {
            it.fileCode.split(".").run {
                if (size < 3) {
                    return@run false
                }
                if (get(0) != cl[0]) {
                    return@run false
                }
                if (get(1) != cl[1]) {
                    return@run false
                }

                if (get(2).toInt() <= cl[2].toInt()) {
                    return@run false
                }

                return@run true
            }
        }
        return updateEntry?.filePath
    }


    val deviceName: String
        get() = currentScopeConfig.module


    val deviceType: String
        get() = currentScopeConfig.sn


    val deviceId: String
        get() = currentScopeConfig.version

    fun stopAcquire() {
        ScopeManager.scopeInstrument.clear()
    }

    fun startTransfer(
        filepath: String,
        progressQuery: String,
        delegate: (ScopeEvent) -> Unit
    ) {
        ScopeManager.scopeInstrument.loadFile(filepath, progressQuery) { delegate(it) }
    }

    /**
     * [ret 1 -> 开始更新][ret 2 -> 固件信息获取失败][ret 3 -> 获取升级文件地址失败][ret 4 -> 目前是最新版-不需要升级]
     */
    fun startUpdate(
        c: File?, updateCallback: (ret: Int, firmware: File?) -> Unit,
        delegate: (ScopeEvent) -> Unit
    ) {
        this.cacheDir = c
        this.updateCallback = updateCallback
        this.eventDelegate = delegate
        if (RuntimeConfig.isHidden().not()) {
            updateCallback(1, null)
            return
        }
        val firmwareEntity = FirmwareRepository.getFirmware()
        if (firmwareEntity == null) {
            updateCallback(2, null)
            return
        }


        val updateUrl = findUpdateUrl(firmwareEntity)

        if (updateUrl == null) {
            updateCallback(3, null)
            return
        }

        if (updateUrl == "") {
            updateCallback(4, null)
            return
        }

        delegate(ScopeEvent.ConfirmMax(100))
        delegate(ScopeEvent.Progress(40))
        FirmwareRepository
            .downloadFile(updateUrl, downloadCallback)
    }

    private val downloadCallback: (ResponseBody?) -> Unit = {
        writeDownloadedZip(it)
    }

    private fun writeDownloadedZip(response: ResponseBody?) {
        val fn = { progress: Int ->
            eventDelegate?.invoke(ScopeEvent.Progress(progress))
        }
        val notifyDownloadResult = { ret: Int, firmware: File? ->
            eventDelegate?.invoke(ScopeEvent.Empty())
            updateCallback?.invoke(ret, firmware)
        }
        fn(70)
        response ?: run {
            notifyDownloadResult(5, null)
            return
        }

        var bis: InputStream? = null
        var bos: OutputStream? = null
        try {
            val firmwareFile: File =
                File(cacheDir, System.currentTimeMillis().toString() + "." + "zip")

            var length: Int
            val buf = ByteArray(4096)

            bis = response.byteStream()
            bos = FileOutputStream(firmwareFile)

            length = bis.read(buf)
            while (length != -1) {
                bos.write(buf, 0, length)
                length = bis.read(buf)
            }

            bos.flush()
            fn(100)
            notifyDownloadResult(-1, firmwareFile)
            return
        } catch (e: IOException) {
            notifyDownloadResult(5, null)
        } finally {
            bis?.close()
            bos?.close()
        }
    }

    fun resetScopeSession() {
        ScopeManager.scopeInstrument.stop()
    }
}
