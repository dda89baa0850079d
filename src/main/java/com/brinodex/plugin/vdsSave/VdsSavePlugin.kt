/*
 * Keeps save settings in a SavePreference and hands out CSV or WAV receivers as WaveByteSink
 * targets. attach must run first, because it builds both receivers and creates the log, cache,
 * data and temp directories. applyConfig and serializeConfig move the settings to and from JSON,
 * and release restores the defaults. saveFormat decides which directory and naming resolveSaveFile
 * uses.
 */
package com.brinodex.plugin.vdsSave

import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.PluginContext
import com.brinodex.util.NumberUtils
import app.either.BooleanConsumer
import java.io.File

class VdsSavePlugin : BasePlugin<Boolean>() {
    companion object {}

    override val pluginId: String = "SavePlugin"

    /**
     * Gets true after release, and after applyConfig loads a non-null config.
     */
    var resultCallback: BooleanConsumer<Boolean>? = null
    /**
     * Both receivers are lateinit, so any save call before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wavFileDataReceiver: WavDataReceiver
    private lateinit var csvFileDataReceiver: CsvDataReceiver
    /**
     * Backing store for every property below; applyConfig and release replace it as a whole.
     */
    private var settings = SavePreference()

    /**
     * Each property here reads one SavePreference field, and its setter calls requestRefresh after
     * storing the value.
     */
    var startPoint: Int
        get() = settings.lastSaveCSVDate
        set(value) {
            settings.lastSaveCSVDate = value
            requestRefresh()
        }

    var endPoint: Int
        get() = settings.lastSaveWAVDate
        set(value) {
            settings.lastSaveWAVDate = value
            requestRefresh()
        }

    var sampleRate: Int
        get() = settings.saveChannel
        set(value) {
            settings.saveChannel = value
            requestRefresh()
        }

    var saveFormat: SaveFormat
        get() = settings.saveFormat
        set(formatType) {
            settings.saveFormat = formatType
            requestRefresh()
        }

    var decimation: Int
        get() = settings.wavSaveIndex
        set(value) {
            settings.wavSaveIndex = value
            requestRefresh()
        }

    var frameCount: Int
        get() = settings.csvSaveIndex
        set(value) {
            settings.csvSaveIndex = value
            requestRefresh()
        }


    /**
     * Builds Ref<n> in dataDir from a zero-based index, so 0 gives Ref1. An existing file is
     * deleted and recreated empty after a 100 ms pause; a missing one is returned without being
     * created.
     */
    fun createRefFile(saveIndex: Int): File {
        val name = "Ref${saveIndex + 1}"
        val refFile = wavFileDataReceiver.createWavFile(pluginContext.env.dataDir, name)
        if (refFile.exists()) {
            refFile.delete()
            NumberUtils.sleepMillis(100L)
            refFile.createNewFile()
        }
        return refFile
    }

    /**
     * The result depends on saveFormat, because the path comes from resolveSaveFile.
     */
    fun fileExists(fileNameStr: String): Boolean {
        return resolveSaveFile(fileNameStr).exists()
    }

    override fun attach(pluginContext: PluginContext) {
        super.attach(pluginContext)
        wavFileDataReceiver = WavDataReceiver()
        // The CSV receiver keeps this scope, reading its timebase and vertical pixels per grid for
        // every row.
        csvFileDataReceiver = CsvDataReceiver(pluginContext.scope)
        // Each of the four directories is created, with its parents, only when it is missing.
        pluginContext.env.logDir.run {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
        pluginContext.env.cacheDir.run {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
        pluginContext.env.dataDir.run {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
        pluginContext.env.tempDir.run {
            if (!this.exists()) {
                this.mkdirs()
            }
        }
    }

    override fun release() {
        // Restores default settings, refreshes and reports true; receivers already handed out keep
        // writing.
        settings = SavePreference()
        requestRefresh()
        resultCallback?.accept(true)
    }

    override fun applyConfig(configString: String?) {
        // A null config leaves the settings unchanged and fires no callback.
        configString?.let {
            settings = SavePreference.fromJson(configString)
            resultCallback?.accept(true)
        }
    }

    /**
     * Produces the JSON that applyConfig reads back into a SavePreference.
     */
    override fun serializeConfig(): String {
        return settings.toJson()
    }

    fun startCsvSave(
        channel: Int, fileName: String,
        info: VdsCsvFileScopeChannelInfo, callback: SaveFinishListener
    ): WaveByteSink {

        // setSaveFile must run before beginSave, which returns false when no file is set. The
        // listener is attached only after beginSave.
        csvFileDataReceiver.setSaving(true)
        // The path comes from resolveSaveFile, so it follows the current saveFormat.
        csvFileDataReceiver.setSaveFile(resolveSaveFile(fileName))
        csvFileDataReceiver.setIndex2(channel)
        csvFileDataReceiver.beginSave(info)
        csvFileDataReceiver.setOnSaveFinishListener(callback)
        return csvFileDataReceiver
    }

    /**
     * Same call order as startCsvSave, but the caller supplies the file instead of
     * resolveSaveFile.
     */
    fun startWavSave(channel: Int, file: File, info: SaveInfo, callback: SaveFinishListener): WaveByteSink {
        wavFileDataReceiver.notifyRecording(true)
        wavFileDataReceiver.setSaveFile(file)
        wavFileDataReceiver.setIndex2(channel)
        wavFileDataReceiver.start(info)
        wavFileDataReceiver.setOnSaveFinishListener(callback)

        return wavFileDataReceiver
    }

    fun resolveSaveFile(fileNameStr: String): File {
        // Csv maps to logDir/<name>.csv, so trace1 gives trace1.csv; Wav has the WAV receiver
        // build the file in cacheDir.
        return when (saveFormat) {
            SaveFormat.Csv -> csvFileDataReceiver.createCsvFile(pluginContext.env.logDir, fileNameStr)
            SaveFormat.Wav -> wavFileDataReceiver.createWavFile(pluginContext.env.cacheDir, fileNameStr)
        }
    }

}
