/*
 * Holds the state for four channel slots and a memory depth, and passes each user action to the
 * shared WaveformRecorder. applyChannels fills channelValues and memoryDepth from the chosen
 * channels. syncState hands those two LiveData objects to the recorder, and reset stops playback
 * and sets both back to zeros. Recording, playback, frame seeking and per-slot vertical scale go
 * straight to the recorder, with no state of their own here.
 */
package com.brinodex.vds.launch.userset.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.channel.vm.ChannelVM
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.model.WaveformRecorder
import app.recordplay.SaveRecordIndexInfo

class ChannelSettingsViewModel : ViewModel() {
    private val model = WaveformRecorder.getInstance()
    val loading = MutableLiveData<Boolean>()
    val enabled = MutableLiveData(false)
    val exporting = MutableLiveData(false)
    /**
     * Always four entries, one per slot; zero in every slot is the cleared state that reset and
     * applyChannels(false) restore.
     */
    val channelValues = MutableLiveData<ArrayList<Int>>(arrayListOf(0, 0, 0, 0))
    val memoryDepth = MutableLiveData(0L)

    fun reset() {
        model.stopPlayback()
        channelValues.value = arrayListOf(0, 0, 0, 0)
        memoryDepth.value = 0L
    }

    fun stop() {
        model.stopRecording()
    }

    fun getChannelInfos(): List<SaveRecordIndexInfo> {
        return model.getRecordProbes()
    }

    /**
     * Reads the scale of the channel at position channelIndex in channelManageVM and gives it to
     * the recorder for slot index, so channelIndex must be a valid position in that list.
     */
    fun setVerticalScale(index: Int, channelIndex: Int, channelManageVM: ChannelListVM) {
        val scale =  channelManageVM.channels[channelIndex].scaleField.get()
        println("setVertical----scale$index  通道：$channelIndex  值：$scale")
        model.setVerticalChannelIndex(index, channelIndex, scale)
    }

    fun syncState() {
        model.setWaveformOffset(channelValues, memoryDepth)
    }

    fun exportToFile(
        context: Context,
        filePath: String,
        viewModelStoreOwner: ViewModelStoreOwner,
        callbackCurrent: (newDepth: Int) -> Unit,
        callbackMax: (maxDepth: Int) -> Unit
    ) {
        model.startPlayback(
            context,
            filePath,
            viewModelStoreOwner,
            callbackCurrent = callbackCurrent,
            callbackMax = callbackMax
        )
    }

    fun setCount(count: Int) {
        model.seekFrame(count)
    }

    /**
     * With useChannels true, channels needs at least four entries because indexes 0 to 3 are read,
     * and memoryDepth takes the current timebase depth of the scope instrument.
     */
    fun applyChannels(channels: Array<ChannelVM>, useChannels: Boolean) {
        if (useChannels) {
            channelValues.value =
                arrayListOf(
                    channels[0].channel.channelIndex,
                    channels[1].channel.channelIndex,
                    channels[2].channel.channelIndex,
                    channels[3].channel.channelIndex
                )


            memoryDepth.value = ScopeManager.scopeInstrument.timebase.memoryDepth
        } else {
            channelValues.value = arrayListOf(0, 0, 0, 0)
            memoryDepth.value = 0L
        }
    }


    fun startCalibration(channelManageVM: ChannelListVM, callbackEnd: (path: String) -> Unit) {
        model.startRecording(channelManageVM, callbackEnd)
    }
}
