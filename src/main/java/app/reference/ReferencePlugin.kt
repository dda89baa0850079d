/*
 * Keeps a single ReferencePreference as the plugin's entire state, holding the global switch and a
 * list of per-channel configs. serializeConfig and applyConfig round-trip that state as JSON.
 * applyConfig and release replace the state wholesale and send a FactorySet event through
 * refreshCallback. The channel accessors index straight into referenceWaveforms. loadReferenceFile
 * reads a reference file as an 8-byte header, an 8-byte block giving a length, a parsed save-info
 * block of that length, and then 16-bit samples. listReferenceFiles lists the cache directory,
 * newest first.
 */
package app.reference

import app.buffer.PooledShortArray
import app.bytes.ByteConverter
import app.either.BooleanConsumer
import app.reference3.ReferenceData
import app.reference3.ReferenceIndexInfo
import com.dravezo.reference.ReferenceSource
import com.brinodex.plugin.BasePlugin
import com.brinodex.plugin.PluginContext
import com.brinodex.plugin.header
import com.brinodex.plugin.reference.ReferenceRefreshType
import com.brinodex.plugin.toSaveParams
import com.brinodex.plugin.vdsSave.SaveInfoParser
import com.brinodex.util.FileUtil
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * REF波形功能插件，负责管理参考波形的配置和状态
 *
 * 主要功能：
 * - 参考波形启用/禁用控制
 * - 参考通道配置管理
 * - 配置的序列化和持久化
 */
class ReferencePlugin : BasePlugin<ReferenceRefreshEvent>() {

    /** 配置变更回调，当参考波形的配置发生变化时触发 */
    var refreshCallback: BooleanConsumer<ReferenceRefreshEvent>? = null

    /** 插件状态管理，直接作为配置容器使用 */
    private var referenceState: ReferencePreference = ReferencePreference()

    override val pluginId: String get() = "ReferencePlugin"

    /**
     * Stores the whole preference, per-channel configs included, so applyConfig can restore it in
     * full.
     */
    override fun serializeConfig(): String = referenceState.toJson()

    override fun applyConfig(json: String?) {
        // A null json leaves the state untouched and sends no event.
        json?.let {
            this.referenceState = ReferencePreference.fromJson(it)
            // The enabled flag is synced from the restored switch before listeners get a
            // FactorySet event with no channel indices.
            setEnabledState(referenceState.switchOn)
            notifyRefresh(refreshType = ReferenceRefreshType.FactorySet, intArray = emptyList<Int>())
        }
    }

    /** 释放插件资源，重置为默认状态 */
    override fun release() {
        super.release()
        // State goes back to defaults after the base release, and listeners are then told through
        // a FactorySet event.
        this.referenceState = ReferencePreference()
        notifyRefresh(refreshType = ReferenceRefreshType.FactorySet, intArray = emptyList<Int>())
    }

    /** 绑定插件上下文 */
    override fun attach(ctx: PluginContext) {
        super.attach(ctx)
    }


    /**
     * 设置参考波形整体启用状态
     *
     * @param enabled true启用参考波形，false禁用
     */
    fun setEnabled(enabled: Boolean) {
        // Only a real change reaches requestRefresh and setEnabledState, so repeating the current
        // value does nothing.
        if (enabled != referenceState.switchOn) {
            this.referenceState.switchOn = enabled
            requestRefresh()
            setEnabledState(enabled)
        }
    }


    fun isEnabled(): Boolean {
        return referenceState.switchOn
    }

    /**
     * 设置特定通道的启用状态
     *
     * @param index 通道索引（0-based）
     * @param set 目标启用状态
     */
    fun setChannelEnabled(index: Int, set: Boolean) {
        // Enabling a channel with no bound entry returns early and does nothing, while disabling
        // is always applied.
        if (set) {
            if (!referenceState.referenceWaveforms[index].hasBind) return
        }
        referenceState.referenceWaveforms[index].switch = set
    }

    // 获取通道配置
    fun getChannelConfig(index: Int): ReferenceChannelConfig {
        // Hands back the stored instance itself, so changing its switch changes the plugin state
        // directly.
        val config = referenceState.referenceWaveforms[index]
        return config
    }

    // 设置通道配置
    fun setChannelConfig(index: Int, value: ReferenceChannelConfig) {
        referenceState.referenceWaveforms[index] = value
        requestRefresh()
    }

    /**
     * 通过回调发出参考波形刷新事件
     */
    private fun notifyRefresh(refreshType: ReferenceRefreshType,
                              intArray: List<Int>,
    ) {
        // With no callback set, the event is dropped.
        refreshCallback?.accept(ReferenceRefreshEvent(refreshType, intArray))
    }

    fun loadReferenceFile(filePath: String): ReferenceData? {
        val archiveFile = File(filePath)
        if (!archiveFile.exists()) return null

        FileInputStream(archiveFile).use { inputStream ->

        // 读取头部信息
        val headerBytes = ByteArray(8)
        inputStream.read(headerBytes)
        // The first 8 bytes must equal header, otherwise the file is rejected with null.
        if (!headerBytes.contentEquals(header)) return null

        // 读取vds保存头信息
        val savedVdsInfoHead = ByteArray(8)
        inputStream.read(savedVdsInfoHead)
        // The second block is laid out as 3 flag bytes, 1 channel byte and a 4-byte length.
        val headFlag = savedVdsInfoHead.copyOfRange(0, 3)
        val headerChannel = savedVdsInfoHead[3]
        val saveVdsLen = ByteConverter.getInstance().Bytes2Int(savedVdsInfoHead.copyOfRange(4, 8))
        val remainingLen = archiveFile.length() - headerBytes.size - savedVdsInfoHead.size
        // A 1000-byte file leaves 984 bytes after both 8-byte blocks, so any length above 984, or
        // below zero, returns null.
        if (saveVdsLen < 0 || saveVdsLen > remainingLen) return null
        val saveVdsBuf = ByteArray(saveVdsLen)

        inputStream.read(saveVdsBuf)
        // If the save-info bytes can't be parsed, the result is null.
        val sveVdsParams = SaveInfoParser.parse(saveVdsBuf) ?: return null

        //读取读取波形
        val readSize = 2048
        val buffer = ByteArray(readSize)
        var resultBuffer = mutableListOf<Short>()
        while (true) {

            val readed = inputStream.read(buffer)
            val int16Array = ByteConverter.getInstance().Bytes2Shorts(buffer)

            // A full 2048-byte read gives 1024 shorts, all kept. A final read of 301 bytes gives
            // 150 shorts, and the odd byte is dropped.
            val readNumShort = (readed / 2)

            if (readNumShort == 1024)
                resultBuffer.addAll(int16Array.toList())
            else if (readed > 0)
                resultBuffer.addAll(int16Array.take(readNumShort))
            // Breaking after the append keeps the last partial chunk. A result of -1 at end of
            // stream, or 0, ends the loop.
            if (readed <= 0) break
        }

        // The samples are copied into a pooled array sized exactly to the number read.
        return ReferenceData(
            sveVdsParams.toSaveParams(),
            PooledShortArray.ShortArrayFactory(resultBuffer.size)
                .createFrom(resultBuffer.toShortArray())
        )
        }
    }

    /**
     * 列出参考文件目录下的文件，并解析元数据。
     * 该函数会读取根目录下的所有文件，提取文件的时间和名称等信息，
     * 并根据时间对文件进行排序，最后返回一个 ReferenceIndexInfo 数据类的列表。
     *
     * @return 一个包含文件索引信息的列表，按照文件时间降序排列。
     */
    fun listReferenceFiles(): List<ReferenceIndexInfo> {
        // When listFiles returns null, the result is an empty list.
        val rootDirFiles = pluginContext.env.cacheDir.listFiles() ?: return emptyList()
        return rootDirFiles.map { file ->
            val fileName = FileUtil.fileBaseName(file.path) ?: ""
            val createdTime = FileUtil.formatLastModified(file)
            ReferenceIndexInfo(
                name = fileName,
                source = ReferenceSource.Local,
                time = createdTime,
                filePath = file.absolutePath
            )
        }.sortedWith { file1, file2 ->
            val time1 = dateFormat.parse(file1.time).time
            val time2 = dateFormat.parse(file2.time).time
            return@sortedWith compareValues(time1, time2)
        }.reversed()
    }


    /**
     * Uses the device's default locale for the pattern shared by the sort comparator.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
