/*
 * Binds the depth selection in depthField two ways to the scope settings held by the shared
 * UserSetModel. Setting depthField turns auto depth on or off; for a fixed choice, it also writes
 * that DeepLen's ordinal to the timebase. Changes flow back the other way from plugin
 * notifications sent by the model, and from the scope's display and trigger events. In auto mode,
 * updateDepth reads the scope's current DeepLen and writes its ordinal to the timebase. init fills
 * depthField before attaching its observer, then subscribes to the model and opens both scope
 * listeners.
 */
package com.brinodex.vds.launch.userset.vm

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.ui.observeObject
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.DeepLen
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.userset.model.UserSetModel
import app.chart.ChangeListener

class UserDepthViewModel : ViewModel() {
    private val userSetModel: UserSetModel = UserSetModel.obtain()

    val depthField = ObservableField<UserDepth>()

    val autoLive = MutableLiveData<Boolean>()
    val manualLive = MutableLiveData<Boolean>()

    /**
     * This is a property whose getter has side effects: each bare read of updateDepth runs it. It
     * does nothing while auto depth is off.
     */
    private val updateDepth: Unit
        get() {
            val isAutoDepth = userSetModel.isAutoDepth
            InstrContextLog.Depth.logd("updateDepth: " + isAutoDepth)
            if (isAutoDepth) {
                // The cast expects the callback value to be a DeepLen; its ordinal becomes the
                // position passed to setPosition.
                val len = userSetModel.scopeSettings.deepLenCallback().get() as DeepLen
                val ordinal = len.ordinal
                InstrContextLog.Depth.logd("Depth:" + ordinal)
                userSetModel.scopeSettings.timebase.setPosition(ordinal)
            }
        }

    private fun onAcquisitionChanged(changeEvent: AcquisitionChangeEvent) {
        when (changeEvent.type) {
            // Only Scale acquisition changes, and Display channel changes below, trigger a depth
            // update; every other type is ignored.
            AcquisitionChangeType.Scale -> {
                updateDepth
            }
            else -> {}
        }
    }

    private fun onChannelChanged(changeEvent: ChannelChangeEvent) {
        when (changeEvent.type) {
            ChannelChangeType.Display -> {
                updateDepth
            }

            else -> {}
        }
    }

    fun refreshDepthSelection() {
        if (userSetModel.isAutoDepth) {
            depthField.set(UserDepth.Auto)
        } else {
            // Turns the model's depthIndex into a DeepLen by ordinal, then looks up the UserDepth
            // mapped to it. For example, index 2 picks DeepLen.entries[2], and whichever UserDepth
            // maps to that entry is set.
            val findKeyByValue =
                NumberUtils.findKeyByValue(
                    depthMap,
                    DeepLen.entries[userSetModel.depthIndex]
                )
            depthField.set(findKeyByValue)
        }
    }

    init {
        refreshDepthSelection()
        depthField.observeObject {
            when (it) {
                UserDepth.Auto -> {
                    userSetModel.setAutoDepth(true)
                    updateDepth
                }

                else -> {
                    userSetModel.setAutoDepth(false)
                    InstrContextLog.Trg.logd("setUserSetDepth:" + userSetModel.isAutoDepth)
                    // The fallback of 0 applies only to a key missing from depthMap; Auto never
                    // reaches this branch.
                    InstrContextLog.Trg.logd("setUserSetDepth:" + (depthMap[it]?.ordinal ?: 0))
                    userSetModel.setDepthIndex(
                        depthMap[it]?.ordinal ?: 0
                    )
                }
            }
        }

        // Every change from the acquire-config plugin re-reads the depth state into depthField,
        // whatever the Boolean value is.
        userSetModel.subscribe(object : ChangeListener<Boolean> {
            override fun onChanged(value: Boolean) {
                onBooleanChanged(value as Boolean)
            }

            fun onBooleanChanged(value: Boolean) {
                refreshDepthSelection()
            }
        })

        // Going by the handlers given, openDisplay delivers acquisition change events and
        // openTrigger delivers channel change events.
        userSetModel.scopeSettings.openDisplay { onAcquisitionChanged(it) }
        userSetModel.scopeSettings.openTrigger { onChannelChanged(it) }
    }
}
