/*
 * Mirrors a reference manager's state for four reference channels into observable fields for data
 * binding, and pushes user toggles back to it. Construction loads a full snapshot, then subscribes
 * to change events so each event refreshes only the fields it can affect. After that it attaches
 * observers, so flipping refAvailable or a channel's checked flag calls the manager. The header
 * and name labels are reread from the manager whenever an event may have changed them. The public
 * methods pass attach, list, clear and save requests to the manager or to VdsSaveModel.
 */
package com.brinodex.vds.launch.ref.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

import app.chart.ChangeListener
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.reference2.getReferenceHeader
import app.reference2.getReferenceName
import app.reference3.ReferenceIndexInfo
import app.ui.observeBoolean

import com.dravezo.reference.ReferenceSource
import com.brinodex.vds.launch.save.model.VdsSaveModel

class ReferenceViewModel : ViewModel() {

    private val repository: ReferenceManager = ReferenceManager.getInstance()

    /**
     * Four fixed slots with index 0 to 3, and the chNum of a change event indexes straight into
     * this list.
     */
    val channels: List<ChannelItem> = (0 until 4).map {
        ChannelItem(it)
    }

    /**
     * Observed below, so any set, including the one in reloadState, ends in a setGlobalEnabled
     * call.
     */
    val refAvailable = ObservableBoolean(false)
    /**
     * True when at least one slot's checked flag is set. It is recomputed only through
     * updateAnyChecked.
     */
    val anyChecked = ObservableBoolean(false)
    val labelFirst = ObservableField<String>()
    val labelSecond = ObservableField<String>()

    init {
        // The snapshot is loaded before the subscription and before the write-back observers are
        // attached.
        reloadState()
        repository.subscribe(object : ChangeListener<ReferenceChange> {
            override fun onChanged(type: ReferenceChange) {
                when (type) {
                    is ReferenceChange.BindDataChange -> {
                        // Refreshes checked, file name and path for the bound channel. The !!
                        // requires the manager to hold index info for that channel when it emits
                        // this event.
                        channels[type.chNum].apply {
                            this.checked.set(repository.isChannelEnabled(type.chNum))
                            val indexInfo = repository.getIndexInfo(type.chNum)!!
                            this.fileName.set(indexInfo.name)
                            this.filePath.set(indexInfo.filePath)
                        }
                        updateAnyChecked()
                        labelFirst.set(repository.getReferenceHeader())
                        labelSecond.set(repository.getReferenceName())
                    }
                    is ReferenceChange.ChannelSwitchChange -> {
                        channels[type.chNum].checked.set(repository.isChannelEnabled(type.chNum))
                        updateAnyChecked()
                    }
                    is ReferenceChange.SwitchChange -> {
                        // The labels and anyChecked are refreshed only when the reference display
                        // is running.
                        refAvailable.set(repository.isRunning())
                        if (refAvailable.get()) {
                            labelFirst.set(repository.getReferenceHeader())
                            labelSecond.set(repository.getReferenceName())
                        }
                        if (refAvailable.get()) {
                            updateAnyChecked()
                        }
                    }
                    is ReferenceChange.ReloadAll -> {
                        reloadState()
                    }
                    is ReferenceChange.NoChange -> {
                        labelFirst.set(repository.getReferenceHeader())
                        labelSecond.set(repository.getReferenceName())
                    }
                    is ReferenceChange.VerScaleChange -> {
                        // A scale change touches a label only for the selected channel: a vertical
                        // change rereads the header and a horizontal change rereads the name.
                        if (type.chNum == repository.getSelectedChannel()) {
                            labelFirst.set(repository.getReferenceHeader())
                        }
                    }
                    is ReferenceChange.HorScaleChange -> {
                        if (type.chNum == repository.getSelectedChannel()) {
                            labelSecond.set(repository.getReferenceName())
                        }
                    }
                    is ReferenceChange.ClearAll -> {
                        labelFirst.set(repository.getReferenceHeader())
                        labelSecond.set(repository.getReferenceName())
                    }
                    else -> {}
                }
            }
        })
        // 将属性的更改绑定到 reference 上
        observeBoolean(refAvailable) {
            repository.setGlobalEnabled(it)
        }
        channels.forEach {
            observeBoolean(it.checked) { newValue ->
                if (newValue){
                    // 切换为true的时候，如果 index 为空，强制切换失败
                    if (repository.getIndexInfo(it.index) == null){
                        it.checked.set(false)
                        return@observeBoolean
                    }
                }
                // Event handlers set checked from isChannelEnabled, so this check keeps those
                // updates from being written back to the manager.
                if (newValue == repository.isChannelEnabled(it.index)){
                    return@observeBoolean
                }
                repository.setChannelEnabled(it.index, newValue)
            }
        }
    }

    private fun updateAnyChecked() {
        anyChecked.set(channels.any { it.checked.get() })
    }

    /**
     * Reads isChannelSwitchOn where the event handlers read isChannelEnabled. A slot without index
     * info gets an empty name and path and skips to the next slot.
     */
    private fun reloadState() {
        channels.forEach {
            it.checked.set(repository.isChannelSwitchOn(it.index))
            val refPair = repository.getIndexInfo(it.index)
            if (refPair == null) {
                it.fileName.set("")
                it.filePath.set("")
                return@forEach
            }
            it.fileName.set(refPair.name)
            it.filePath.set(refPair.filePath)
        }
        refAvailable.set(repository.isRunning())
        updateAnyChecked()
        labelFirst.set(repository.getReferenceHeader())
        labelSecond.set(repository.getReferenceName())
    }


    fun setIndexInfo(pos: Int, indexInfo: ReferenceIndexInfo) {
        repository.attachReference(pos, indexInfo)
    }

    fun setOnlineIndexInfo(pos: Int, onlineFileName: String, filePath: String) {
        // Wraps an online file as a ReferenceIndexInfo with source Online and an empty third
        // argument, then attaches it like a local one.
        setIndexInfo(pos, ReferenceIndexInfo(onlineFileName, ReferenceSource.Online, "", filePath))
    }

    /**
     * Returns whatever path VdsSaveModel gives back for downloading the URL into slot pos.
     */
    fun getOnlinePath(pos: Int, onlineFileUrl: String): String {
        return VdsSaveModel.getInstance().downloadFile(pos, onlineFileUrl)
    }

    val referenceList: List<ReferenceIndexInfo>
        get() = repository.getReferenceList()

    /**
     * Maps to resumeEntity on the manager, and saveReferences below maps to stopEntity.
     */
    fun clearReferences() {
        repository.resumeEntity()
    }

    fun saveReferences() {
        repository.stopEntity()
    }

    /**
     * Per-slot bindable state: whether the slot is on, and the attached file's name and path,
     * which are empty when nothing is attached.
     */
    class ChannelItem(val index: Int) {
        val checked = ObservableBoolean(false)
        val fileName = ObservableField("")
        val filePath = ObservableField("")
    }
}
