/*
 * Fills the preview strip's LiveData from one of two sources, chosen by the selected channel. For
 * analog and Math channels it subscribes to the instrument's preview repository streams. For other
 * channels it listens to the ReferenceManager and computes title, detail and preview data for the
 * reference slot derived from the channel. Each source switch clears the Rx subscriptions, and
 * binding the repository also removes the reference listener. Updates use postValue, so they can
 * come from any thread.
 */
package com.brinodex.vds.launch.top

import app.analysis.position
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.chart.ChannelColors
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.reference2.getFormattedSampleRate
import app.reference2.getFrequencyLabel
import app.reference3.getScreenRange
import app.ui.isReference
import com.brinodex.base.ChannelType
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.vds.instr.MemorySampleDetail
import com.brinodex.vds.instr.PreviewController
import com.brinodex.vds.instr.PreviewDataFromScreenLeft
import com.brinodex.vds.instr.TopLog
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

class WaveformViewModel : ViewModel() {
	private val previewRepository = ScopeManager.vdsInstrument.previewRepository
	private val instrument = ReferenceManager.getInstance()

	private val disposables = CompositeDisposable()
	private var cleared = false

	private val selectedChannel: ChannelType
		get() = RuntimeConfig.selectedChannel
	/**
	 * Slot index counted from Ref1, so Ref1 gives 0. It only names a reference slot while a
	 * reference channel is selected.
	 */
	private val refIndex get() = selectedChannel.ordinal - ChannelType.Ref1.ordinal

	val previewEnabled = MutableLiveData<Boolean>()
	val detailText = MutableLiveData<String>()
	val channelIndex = MutableLiveData<Int>()
	val title = MutableLiveData<String>()
	val previewData = MutableLiveData(PreviewDataFromScreenLeft())

	/**
	 * BindDataChange and ClearAll refresh all three outputs. HorOffsetChange refreshes title and
	 * preview data, and HorScaleChange only the preview data. Other change types are ignored.
	 */
	private val instrumentCallback = ChangeListener<ReferenceChange> { type ->
		if (type is ReferenceChange.BindDataChange) {
			updateTitle(readTitle(instrument))
			updateDetail(readDetail(instrument))
			updatePreviewData(readPreviewData(instrument))
		} else if(type is ReferenceChange.HorOffsetChange){
			updateTitle(readTitle(instrument))
			updatePreviewData(readPreviewData(instrument))
		} else if(type is ReferenceChange.HorScaleChange){
			updatePreviewData(readPreviewData(instrument))
		} else if (type is ReferenceChange.ClearAll) {
			updateTitle(readTitle(instrument))
			updateDetail(readDetail(instrument))
			updatePreviewData(readPreviewData(instrument))
		}
	}

	init {
		InstrContextLog.Trg.logd("selectedChannel:${this.selectedChannel}")
		// The same per-channel value goes to the repository as its depth and is published as
		// channelIndex.
		previewRepository.setDepth(ChannelColors.getColorForChannel(this.selectedChannel))
		this.channelIndex.postValue(ChannelColors.getColorForChannel(this.selectedChannel))
		// Startup always binds the repository, whatever channel is selected; only later channel
		// changes choose between the two sources.
		bindRepository(this.previewRepository)
		this.previewRepository.refresh()
		RuntimeConfig.subscribe { type ->
			if (cleared) return@subscribe
			when (type) {
				RuntimeConfig.RuntimeConfigType.SelectedChannel -> {
					previewRepository.setDepth(ChannelColors.getColorForChannel(this.selectedChannel))
					this.channelIndex.postValue(ChannelColors.getColorForChannel(this.selectedChannel))
					val channel = selectedChannel
					// Analog channels and Math take the repository path; every other channel,
					// references included, takes the ReferenceManager path.
					val isAnalogChannel = when (channel) {
						in ChannelType.analog -> true
						ChannelType.Math -> true
						else -> false
					}
					if (isAnalogChannel) {
						bindRepository(this.previewRepository)
					} else {
						bindSession(this.instrument)
					}
				}

				else -> {
				}
			}
		}
	}

	override fun onCleared() {
		// Set first so a channel change arriving during teardown does nothing.
		cleared = true
		instrument.unsubscribe(instrumentCallback)
		disposables.dispose()
		super.onCleared()
	}

	private fun bindSession(session: ReferenceManager) {
		// clear drops the repository subscriptions but keeps the container usable, unlike dispose
		// in onCleared. The immediate reads below fill the outputs without waiting for a change
		// event.
		disposables.clear()
		session.subscribe(instrumentCallback)
		updateTitle(readTitle(session))
		updateDetail(readDetail(session))
		updatePreviewData(readPreviewData(session))
	}

	private fun <T : Any> subscribeTo(obs: Observable<T>, callback: (T) -> Unit) {
		val disposable = obs.subscribe { v ->
			callback.invoke(v)
		}
		// Collected so the next bind or onCleared can drop the subscription.
		disposables.add(disposable)
	}

	private fun updateTitle(s: String) {
		this.title.postValue(s)
	}

	private fun updatePreviewData(data: PreviewDataFromScreenLeft) {
		TopLog.PreviewData.logi(data)
		this.previewData.postValue(data)
	}

	fun updateDetail(memorySampleDetail: MemorySampleDetail) {
		val string =
			memorySampleDetail.memory + "\r\n" + memorySampleDetail.sampleRate
		InstrContextLog.Depth.logd("topHorizontalViewModel:" + memorySampleDetail.memory)
		this.detailText.postValue(string)
	}

	private fun readDetail(manager: ReferenceManager) = manager.run {
		(getReferenceForChannel(refIndex)?.let {
			MemorySampleDetail(it.getFormattedSampleRate(), it.getFrequencyLabel())
		}) ?: MemorySampleDetail("", "")
	}

	private fun readTitle(manager: ReferenceManager) = manager.run {
		getEntity(refIndex)?.timeBaseLabel ?: ""
	}

	/**
	 * factor reduces to depth / screen-range length, so depth 1000 over length 500 gives 2. The
	 * centre is (screenHalfWavePix − start − distanceX) × factor: with 350, 0 and 50 that is 300 ×
	 * 2 = 600. With position 100 and scaleX 2, the offset is −100 / 2 × 2 + 600 = 500. Half of
	 * widthPixels is passed on.
	 */
	private fun readPreviewData(manager: ReferenceManager) = manager.run {
		val option = ScopeOption.defaultOption
		getReferenceForChannel(refIndex)?.let { referenceData ->
			val bind = getEntity(refIndex)
			if (bind != null) {
				val magnify = instrument.getCoefficients(refIndex)
				if(magnify != null) {
					// 参考波形偏移设置
					val localPreviewData = referenceData.info.getScreenRange()
					val preSampleDepth = referenceData.data.size()
					val widthPixels =
						option.screenAllWavePix * preSampleDepth / localPreviewData.length / magnify.scaleX
					val factor =
						preSampleDepth * option.screenAllWavePix / localPreviewData.length / option.screenAllWavePix
					val centerXPixels =
						(option.screenHalfWavePix - localPreviewData.start - magnify.distanceX) * factor
					val offsetXPixels = -bind.position / magnify.scaleX * factor + centerXPixels
					PreviewDataFromScreenLeft(
						offsetXPixels.toDouble(),
						centerXPixels.toDouble(),
						(widthPixels / 2).toDouble(),
						preSampleDepth.toDouble(),
						false,
						-9868871
					)
				} else {
					PreviewDataFromScreenLeft(lineColor = -9868871)
				}
			} else {
				PreviewDataFromScreenLeft(lineColor = -9868871)
			}
		} ?: PreviewDataFromScreenLeft(lineColor = -9868871)
	}

	private fun bindRepository(previewController: PreviewController) {
		disposables.clear()
		// Removing the reference listener keeps the two sources from writing the same LiveData.
		instrument.unsubscribe(instrumentCallback)
		subscribeTo(previewController.enableSubject) { previewEnabled.postValue(it) }
		subscribeTo(previewController.memoryDetailSubject) {
			// While a reference channel is selected, each repository memory update triggers a
			// re-read of the reference detail in place of the repository's values.
			if (!RuntimeConfig.selectedChannel.isReference()) {
				updateDetail(it)
			} else {
				updateDetail(readDetail(instrument))
			}
		}
		subscribeTo(previewController.timeLabelSubject) { updateTitle(it) }
		subscribeTo(previewController.previewDataSubject) {
			TopLog.PreviewData.logi(it)
			updatePreviewData(it)
		}
		// Called after subscribing, so whatever the refresh publishes reaches the new
		// subscriptions.
		previewController.refresh()
	}
}
