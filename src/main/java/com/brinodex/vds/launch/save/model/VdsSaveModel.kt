/*
 * Saves a scope channel or math trace to a WAV or CSV file through the save plugin, and fills
 * reference files by download or WAV export. A save request refuses reference channels and names
 * that already exist, stores the caller's callback, builds an info record from the current scope
 * or math state, and asks the plugin for a sink. Channel sinks are attached to the scope, while
 * math data is written straight into its sink. The shared saveListener reports the result through
 * the most recently stored callback. A per-day stamp decides whether the WAV and CSV count
 * settings are reset to 1 at construction.
 */
package com.brinodex.vds.launch.save.model

import app.buffer.forEachIndexedInt
import app.reference.ReferencePlugin
import app.scope.util.deepLenValue
import app.scope.util.timebaseOffset
import app.scope.util.voltagePerDivRaw
import app.ui.isChannel
import app.ui.isReference
import app.either.BooleanConsumer
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeFrameSink
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.plugin.math.MathPlugin
import com.brinodex.plugin.vdsSave.SaveFinishListener
import com.brinodex.plugin.vdsSave.SaveFormat
import com.brinodex.plugin.vdsSave.SaveInfo
import com.brinodex.plugin.vdsSave.VdsCsvFileScopeChannelInfo
import com.brinodex.plugin.vdsSave.VdsSavePlugin
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.DeviceHostLog
import com.brinodex.vds.launch.scope.ScopeManager
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ShortBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only one instance is created, through getInstance.
 */
class VdsSaveModel private constructor() {
    private val saveConfig: VdsSavePlugin by lazy { ScopeManager.vdsInstrument.pluginManager.savePlugin }
    private val scopeSettings: ReferencePlugin by lazy { ScopeManager.vdsInstrument.pluginManager.referencePlugin }
    private val mathSettings: MathPlugin by lazy { ScopeManager.vdsInstrument.pluginManager.mathPlugin }
    private val scope get() = ScopeManager.scopeInstrument
    private val mathModel: MathController by lazy { MathController.getInstance() }

    /**
     * Each save or export overwrites this, so saveListener always reports to the latest request's
     * callback.
     */
    private var pendingCallback: ((Int) -> Unit)? = null

    /**
     * Success reports 0 and failure reports 2; on failure an existing file is deleted first; with
     * no stored callback the result is dropped.
     */
    private val saveListener = object : SaveFinishListener {
        override fun onSaveReset() {}
        override fun onSaveFinished(success: Boolean, file: File?) {
            if (!success && file != null && file.exists()) {
                file.delete()
            }
            pendingCallback?.invoke(if (success) 0 else 2)
        }
    }

    /**
     * endPoint and startPoint hold the day a WAV or CSV save last started (set in saveChannel); on
     * another day the matching count (decimation or frameCount) goes back to 1.
     */
    init {
        if (saveConfig.endPoint != getDateStamp()) {
            setFormatCount(1, SaveFormat.Wav)
        }
        if (saveConfig.startPoint != getDateStamp()) {
            setFormatCount(1, SaveFormat.Csv)
        }
        // Whenever the plugin reports a change, format and depth are written back through the
        // setters; the Boolean is ignored.
        saveConfig.resultCallback = BooleanConsumer(::onSettingsChanged)
    }

    private fun onSettingsChanged(result: Boolean) {
        setSaveFormat(saveConfig.saveFormat)
        setSaveDepth(saveConfig.sampleRate)
    }

    // 当天日期，格式 yyyyMMdd
    private fun getDateStamp(): Int = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        .format(Date())
        .toInt()

    /**
     * getActiveParams must be non-null, or !! throws; callers check this first. FFT results get
     * CSV info with currentIndex and activeSetting, other math types get WAV info with the
     * timebase's channelCount and triggerPosition; both take the start and length of the screen
     * range.
     */
    private fun buildMathSaveInfo(): SaveInfo {
        val mathResultParams = mathModel.getActiveParams()!!
        val range = mathResultParams.context.screenRange
        return if (mathModel.mathType == MATHTYPE.FFT) {
            SaveInfo.CsvSaveInfo(
                mathModel.scaleIndex, mathSettings.offsetPixels,
                mathSettings.buildDisplayName(), mathModel.currentIndex, mathModel.activeSetting.toLong(),
                range.start, range.length, mathModel.scaleIndex, mathSettings.offsetPixels
            )
        } else {
            SaveInfo.WavSaveInfo(
                mathModel.scaleIndex, mathSettings.offsetPixels,
                mathSettings.buildDisplayName(), scope.timebase.channelCount,
                scope.timebase.triggerPosition, range.start, range.length,

                mathModel.scaleIndex, mathSettings.offsetPixels
            )
        }
    }

    /**
     * In Navigation mode the start point and time come from the timebase position and window,
     * otherwise from channelCount and triggerPosition. The probe is passed as its index in the
     * probes list, which is -1 when the value is not listed.
     */
    private fun buildWavChannelInfo(channelIndex: Int): SaveInfo.PreferenceSaveInfo {
        val channelTrace = scope.channelList[channelIndex] as ChannelControl
        val length = scope.timebase.deepLenValue
        val (startPoint, startTime) = if (RuntimeConfig.graphMode == GraphMode.Navigation) {
            scope.timebase.timebase.position to scope.timebase.timebase.window
        } else {
            scope.timebase.channelCount to scope.timebase.triggerPosition
        }
        InstrContextLog.Trg.logd("buildWavScopeChannelSaveInfo:${channelTrace.unit}")
        return SaveInfo.PreferenceSaveInfo(
            channelTrace.range, channelTrace.channelIndex, channelTrace.unit,
            scope.settings.probes.indexOf(channelTrace.displayValue), startPoint, startTime,
            0, 1000, 0.0f, channelTrace.range, channelTrace.channelIndex, length
        )
    }

    /**
     * All scales divide raw values by 1e12, e.g. voltagePerDivRaw 2e9 with 25 vertical pixels per
     * grid gives verScale 2e9 × 25 / 1e12 = 0.05; triggerTime is timebaseOffset × memoryDepth /
     * 1e12, and probe drops any fraction.
     */
    private fun buildChannelSaveInfo(channelIndex: Int): VdsCsvFileScopeChannelInfo {
        val channel = (scope.channelList[channelIndex]) as ChannelControl
        return VdsCsvFileScopeChannelInfo(
            source = channelIndex,
            verScale = channel.voltagePerDivRaw * scope.settings.verticalPixelPerGrid / 1e12,
            horScale = scope.settings.horizontalPixelPerGrid * scope.timebase.timebaseOffset / 1e12,
            triggerTime = scope.timebase.timebaseOffset * scope.timebase.memoryDepth / 1e12,
            verOffset = channel.channelIndex,
            verUnit = channel.unit.name,
            horUnit = "s",
            probe = channel.displayValue.toInt()
        )
    }

    /**
     * Only hardware channels start a save; for any other type nothing starts and the stored
     * callback is not called.
     */
    private fun saveChannelCsv(type: ChannelType, file: String) {
        if (type.isChannel()) {
            // The enum ordinal serves as the channelList index, so ChannelType order must match
            // channelList order.
            val channelIndex: Int = type.ordinal
            val channelInfo = buildChannelSaveInfo(channelIndex)
            scope.setSink(saveConfig.startCsvSave(channelIndex, file, channelInfo, saveListener))
        }
    }

    private fun saveChannelWav(type: ChannelType, file: String) {
        val channelIndex: Int = type.ordinal
        if (type.isChannel()) {
            val target = saveConfig.resolveSaveFile(file)
            val channelInfo = buildWavChannelInfo(channelIndex)
            scope.setSink(
                saveConfig.startWavSave(channelIndex, target, channelInfo, saveListener),
            )
        } else if (type == ChannelType.Math) {
            if (mathModel.getActiveParams() == null) {
                pendingCallback?.invoke(2)
                return
            }
            val target = saveConfig.resolveSaveFile(file)
            val mathInfo = buildMathSaveInfo()
            val sink = saveConfig.startWavSave(type.ordinal, target, mathInfo, saveListener)
            writeMathData(mathModel, sink)
        }
    }

    /**
     * Calls finish on the sink, then, if a math result exists, copies it as shorts and feeds it in
     * the order setRange, loadWaveData, setIndex(0), reset. Outside Normal mode each value is
     * doubled before toShort, which keeps only the low 16 bits: 20000 becomes 40000 and ends up as
     * -25536.
     */
    private fun writeMathData(
        model: MathController,
        sink: ScopeFrameSink
    ) {
        sink.finish()
        model.getActiveParams()?.also { result ->
            val shorts = ShortArray(result.data.size())
            if (RuntimeConfig.graphMode == GraphMode.Normal) {
                result.data.forEachIndexedInt { i, value -> shorts[i] = value.toShort() }
            } else {
                result.data.forEachIndexedInt { i, value -> shorts[i] = (value * 2).toShort() }
            }
            val shortBuffer = ShortBuffer.wrap(shorts)
            sink.setRange(result.data.size(), 0)
            sink.loadWaveData(shortBuffer)
            sink.setIndex(0)
            sink.reset()
        }
    }

    /**
     * Replaces whatever sink the scope has with one that only logs.
     */
    fun ScopeDevice.attachLogger() {
        setSink(ScopeDataLogger(this))
    }

    /**
     * Logs data lengths and never stores samples; activeIndexes is fixed when the logger is built.
     */
    private class ScopeDataLogger(scope: ScopeDevice) : WaveByteSink {
        override val activeIndexes: List<Int>

        init {
            activeIndexes = scope.channelList.getIndices()
        }

        override fun setRange(channelDataLength: Int, channelIndex: Int) {
            DeviceHostLog.SerialDeep.logi("channelDataLength: $channelDataLength channelIndex:$channelIndex")
        }

        override fun loadWaveData(data: ShortBuffer) {
            DeviceHostLog.SerialDeep.logi("data: ${data.remaining()}")
        }
    }


    /**
     * Save depth is stored in the plugin's sampleRate field.
     */
    fun getSaveDepth(): Int = saveConfig.sampleRate
    fun setSaveDepth(i: Int) {
        saveConfig.sampleRate = i
    }

    fun getSaveFormat(): SaveFormat = saveConfig.saveFormat
    fun setSaveFormat(format: SaveFormat) {
        saveConfig.saveFormat = format
    }

    /**
     * WAV uses decimation and every other format uses frameCount.
     */
    fun getFormatCount(formatType: SaveFormat): Int =
        if (formatType == SaveFormat.Wav) saveConfig.decimation
        else saveConfig.frameCount

    fun setFormatCount(i: Int, formatType: SaveFormat) {
        if (formatType == SaveFormat.Wav) {
            saveConfig.decimation = i
        } else {
            saveConfig.frameCount = i
        }
    }

    /**
     * Attaching the logger replaces any running save sink on the scope.
     */
    fun attachCurrentScope() = scope.attachLogger()

    /**
     * 保存通道波形
     * callback 结果：0=保存成功、1=重名、2=通道不支持或保存失败
     * */
    fun saveChannel(channel: ChannelType, fileName: String, callback: (Int) -> Unit) {
        // The reference and duplicate-name checks run before the callback is stored, so codes 2
        // and 1 are returned synchronously.
        if (channel.isReference()) {
            callback(2)
            return
        }
        if (saveConfig.fileExists(fileName)) {
            callback(1)
            return
        }
        pendingCallback = callback
        // Stamping endPoint with today keeps init from resetting the WAV count later the same day.
        if (getSaveFormat() == SaveFormat.Wav) {
            saveConfig.endPoint = getDateStamp()
            saveChannelWav(channel, fileName)
            return
        }

        // The CSV path has no math support, so Math reports 2.
        if (channel == ChannelType.Math) {
            callback(2)
            return
        }
        saveConfig.startPoint = getDateStamp()
        saveChannelCsv(channel, fileName)
    }

    /**
     * Downloads urlStr with GET into reference file i and returns its absolute path, or "" after
     * an IOException. The connect timeout is 5 seconds, and an existing file is overwritten from
     * the start.
     */
    fun downloadFile(i: Int, urlStr: String): String {
        var inputStream: BufferedInputStream? = null
        var outputStream: FileOutputStream? = null
        var fileName = saveConfig.createRefFile(i)
        try {
            // 打开 HTTP 连接
            val connection = URL(urlStr).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5 * 1000
            inputStream = BufferedInputStream(connection.inputStream)

            if (!fileName.exists()) {
                // A file with no parent directory makes parentFile!! throw.
                if (!fileName.parentFile!!.exists()) {
                    fileName.parentFile!!.mkdirs()
                }
                fileName.createNewFile()
            }
            outputStream = FileOutputStream(fileName)
            val buffer = ByteArray(1024 * 4)
            var len: Int
            // 开始读取
            while ((inputStream.read(buffer).also { len = it }) != -1) {
                outputStream.write(buffer, 0, len)
                outputStream.flush()
            }
            outputStream.flush()
            return fileName.absolutePath
        } catch (e: IOException) {
            // After an error the method falls through to return "", and any partly written file is
            // kept.
            e.printStackTrace()
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * Always writes WAV to reference file i, whatever the save format, and returns its path before
     * the save completes; a refused request returns "". The outcome arrives through saveListener,
     * or at once as 2 for a reference channel or missing math result.
     */
    fun exportChannel(channel: ChannelType, i: Int, callback: (Int) -> Unit): String {
        if (channel.isReference()) {
            callback(2)
            return ""
        }

        val target = saveConfig.createRefFile(i)
        // Stored before the math check, so a refused math export still replaces the previous
        // callback.
        pendingCallback = callback
        if (channel == ChannelType.Math) {
            if (mathModel.getActiveParams() == null) {
                callback(2)
                return ""
            }
            val mathInfo = buildMathSaveInfo()
            val sink = saveConfig.startWavSave(channel.ordinal, target, mathInfo, saveListener)
            writeMathData(mathModel, sink)
        } else {
            val channelInfo = buildWavChannelInfo(channel.ordinal)
            val sink =
                saveConfig.startWavSave(channel.ordinal, target, channelInfo, saveListener)
            scope.setSink(sink)
        }
        return target.absolutePath
    }

    companion object {
        /**
         * Created on the first getInstance call and reused after that.
         */
        private var instance: VdsSaveModel? = null

        fun getInstance(): VdsSaveModel {
            if (instance == null) {
                instance = VdsSaveModel()
            }
            return instance!!
        }
    }
}
