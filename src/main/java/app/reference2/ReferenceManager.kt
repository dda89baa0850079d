/*
 * Keeps four reference slots (0 to 3, shown as Ref1 to Ref4) in step with the reference plugin's
 * saved channel configs and with the channel-enabled and selection state in RuntimeConfig. At
 * construction, and again on a factory-set refresh, each slot is rebuilt from its saved config:
 * its bound file is loaded and a settings entity is built, whose change callbacks are forwarded as
 * ReferenceChange events. Public calls such as attachReference, setChannelEnabled and
 * setGlobalEnabled change a slot, write the change to the plugin and RuntimeConfig, and then
 * publish through dispatchEvent. dispatchEvent also moves the selected channel for switch and bind
 * events. getCoefficients compares a slot's current entity settings with the indexes saved in its
 * file and turns the difference into drawing ratios and offsets.
 */
package app.reference2

import app.analysis.BaseSettings
import app.analysis.FftSettings
import app.analysis.MathSettings
import app.analysis.SettingsListener
import app.analysis.Timebase
import app.chart.ChangeListener
import app.chart.Publisher
import app.either.BooleanConsumer
import app.math.IndexRange
import app.reference.ReferenceChannelConfig
import app.reference3.RefGraphWaveMagnifyParam
import app.reference3.ReferenceData
import app.reference3.ReferenceIndexInfo
import app.reference3.ReferenceInfo
import app.ui.isReference
import com.dravezo.reference.ReferenceSource
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.plugin.reference.ReferenceRefreshType
import com.brinodex.util.FileUtil
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import java.io.File

/**
 * There is one shared instance, created on the first getInstance call; the private constructor
 * leaves getInstance as the only way to obtain it.
 */
class ReferenceManager private constructor() : Publisher<ReferenceChange>() {
    companion object {
        private var instance: ReferenceManager? = null
        fun getInstance(): ReferenceManager {
            if (instance == null) {
                instance = ReferenceManager()
            }
            return instance!!
        }
    }

    /**
     * REF数据缓存
     */
    private val pathCache = LinkedHashMap<String, ReferenceData>()

    /**
     * Holds the mutable state of one slot. switchState is the slot's own on flag, indexInfo names
     * the bound file, and channelEntity holds the settings built from that file; the last two are
     * null when nothing is bound.
     */
    private data class ReferenceElement(
        /** 0,1,2,3 对应 Ref1,2,3,4 */
        val chNum: Int,
        var switchState: Boolean,
        var indexInfo: ReferenceIndexInfo?,
        var channelEntity: BaseSettings?
    )

    /**
     * A fixed map of exactly four slots keyed 0..3. mapOf keeps insertion order, so every
     * iteration visits 0, 1, 2, 3, and a lookup gives null only for a key outside that range.
     */
    private val channels: Map<Int, ReferenceElement> = mapOf(
        0 to ReferenceElement(0, false, null, null), // REF1
        1 to ReferenceElement(1, false, null, null), // REF2
        2 to ReferenceElement(2, false, null, null), // REF3
        3 to ReferenceElement(3, false, null, null)  // REF4
    )

    /**
     * Holds the index of the last selected reference slot, with -1 meaning none. It is kept apart
     * from RuntimeConfig.selectedChannel, which may point at a non-reference channel, and
     * resumeEntity and stopEntity use it to switch back.
     */
    private var selectedChannel: Int = -1

    init {
        reloadChannels()
        // Only a selection of a reference channel is mirrored into selectedChannel, so selecting
        // another channel type leaves the last reference slot remembered.
        RuntimeConfig.subscribe(object : ChangeListener<RuntimeConfig.RuntimeConfigType> {
            override fun onChanged(type: RuntimeConfig.RuntimeConfigType) {
                if (type == RuntimeConfig.RuntimeConfigType.SelectedChannel && RuntimeConfig.selectedChannel.isReference()) {
                    setSelectedChannelIndex(toChannelIndex(selectedChannelType))
                }
            }
        })
        // A factory-set refresh rereads every saved slot config and then publishes ClearAll; all
        // other refresh types are ignored.
        repository.refreshCallback = BooleanConsumer { event ->
            when (event.type) {
                ReferenceRefreshType.FactorySet -> {
                    reloadChannels()
                    dispatchEvent(ReferenceChange.ClearAll)
                }

                else -> {}
            }
        }
    }

    /**
     * Because this is a getter, the plugin is looked up through ScopeManager on every access
     * instead of being captured once.
     */
    private val repository get() = ScopeManager.vdsInstrument.pluginManager.referencePlugin

    private val selectedChannelType: ChannelType
        get() = RuntimeConfig.selectedChannel

    /**
     * Any type other than Ref1 to Ref4 gives -1, which matches no key in channels.
     */
    private fun toChannelIndex(type: ChannelType): Int = when (type) {
        ChannelType.Ref1 -> 0
        ChannelType.Ref2 -> 1
        ChannelType.Ref3 -> 2
        ChannelType.Ref4 -> 3
        else -> -1
    }

    private val enabledElements: List<ReferenceElement>
        get() = channels.filterValues { it.switchState }.values.toList()

    /**
     * With the default -1 this resolves the globally selected channel, for example Ref3 to slot 2,
     * and gives null when that channel is not a reference channel. Any other index is used as
     * given.
     */
    private fun getEntityOrSelected(index: Int = -1): BaseSettings? {
        val targetIdx = if (index == -1) {
            if (!selectedChannelType.isReference()) return null
            toChannelIndex(selectedChannelType)
        } else index
        return channels[targetIdx]?.channelEntity
    }

    private fun hasEnabledChannel(): Boolean = channels.any { it.value.switchState }

    /**
     * When the file is missing on disk, the result is null and the plugin is never called.
     */
    private fun loadReference(path: String): ReferenceData? {
        if (!File(path).exists()) return null
        return repository.loadReferenceFile(path)
    }

    /**
     * Reconciles every slot with its saved config. A config with a switch or bind flag but no
     * bindInfo is reset to off and unbound. A bindInfo whose file cannot be loaded is cleared and
     * its config is reset the same way.
     */
    private fun reloadChannels() {
        channels.forEach { (idx, ref) ->
            val channelData = repository.getChannelConfig(idx)
            var isOn = channelData.switch
            var indexInfo = channelData.bindInfo
            var entity = if (indexInfo == null) {
                if (channelData.switch || channelData.hasBind) {
                    isOn = false
                    repository.setChannelConfig(
                        idx, ReferenceChannelConfig(
                            false,
                            false,
                            null
                        )
                    )
                }
                null
            } else {
                val refData = loadReference(indexInfo.filePath)
                if (refData == null) {
                    indexInfo = null
                    isOn = false
                    repository.setChannelConfig(idx, ReferenceChannelConfig(false, false, null))
                    null
                } else {
                    // createEntity gives null for an unrecognised info type; the slot then keeps
                    // its switch and indexInfo but has no entity.
                    createEntity(refData)?.also {
                        bindEntityListener(it, idx)
                    }
                }
            }
            ref.switchState = isOn
            ref.indexInfo = indexInfo
            ref.channelEntity = entity
            // A slot becomes visible in RuntimeConfig only when the reference feature as a whole
            // is running and the slot itself is on.
            RuntimeConfig.setChannelEnabled(
                ChannelType.referenceFromIndex(idx)!!,
                isRunning() && isOn
            )
            // The loop runs over slots 0 to 3, so when several slots are on, the highest-numbered
            // one ends up selected.
            if (isOn && isRunning()) {
                setSelectedChannelIndex(idx)
            }
            dispatchEvent(ReferenceChange.ChannelSwitchChange(idx))
        }
    }

    /**
     * Tags each entity callback with its slot number and republishes it. attachReference removes
     * the old entity's listener before replacing it, so a replaced entity stops emitting events
     * for the slot.
     */
    private fun bindEntityListener(entity: BaseSettings, chNum: Int) {
        entity.setListener(object : SettingsListener {
            override fun positionChanged() {
                dispatchEvent(ReferenceChange.HorOffsetChange(chNum))
            }

            override fun indexChanged() {
                dispatchEvent(ReferenceChange.HorScaleChange(chNum))
            }

            override fun verticalIndexChanged() {
                dispatchEvent(ReferenceChange.VerScaleChange(chNum))
            }

            override fun offsetChanged() {
                dispatchEvent(ReferenceChange.VerOffsetChange(chNum))
            }
        })
    }

    /**
     * verRatio is the saved vertical scale divided by the current one, so saved 2 against current
     * 1 gives 2.0. The current offset is divided by verRatio and the saved offset is subtracted.
     * horRatio is built the same way from the horizontal scales, and horOffset is -(current
     * timeBase minus saved time) divided by horRatio.
     */
    private fun buildCoefficientsForFft(entity: FftSettings, info: ReferenceInfo.FftInfo): RefGraphWaveMagnifyParam {
        val scaleIndex = info.verScaleIndex
        val horScaleIndex = info.horScaleIndex
        val offset = info.verOffset
        val position = info.offsetTime_pS
        // Clamp the current index to the last available scale
        val currentIndex = if (entity.verticalIndex >= entity.verticalValueList.size) {
            entity.verticalValueList.lastIndex
        } else entity.verticalIndex
        val verRatio = (entity.verticalValueList[scaleIndex].toDouble() / entity.verticalValueList[currentIndex].toDouble()).toFloat()
        val verOffsetRaw = entity.offset / verRatio - offset
        // Outside Normal graph mode the offset is truncated to an Int and halved by a shift, for
        // example 7.6 becomes 7 and then 3.
        val verOffset = if (RuntimeConfig.graphMode != GraphMode.Normal) (verOffsetRaw.toInt() shr 1).toFloat() else verOffsetRaw
        val horRatio = entity.horizontalValueList[horScaleIndex].toFloat() / entity.horizontalValueList[entity.horizontalIndex]
        val horOffset = -(entity.timeBase - position) / horRatio
        return RefGraphWaveMagnifyParam(verRatio, horRatio, 0f, RuntimeConfig.waveformDefaults.screenHeight, verOffset, horOffset)
    }

    /**
     * Works like the FFT case, except that the vertical index is not clamped and horOffset is also
     * divided by currentStep. Example: timeBase 1000, saved time 200, step 100 and horRatio 2 give
     * -800 / 100 / 2 = -4.
     */
    private fun buildCoefficientsForMath(entity: MathSettings, info: ReferenceInfo.MathInfo): RefGraphWaveMagnifyParam {
        val scaleIndex = info.verScaleIndex
        val verScaleIndex = info.horScaleIndex
        val offset = info.verOffset
        val position = info.offsetTime_pS
        val verRatio = (entity.verticalValueList[scaleIndex].toDouble() / entity.verticalValueList[entity.verticalIndex].toDouble()).toFloat()
        val verOffsetRaw = entity.offset / verRatio - offset
        val verOffset = if (RuntimeConfig.graphMode != GraphMode.Normal) (verOffsetRaw.toInt() shr 1).toFloat() else verOffsetRaw
        val horRatio = entity.horizontalValueList[verScaleIndex].toFloat() / entity.horizontalValueList[entity.horizontalIndex]
        val horOffset = -(entity.timeBase - position) / entity.currentStep / horRatio
        return RefGraphWaveMagnifyParam(verRatio, horRatio, 0f, RuntimeConfig.waveformDefaults.screenHeight, verOffset, horOffset)
    }

    /**
     * The vertical ratio comes from timeValues and the vertical offset starts from
     * currentPositionIndex(). The horizontal ratio comes from rateValues, and horOffset is divided
     * by samplesPerDiv.
     */
    private fun buildCoefficientsForTime(entity: Timebase, info: ReferenceInfo.TimeInfo): RefGraphWaveMagnifyParam {
        val scaleIndex = info.verScaleIndex
        val horScaleIndex = info.horScaleIndex
        val offset = info.verOffset
        val position = info.offsetTime_pS
        val verRatio = entity.timeValues[scaleIndex].toFloat() / entity.timeValues[entity.verticalIndex]
        val verOffsetRaw = entity.currentPositionIndex() / verRatio - offset
        val verOffset = if (RuntimeConfig.graphMode != GraphMode.Normal) (verOffsetRaw.toInt() shr 1).toFloat() else verOffsetRaw
        val horRatio = entity.rateValues[horScaleIndex].toFloat() / entity.rateValues[entity.horizontalIndex]
        val horOffset = -(entity.position - position) / entity.samplesPerDiv / horRatio
        return RefGraphWaveMagnifyParam(verRatio, horRatio, 0f, RuntimeConfig.waveformDefaults.screenHeight, verOffset, horOffset)
    }

    /**
     * Each builder starts from the saved vertical index, offset, unit and horizontal index, with a
     * range from 0 to the saved horizontal index. The entity therefore first matches the file, and
     * getCoefficients gives ratios of 1 until it is moved. Any other info type gives null.
     */
    private fun createEntity(data: ReferenceData): BaseSettings? {
        return when (val info = data.info) {
            is ReferenceInfo.TimeInfo -> Timebase.Builder()
                .withTimeIndex(info.verScaleIndex)
                .withPositionIndex(info.verOffset)
                .withUnit(info.verUnitType)
                .withLevelIndex(info.probeIndex)
                .withIndexRange(IndexRange(0, info.horScaleIndex))
                .withRateIndex(info.horScaleIndex)
                .withPosition(info.offsetTime_pS)
                .build()

            is ReferenceInfo.MathInfo -> MathSettings.Builder()
                .setVerticalIndex(info.verScaleIndex)
                .setOffset(info.verOffset)
                .setUnit(info.verUnitString)
                .setRange(IndexRange(0, info.horScaleIndex))
                .setHorizontalIndex(info.horScaleIndex)
                .setTimeBase(info.offsetTime_pS)
                .build()

            is ReferenceInfo.FftInfo -> FftSettings.Builder()
                .setVerticalIndex(info.verScaleIndex)
                .setOffset(info.verOffset)
                .setUnit(info.verUnitString)
                .setRange(IndexRange(0, info.horScaleIndex))
                .setHorizontalIndex(info.horScaleIndex)
                .setTimeBase(info.offsetTime_pS)
                .build()

            else -> null
        }
    }

    fun getIndexInfo(index: Int): ReferenceIndexInfo? {
        return channels[index]?.indexInfo
    }

    fun getEntity(index: Int): BaseSettings? {
        return channels[index]?.channelEntity
    }

    /**
     * Gives null when the index is not a slot or the slot has no bound file.
     */
    fun getReferenceForChannel(chNum: Int): ReferenceData? {
        return getReference(channels[chNum]?.indexInfo ?: return null)
    }

    /**
     * Looks in pathCache by file path first and falls back to disk; a result loaded from disk is
     * not stored in pathCache here.
     */
    fun getReference(indexInfo:ReferenceIndexInfo): ReferenceData? {
        return pathCache[indexInfo.filePath] ?: loadReference(indexInfo.filePath)
    }

    /**
     * Running means the plugin's global enabled flag, not any per-slot switch.
     */
    fun isRunning(): Boolean {
        return repository.isEnabled()
    }

    /**
     * setEntityX and setEntityY act on the selected reference slot and do nothing when a
     * non-reference channel is selected or the slot has no entity.
     */
    fun setEntityX(x: Int) {
        val channelEntity = getEntityOrSelected() ?: return
        channelEntity.moveHorizontal(x)
    }

    fun setEntityY(y: Int) {
        val channelEntity = getEntityOrSelected() ?: return
        channelEntity.moveOffset(y)
    }

    /**
     * Subscribers are notified first, then the selection is updated. SwitchChange selects the
     * lowest enabled slot while running. ChannelSwitchChange selects its slot only if that slot is
     * on and running. BindDataChange always selects its slot.
     */
    protected fun dispatchEvent(event: ReferenceChange) {
        super.notifySubscribers(event)
        when (event) {
            is ReferenceChange.SwitchChange -> {
                if (isRunning() && hasEnabledChannel()) {
                    val type = enabledElements.first().chNum.let {
                        ChannelType.referenceFromIndex(
                            it
                        )!!
                    }
                    RuntimeConfig.selectedChannel = type
                }
            }

            is ReferenceChange.ChannelSwitchChange -> {
                if (isChannelEnabled(event.chNum)) {
                    val type = ChannelType.referenceFromIndex(event.chNum)!!
                    RuntimeConfig.selectedChannel = type
                }
            }

            is ReferenceChange.BindDataChange -> {
                val type = ChannelType.referenceFromIndex(event.chNum)!!
                RuntimeConfig.selectedChannel = type
            }

            else -> {}
        }
    }

    /**
     * Drops every cache key that equals no slot's bound name; unbound slots add "" to keepList.
     * Keys are gathered first and removed afterwards, because removing while iterating keys would
     * throw ConcurrentModificationException.
     */
    private fun pruneCache() {
        val keepList = channels.values.map { it.indexInfo?.name ?: "" }
        val removeList = ArrayList<String>()
        synchronized(pathCache) {
            pathCache.keys.forEach {
                if (it !in keepList) {
                    removeList.add(it)
                }
            }
            removeList.forEach { pathCache.remove(it) }
        }
    }

    /**
     * Lists the slots whose switch is on, whatever the running state, unlike isChannelEnabled.
     */
    val enabledChannels: List<Int> get() = channels.filterValues { it.switchState }.keys.toList()

    /**
     * Returns early on an unchanged index, so NoChange is published only on a real change.
     */
    fun setSelectedChannelIndex(index: Int) {
        if (selectedChannel == index) return
        selectedChannel = index
        dispatchEvent(ReferenceChange.NoChange)
    }

    fun setChannelEnabled(chNum: Int, on: Boolean) {
        if (!channels.keys.contains(chNum)) return
        val channelElem = channels[chNum]
        channelElem?.switchState = on
        // Once the flag has been set, hasEnabledChannel is true. This branch therefore fires only
        // when the feature is stopped, and it starts the feature.
        if (on && isRunning() != hasEnabledChannel()) {
            setGlobalEnabled(!isRunning())
        }
        RuntimeConfig.setChannelEnabled(ChannelType.referenceFromIndex(chNum)!!, on)
        if (on) {
            ChannelType.referenceFromIndex(chNum)?.let { RuntimeConfig.selectedChannel = it }
        }
        repository.setChannelEnabled(chNum, on)
        // Turning off the last slot clears the remembered selection.
        if (!hasEnabledChannel()) {
            setSelectedChannelIndex(-1)
        }
        dispatchEvent(ReferenceChange.ChannelSwitchChange(chNum))
    }

    /**
     * Does nothing if the plugin is already in that state. Turning on shows each slot according to
     * its own switch, and turning off hides all four and clears the selection. Either way, one
     * SwitchChange is published per slot.
     */
    fun setGlobalEnabled(on: Boolean) {
        if (repository.isEnabled() == on) return
        repository.setEnabled(on)
        if (on) {
            channels.forEach {
                val type = ChannelType.referenceFromIndex(it.key)!!
                RuntimeConfig.setChannelEnabled(type, it.value.switchState)
                dispatchEvent(ReferenceChange.SwitchChange(on, it.key))
            }
        } else {
            channels.forEach {
                val type = ChannelType.referenceFromIndex(it.key)!!
                RuntimeConfig.setChannelEnabled(type, false)
                dispatchEvent(ReferenceChange.SwitchChange(on, it.key))
            }
            setSelectedChannelIndex(-1)
        }
    }

    /**
     * An empty path, or one with no base name, is ignored. Otherwise a Temp-source info is built
     * from the base name and path, and ReloadAll is published even if attachReference returned
     * early.
     */
    fun loadFromPath(index: Int, path: String) {
        if (path.isEmpty()) return
        val name = FileUtil.fileBaseName(path) ?: return
        val info = ReferenceIndexInfo(
            name,
            ReferenceSource.Temp,
            "",
            path
        )
        attachReference(index, info)
        dispatchEvent(ReferenceChange.ReloadAll)
    }

    fun attachReference(index: Int, indexInfo: ReferenceIndexInfo) {
        // Returns silently when the slot, the file or the entity cannot be obtained, which leaves
        // the existing binding untouched.
        val originData = channels[index] ?: return
        val refData: ReferenceData = getReference(indexInfo) ?: return
        val refEntity = createEntity(refData) ?: return
        bindEntityListener(refEntity, index)
        originData.channelEntity?.setListener(null)
        originData.indexInfo = indexInfo
        originData.channelEntity = refEntity
        // Binding always switches the slot on. If the feature is stopped, setGlobalEnabled(true)
        // starts it and shows every switched-on slot, this one included.
        originData.switchState = true
        pruneCache()
        if (isRunning()) {
            RuntimeConfig.setChannelEnabled(ChannelType.referenceFromIndex(index)!!, true)
        } else setGlobalEnabled(true)
        dispatchEvent(ReferenceChange.BindDataChange(index))
        // The config is written after the running state may have changed, so it records the
        // running state as it is after the call.
        repository.setChannelConfig(
            index,
            ReferenceChannelConfig(isRunning(), true, indexInfo)
        )
    }

    /**
     * Gives false whenever the feature is stopped, even for a slot whose switch is on;
     * isChannelSwitchOn ignores the running state.
     */
    fun isChannelEnabled(chNum: Int): Boolean {
        if (isRunning()) {
            return channels[chNum]?.switchState ?: false
        } else return false
    }

    /**
     * startEntity and pauseEntity step the horizontal scale up and down, and resumeEntity and
     * stopEntity step the vertical scale. The latter two first reselect the remembered slot when a
     * non-reference channel is selected.
     */
    fun startEntity() {
        val channelEntity = getEntityOrSelected() ?: return
        channelEntity.horizontalUp()
    }

    fun resumeEntity() {
        if (!selectedChannelType.isReference()) {
            // When selectedChannel yields no channel type, the call returns without changing
            // anything.
            RuntimeConfig.selectedChannel = ChannelType.referenceFromIndex(selectedChannel) ?: return
        }
        val channelEntity = getEntityOrSelected() ?: return
        channelEntity.verticalUp()
    }

    fun pauseEntity() {
        val channelEntity = getEntityOrSelected() ?: return
        channelEntity.horizontalDown()
    }

    fun stopEntity() {
        if (!selectedChannelType.isReference()) {
            RuntimeConfig.selectedChannel = ChannelType.referenceFromIndex(selectedChannel) ?: return
        }
        val channelEntity = getEntityOrSelected() ?: return
        channelEntity.verticalDown()
    }

    fun isChannelSwitchOn(index: Int): Boolean {
        return channels[index]?.switchState ?: false
    }

    fun getSelectedChannel(): Int = selectedChannel

    /**
     * Picks the coefficient builder by entity type and casts the bound file's info to the matching
     * subtype. The cast assumes that the file still holds the info type the entity was built from.
     */
    fun getCoefficients(chNum: Int): RefGraphWaveMagnifyParam? {
        val entity = channels[chNum] ?: return null
        val channelEntity = entity.channelEntity ?: return null
        return when (channelEntity) {
            is Timebase -> {
                val refData = getReferenceForChannel(chNum) ?: return null
                val refInfo = refData.info
                buildCoefficientsForTime(channelEntity, refInfo as ReferenceInfo.TimeInfo)
            }

            is MathSettings -> {
                val refData = getReferenceForChannel(chNum) ?: return null
                val refInfo = refData.info
                buildCoefficientsForMath(channelEntity, refInfo as ReferenceInfo.MathInfo)
            }

            is FftSettings -> {
                val refData = getReferenceForChannel(chNum) ?: return null
                val refInfo = refData.info
                buildCoefficientsForFft(channelEntity, refInfo as ReferenceInfo.FftInfo)
            }

            else -> null
        }
    }

    fun getReferenceList(): List<ReferenceIndexInfo> {
        return repository.listReferenceFiles()
    }
}
