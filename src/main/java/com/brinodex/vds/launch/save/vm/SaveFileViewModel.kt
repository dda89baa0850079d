/*
 * Names and saves channel capture files, and exports channels into reference slots, through the
 * shared save model and reference store. A file name is a yyMMdd date followed by a per-format
 * counter padded to four digits. saveAll builds one consecutive name per enabled channel and
 * passes each name to saveChannelFile, which advances the stored counter when a save does not
 * return code 2. Whether saving is allowed follows the hidden flag that a connection attempt sets.
 */
package com.brinodex.vds.launch.save.vm

import androidx.lifecycle.ViewModel
import com.brinodex.base.ChannelType
import com.brinodex.plugin.vdsSave.SaveFormat
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.save.model.VdsSaveModel
import app.reference2.ReferenceManager
import app.ui.isChannel
import app.ui.isReference
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SaveFileViewModel : ViewModel() {

    private fun extensionOf(format: SaveFormat): String =
        when (format) {
            SaveFormat.Csv -> ".csv"
            SaveFormat.Wav -> ".wav"
        }

    /**
     * Reads the format's stored counter without changing it. A count of 7 gives a name ending in
     * 0007, and a count above 9999 prints more than four digits.
     */
    fun buildFileName(format: SaveFormat): String {
        val datePrefix = dateFormat.format(Date())
        val scopeDepth = String.format("%04d", saveRepository.getFormatCount(format))
        return datePrefix + scopeDepth
    }

    /**
     * Counts up from the stored value without saving the new value: a stored count of 12 with
     * three channels gives names ending in 0012, 0013 and 0014.
     */
    fun buildFileNames(format: SaveFormat, channelCount: Int): List<String> {
        val datePrefix = dateFormat.format(Date())
        var baseCount = saveRepository.getFormatCount(format)
        return buildList {
            repeat(channelCount) {
                val scopeDepth = String.format("%04d", baseCount)
                add(datePrefix + scopeDepth)
                baseCount++
            }
        }
    }

    private val dateFormat = SimpleDateFormat("yyMMdd", Locale.getDefault())

    val channelTypes get() = runtimeConfig.enabledChannels

    val isSaveAllowed get() = runtimeConfig.isHidden()
    val isDemoMode get() = runtimeConfig.workMode == RuntimeConfig.WorkMode.Demo

    val saveIndex get() = saveRepository.getSaveDepth()

    val saveFormat get() = saveRepository.getSaveFormat()

    private val saveRepository = VdsSaveModel.getInstance()
    private val refStore = ReferenceManager.getInstance()

    private val runtimeConfig = RuntimeConfig

    /**
     * This runs after the property initializers above it, so runtimeConfig is already set. first()
     * throws if no channels are enabled, so the model cannot be built in that case.
     */
    init {
        channelTypes.first()
    }

    fun saveAll(callback: (List<Pair<Int, String>>) -> Unit) {
        val chans = runtimeConfig.enabledChannels.filter { it.isChannel() }
        if (chans.isEmpty()) {
            callback(emptyList())
            return
        }

        val result = mutableListOf<Pair<Int, String>>()
        var i = 0
        val fileNames = buildFileNames(saveFormat, chans.size)
        result.clear()
        for (c in chans) {
            saveChannelFile(c, fileName = fileNames[i++]) { errCode, fileName ->
                result.add(errCode to fileName)
            }
        }
        callback(result)
    }

    fun saveChannelFile(
        channel: ChannelType,
        fileName: String,
        callback: (Int, String) -> Unit,
    ) {
        val format = saveRepository.getSaveFormat()
        saveRepository.saveChannel(channel, fileName) { code ->
            if (code != 2) {
                // The counter advances only when this name matches the name built from the current
                // count, so a name built from an earlier count or on another day leaves the
                // counter unchanged.
                if (fileName == buildFileName(format)) {
                    saveRepository.setFormatCount(saveRepository.getFormatCount(format) + 1, format)
                }
            }
            callback(code, fileName + extensionOf(format))
        }
    }

    fun validateChannelOrNull(type: ChannelType) {
    }

    fun exportFile(
        channel: ChannelType,
        refIndex: Int,
        callback: (Int, String) -> Unit,
    ) {
        if (channel.isReference()) {
            // The offset from Ref1 picks the source slot, so Ref1 maps to slot 0. If that slot
            // holds nothing, no callback is made.
            val sourceIndex = channel.ordinal - ChannelType.Ref1.ordinal
            refStore.getIndexInfo(sourceIndex)?.also { data ->
                refStore.attachReference(refIndex, data)
                callback(0, "R${refIndex + 1}")
            }
            return
        }
        var success = true
        val filePath = saveRepository.exportChannel(channel, refIndex) { code ->
            callback(code, "R${refIndex + 1}")
            if (code != 0) {
                success = false
            }
        }
        // When no nonzero code has been reported, the exported file is loaded into the slot;
        // otherwise any file left at the path is deleted.
        if (success) {
            refStore.loadFromPath(refIndex, filePath)
        } else {
            File(filePath).takeIf {
                it.exists()
            }?.delete()
        }
    }

    fun setSaveIndex(index: Int) {
        saveRepository.setSaveDepth(index)
    }

    fun setSaveFormat(saveFormat: SaveFormat) {
        saveRepository.setSaveFormat(saveFormat)
    }

    fun clearSaveState() {
        saveRepository.attachCurrentScope()
    }
}
