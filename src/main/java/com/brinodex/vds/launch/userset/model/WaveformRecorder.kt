/*
 * Records oscilloscope frames into a binary file on a background thread and plays such files back
 * on a worker thread, rebuilding each frame's waveforms and pushing them to ScopeManager. The file
 * starts with a header string and the frame count at byte 8; frame 0 follows at byte 12 and frame
 * n at byte n * 33000, and each frame holds four channel entries (index, enabled flag and, for
 * enabled channels, settings, waveform values and samples) followed by one int. While not held,
 * playback applies every frame's settings to the ViewModels and advances, wrapping to frame 0;
 * while held it re-reads the current frame and updates the UI only when seekFrame or
 * setWaveformOffset asked for a refresh. setWaveformOffset toggles holding, and the scaling
 * methods change their factors only while held. A session counter, checked by the worker on each
 * pass, lets a newer startPlayback retire the previous worker, which the new one joins before
 * reading.
 */
package com.brinodex.vds.launch.userset.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.buffer.PooledShortArray
import com.brinodex.base.ChannelType
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.PixelDataBuilder
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.util.NumberUtils
import com.brinodex.util.Span
import com.brinodex.util.UnitType
import com.brinodex.util.BitShifts
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.ShortFileUtils
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.mainActivity.vm.BottomMenuScaleViewModel
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import unnamed.ScopeWaveform
import unnamed.WaveformCollection
import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * WaveformRecorder
 * -----------------
 * A singleton service responsible for **playback** and **recording** of oscilloscope waveform data.
 *
 * This class manages:
 * - Recording waveform frames into a binary record file.
 * - Playing back recorded waveforms by replaying channel settings, scaling, and captured frames.
 * - Handling scaling and offsets by synchronizing with `ScopeManager`.
 */
class WaveformRecorder {

    /**
     * getInstance creates the recorder on its first call and returns that same instance
     * afterwards; scopeData is read from ScopeManager once, when that instance is built.
     */
    companion object {
        /** Singleton instance holder */
        private var instance: WaveformRecorder? = null

        /**
         * Get the singleton instance of [WaveformRecorder].
         */
        fun getInstance() = instance ?: WaveformRecorder().also { instance = it }
    }

    /** Whether a playback session is currently active */
    @Volatile
    private var playing = false

    /** Whether playback is held on the current frame */
    @Volatile
    private var waveformReady = false

    /** Whether UI should be refreshed when synchronizing */
    @Volatile
    private var needRefresh = false

    /** Current frame index during playback */
    @Volatile
    private var frameIndex: Int = 0

    /** Frame requested by seekFrame that the worker has not moved to yet, or -1 */
    private val pendingSeek = AtomicInteger(-1)

    /** Playback session the running worker belongs to */
    @Volatile
    private var playbackSession = 0

    /** Worker thread of the latest playback session */
    private var playbackThread: Thread? = null

    /** Whether a recording session is currently active */
    @Volatile
    private var recording = false

    /** Delay (ms) between recorded frames */
    private val pollMs = 500L

    /** Delay (ms) between played frames */
    private val pollSmallIntervalMs = 200L

    /** Waveforms of the frame currently being played */
    private val records = arrayListOf<ScopeWaveform>()

    /** Record storage and source of the live channel waveforms */
    private val scopeData = ScopeManager.vdsInstrument.pluginManager.recordPlayPlugin

    /** Horizontal waveform offset (live data) */
    private lateinit var temporaryHorWaveformOffset: MutableLiveData<Long>

    /** Vertical waveform offsets per channel (live data) */
    private lateinit var temporaryVerWaveformOffset: MutableLiveData<ArrayList<Int>>

    /** Current overall scale factor applied to playback */
    private var scaleFactor = 1f

    /** Per-channel scaling factors (used during playback) */
    private val channelScaleFactors = mutableMapOf(
        ChannelType.CH1 to 1f,
        ChannelType.CH2 to 1f,
        ChannelType.CH3 to 1f,
        ChannelType.CH4 to 1f
    )

    /** Per-channel vertical scale index last applied during playback */
    private val channelOffsets = mutableMapOf(
        ChannelType.CH1 to -1,
        ChannelType.CH2 to -1,
        ChannelType.CH3 to -1,
        ChannelType.CH4 to -1
    )

    /**
     * Reset all scaling and offset factors to their defaults.
     */
    private fun resetScales() {
        // Called from stopPlayback, seekFrame and setWaveformOffset, so each of those restarts
        // horizontal and vertical scaling from factor 1.
        scaleFactor = 1f
        // Only values are replaced and the four keys stay, so every channel's factor returns to 1.
        channelScaleFactors.keys.forEachIndexed { index, _ ->
            channelScaleFactors[channelScaleFactors.keys.elementAt(index)] = 1f
        }
        // -1 is the "no target index stored" value that setVertical compares against before
        // applying a step.
        channelOffsets.keys.forEachIndexed { index, _ ->
            channelOffsets[channelOffsets.keys.elementAt(index)] = -1
        }
    }

    /**
     * Create a new record file name based on the current timestamp.
     */
    private fun newRecordFileName(): String {
        // Names have one-second resolution, so two calls within the same second return the same
        // name.
        return "Record_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
    }

    /**
     * Read the sample count of a channel frame and make sure its samples fit in the rest of the file.
     */
    private fun readSampleCount(recordData: RandomAccessFile): Int {
        // The count is the number of samples that follow, written by startRecording just before
        // writeShorts.
        val count = recordData.readInt()
        // Measured after the count itself was read, so it is the bytes left for the samples and
        // the rest of the file.
        val remaining = recordData.length() - recordData.filePointer
        // Each sample takes two bytes, so a count of 4000 needs at least 8000 bytes left;
        // multiplying as Long keeps a huge count from overflowing into a small or negative number.
        if (count < 0 || count.toLong() * 2 > remaining) {
            // Thrown as EOFException so a damaged frame ends playback the way a truncated file
            // does: the worker's catch prints it and the file is closed.
            throw EOFException("Invalid sample count $count in record file")
        }
        return count
    }

    // =================================================================================================================
// Playback Control
// =================================================================================================================

    /**
     * Start playback of a recorded waveform file.
     *
     * Steps:
     * 1. Initialize playback environment.
     * 2. Open the record file in RandomAccessFile mode.
     * 3. Sequentially restore settings and stream frames from file to `ScopeManager`.
     *
     * @param context UI context (must be a [MainActivity] for runOnUiThread).
     * @param filePath Path to the record file.
     * @param viewModelStoreOwner Owner of the channel and scale ViewModels.
     * @param callbackCurrent Reports the current playback frame index.
     * @param callbackMax Reports the last frame index.
     */
    fun startPlayback(
        context: Context,
        filePath: String,
        viewModelStoreOwner: ViewModelStoreOwner,
        callbackCurrent: (Int) -> Unit,
        callbackMax: (Int) -> Unit,
    ) {
        // Bumping the session makes the loop of any running worker fail its session check, so it
        // leaves after its current pass; the new worker and its PlaybackTask compare against the
        // new value.
        playbackSession += 1
        // A seek queued during the old session must not move the new file to some frame.
        pendingSeek.set(-1)
        playing = true
        waveformReady = false
        needRefresh = false
        // Frame 0 is where the file pointer will sit once the header below has been read, at byte
        // 12.
        frameIndex = 0
        ScopeManager.stopFlow()

        // ViewModelProvider returns the instances already scoped to the owner, so settings written
        // during playback appear in views bound to the same ViewModels.
        val viewmodel: ChannelListVM = ViewModelProvider(viewModelStoreOwner)[ChannelListVM::class.java]
        val bottomMenuScaleViewModel: BottomMenuScaleViewModel =
            ViewModelProvider(viewModelStoreOwner)[BottomMenuScaleViewModel::class.java]

        // Opened read-only; the file stays open for the whole session and is closed when the
        // worker finishes.
        val recordData = RandomAccessFile(filePath, "r")
        // readUTF skips the header string without comparing it to anything, and readInt takes the
        // frame count stored at byte 8.
        val sum = try {
            recordData.readUTF()
            recordData.readInt()
        } catch (e: Exception) {
            // On a short or unreadable header the file is closed and playing cleared before
            // rethrowing, so no worker starts.
            recordData.close()
            playing = false
            throw e
        }

        // Report max frame index
        callbackMax(sum - 1)

        // Worker thread: playback task
        val session = playbackSession
        // Kept so the new thread can join the old worker before reading.
        val previous = playbackThread
        // Built on the caller thread after the increment, so its own session field equals session.
        val task = PlaybackTask(callbackCurrent, recordData, context, sum, viewmodel, bottomMenuScaleViewModel)
        playbackThread = thread {
            // The worker of an earlier session exits before this one starts reading; it may have
            // moved frameIndex after the reset above.
            previous?.join()
            // Reset only if this session is still the latest; if another startPlayback ran
            // meanwhile, its own reset is left alone.
            if (session == playbackSession) frameIndex = 0
            try {
                // Exceptions from reading, including EOFException when the file holds fewer frames
                // than its count, are printed here and end this playback.
                task()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                recordData.close()
                // A stale worker leaves playing untouched, so it cannot stop a newer session.
                if (session == playbackSession) playing = false
            }
        }
    }

    /**
     * Reads frames in the layout startRecording writes and pushes each rebuilt frame to
     * ScopeManager every 200 ms until playing is cleared or a newer session starts; sum is the
     * header's frame count and decides where frames wrap.
     */
    private inner class PlaybackTask(
        private val callbackCurrent: (Int) -> Unit,
        private val recordData: RandomAccessFile,
        private val context: Context,
        private var sum: Int,
        private val viewmodel: ChannelListVM,
        private val bottomMenuScaleViewModel: BottomMenuScaleViewModel,
    ) : () -> Unit {

        /**
         * Compared with playbackSession on every pass of the loop.
         */
        private val session = playbackSession

        override fun invoke() {
            // Values return to the fields startRecording read them from, except that coupling and
            // unit ordinals are mapped (0 gives DC and V, any other value AC and A); the last
            // argument, recorded from the waveform's color, goes to setBandwidth.
            fun applyChannelSettings(
                viewmodel: ChannelListVM,
                index: Int,
                rangeMax: Int,
                rangeMin: Int,
                revised: Boolean,
                coupling: Int,
                unit: Int,
                probeValue: Int,
                probeScale: Int,
                pos: Int,
                probeMul: Int,
                off: Int
            ) {
                viewmodel.channels[index].scaleField.set(rangeMax)
                viewmodel.channels[index].channelIndex.set(rangeMin)
                viewmodel.channels[index].reverseOn.set(revised)
                viewmodel.channels[index].couplingList.set(if (coupling == 0) Coupling.DC else Coupling.AC)
                viewmodel.channels[index].unitField.set(if (unit == 0) UnitType.V else UnitType.A)
                viewmodel.channels[index].probeImageIndex1.set(probeValue)
                viewmodel.channels[index].probeImageIndex2.set(probeScale)
                viewmodel.channels[index].indexField.set(pos)
                viewmodel.channels[index].offsetField.set(probeMul)
                viewmodel.channels[index].channel.setBandwidth(off)
            }

            // The recorded memory depth is passed through clampToOrderedRange with the live
            // timebase calibration before it is set.
            fun applyHorOffset(l: Long) {
                ScopeManager.scopeInstrument.apply {
                    timebase.setMemoryDepth(NumberUtils.clampToOrderedRange(timebase.calibration, l))
                }
            }

            // Receives the int written after the four channels, which startRecording took from
            // timebase.channelCount.
            fun applyScaleMenu(vm: BottomMenuScaleViewModel, menu: Int) {
                vm.setScaleIndex(menu)
            }

            // Checked once per pass, so stopPlayback or a newer startPlayback takes effect only
            // after the current frame and its 200 ms sleep.
            while (playing && session == playbackSession) {
                // getAndSet consumes the request, so each seek is applied once even if frameIndex
                // moved after seekFrame set it.
                val target = pendingSeek.getAndSet(-1)
                if (target >= 0) {
                    frameIndex = target
                    // Frame 0 starts right after the header at byte 12 and frame n at n * 33000; a
                    // target of 3 seeks to byte 99000.
                    recordData.seek(if (target == 0) 12L else (target * 33000).toLong())
                }
                // Not held: the frame's settings are applied to the UI in full and playback moves
                // on to the next frame.
                if (!waveformReady) {
                    // 回放线程回调正在处理第frameIndex帧
                    callbackCurrent(frameIndex)
                    for (i in 0 until 4) {
                        // Reads must follow startRecording's write order field by field; one
                        // mismatch shifts every later value of the frame.
                        val channelIndex = recordData.readInt()
                        val isEnabled = recordData.readBoolean()
                        // Set directly from the worker thread, unlike the other settings, which
                        // are posted to the UI thread.
                        viewmodel.channels[i].displayOn.set(isEnabled)

                        //回放通道设置更新
                        if (isEnabled) {
                            // Only enabled channels carry this block; a disabled channel is just
                            // its index and flag.
                            val rangeMaxValue_R = recordData.readInt()
                            val rangeMinValue_R = recordData.readInt()
                            val isRevised = recordData.readBoolean()
                            val couplingMenuPosition = recordData.readInt()
                            val unitMenuPosition = recordData.readInt()
                            val initialProbeValue = recordData.readInt()
                            val initialProbeMul = recordData.readInt()
                            val gridDurationMv = recordData.readInt()
                            val spanScaleMv = recordData.readInt()
                            val leftShift7 = recordData.readInt()
                            // If context is not a MainActivity this cast throws
                            // ClassCastException, which the worker catches, ending playback.
                            val activity = context as MainActivity
                            // The lambda captures the values just read, so later reads on the
                            // worker cannot change what the UI thread applies.
                            activity.runOnUiThread {
                                applyChannelSettings(
                                    viewmodel,
                                    i,
                                    rangeMaxValue_R,
                                    rangeMinValue_R,
                                    isRevised,
                                    couplingMenuPosition,
                                    unitMenuPosition,
                                    initialProbeValue,
                                    initialProbeMul,
                                    gridDurationMv,
                                    spanScaleMv,
                                    leftShift7
                                )
                            }
                            //回放波形设置更新
                            val probeRatio = recordData.readDouble()
                            val originalVoltageV = recordData.readFloat()
                            val horizontalOffsets = recordData.readLong()
                            activity.runOnUiThread {
                                // Posted for each enabled channel of the frame, so the last
                                // enabled channel's recorded memory depth is the one that remains.
                                applyHorOffset(horizontalOffsets)
                            }
                            // Checked before anything is allocated for the samples.
                            val shortArray4k = readSampleCount(recordData)
                            // Twice the sample count, the bytes two-byte samples occupy, is what
                            // readShorts receives.
                            val array2 = shortArray4k * 2
                            val shortArray = ShortFileUtils.readShorts(array2, recordData.channel)
                            // Clamp bound stored with the frame
                            val R = recordData.readInt()

                            // Each sample plus BitShifts.shiftLeft7Int of the recorded offset is
                            // passed to NumberUtils.clamp with -R and R, R being the
                            // halfVerticalAdc stored for this frame.
                            val (lower, upper) = -R to R
                            val b = IntArray(shortArray.size) {
                                NumberUtils.clamp(shortArray[it] + BitShifts.shiftLeft7Int(leftShift7), lower, upper)
                            }
                            // These four ints are screenRange start and length, then dataRange
                            // start and length, as written; the first pair builds FirstSpan, the
                            // second SecondSpan.
                            val firstComMaxValue_R = recordData.readInt()
                            val firstComMinValue_R = recordData.readInt()
                            val secondCommonMaxValue_R = recordData.readInt()
                            val secondComMinValue_R = recordData.readInt()
                            val firstModeFirstTimeGridStartPosRelatedToComMinValue_R = recordData.readFloat()
                            val secondComDurationUsInDreamy = recordData.readFloat()
                            // The raw samples, without the offset, go into the pixel data, while
                            // the clamped values reach ScopeWaveform separately as b.
                            val pixelData_R = PixelDataBuilder(
                                PooledShortArray.ShortArrayFactory(shortArray.size).createFrom(shortArray),
                                Span.FirstSpan(firstComMaxValue_R, firstComMinValue_R),
                                Span.SecondSpan(secondCommonMaxValue_R, secondComMinValue_R),
                                firstModeFirstTimeGridStartPosRelatedToComMinValue_R,
                                secondComDurationUsInDreamy
                            )

                            val k = ScopeWaveform(
                                channelIndex,
                                leftShift7,
                                pixelData_R,
                                pixelData_R,
                                probeRatio,
                                b,
                                originalVoltageV,
                            )
                            // Only enabled channels are added, so a frame can push anywhere from
                            // zero to four waveforms.
                            records.add(k)

                        }
                    }
                    //回放比例尺更新
                    val scaledIndex = recordData.readInt()
                    (context as MainActivity).runOnUiThread {
                        applyScaleMenu(bottomMenuScaleViewModel, scaledIndex)
                    }
                    println(
                        "xxxxxxxx--${
                            recordData.filePointer
                        }"
                    )
                    ScopeManager.apply {
                        // The collection gets the live timebase.channelCount, not the value just
                        // read from the file.
                        pushFrames(
                            WaveformCollection(
                                records,
                                scopeInstrument.timebase.channelCount,
                                ScaleMode.Normal
                            )
                        )
                    }
                    // Emptied after the push so the next frame starts with no waveforms.
                    records.clear()
                    // With sum 3, frames 0, 1 and 2 play; frameIndex then reaches 3, equals sum,
                    // and playback wraps to byte 12 and frame 0.
                    frameIndex += 1
                    if (sum != frameIndex) {
                        // Seeking to the slot start skips any unused bytes left at the end of the
                        // current slot.
                        recordData.seek((frameIndex * 33000).toLong())
                    } else {
                        recordData.seek(12L)
                        frameIndex = 0
                    }
                } else {
                    // Held: the same frame is re-read and pushed every pass; UI settings are
                    // applied only on a pass where needRefresh is set.
                    for (i in 0 until 4) {
                        val channelIndex = recordData.readInt()
                        val isEnabled = recordData.readBoolean()
                        if (needRefresh) {
                            viewmodel.channels[i].displayOn.set(isEnabled)
                        }

                        //回放通道设置更新
                        if (isEnabled) {
                            val rangeMaxValue_R = recordData.readInt()
                            val rangeMinValue_R = recordData.readInt()
                            val isRevised = recordData.readBoolean()
                            val couplingMenuPosition = recordData.readInt()
                            val unitMenuPosition = recordData.readInt()
                            val initialProbeValue = recordData.readInt()
                            val initialProbeMul = recordData.readInt()
                            val gridDurationMv = recordData.readInt()
                            val spanScaleMv = recordData.readInt()
                            val leftShift7 = recordData.readInt()
                            // The first held pass after seekFrame, or after holding was released
                            // and taken again, refreshes the channel views and both offset live
                            // data.
                            if (needRefresh) {
                                val activity = context as MainActivity
                                activity.runOnUiThread {
                                    applyChannelSettings(
                                        viewmodel,
                                        i,
                                        rangeMaxValue_R,
                                        rangeMinValue_R,
                                        isRevised,
                                        couplingMenuPosition,
                                        unitMenuPosition,
                                        initialProbeValue,
                                        initialProbeMul,
                                        gridDurationMv,
                                        spanScaleMv,
                                        leftShift7
                                    )
                                }
                                // LiveData values must be set on the main thread, hence the post;
                                // writing the same list back notifies observers of the changed
                                // entry, and the list needs an entry at index i.
                                activity.runOnUiThread {
                                    // Always initialised here: waveformReady only becomes true
                                    // through setWaveformOffset, which assigns both live data
                                    // fields first.
                                    val value = temporaryVerWaveformOffset.value!!
                                    value[i] = leftShift7
                                    temporaryVerWaveformOffset.value = value
                                }
                            }
                            //回放波形设置更新
                            val probeRatio = recordData.readDouble()
                            val originalVoltageV = recordData.readFloat()
                            val horizontalOffsets = recordData.readLong()
                            if (needRefresh) {
                                (context as MainActivity).runOnUiThread {
                                    // Clamps the same way as applyHorOffset, then publishes the
                                    // memory depth the timebase actually holds after clamping.
                                    ScopeManager.scopeInstrument.apply {
                                        timebase.setMemoryDepth(
                                            NumberUtils.clampToOrderedRange(
                                                timebase.calibration,
                                                horizontalOffsets
                                            )
                                        )
                                    }
                                    temporaryHorWaveformOffset.value =
                                        ScopeManager.scopeInstrument.timebase.memoryDepth
                                }
                            }
                            val shortArray4k = readSampleCount(recordData)
                            val array2 = shortArray4k * 2
                            val shortArray = ShortFileUtils.readShorts(array2, recordData.channel)
                            // Skips the recorded clamp bound; this branch uses the live
                            // instrument's bound instead.
                            recordData.readInt()

                            // Clamp bound of the live instrument
                            val R = ScopeManager.scopeInstrument.settings.halfVerticalAdc
                            val (lower, upper) = -R to R
                            val b = IntArray(shortArray.size) {
                                NumberUtils.clamp(shortArray[it] + BitShifts.shiftLeft7Int(leftShift7), lower, upper)
                            }
                            val firstComMaxValue_R = recordData.readInt()
                            val firstComMinValue_R = recordData.readInt()
                            val secondCommonMaxValue_R = recordData.readInt()
                            val secondComMinValue_R = recordData.readInt()
                            val firstModeFirstTimeGridStartPosRelatedToComMinValue_R = recordData.readFloat()
                            val secondComDurationUsInDreamy = recordData.readFloat()
                            val pixelData_R = PixelDataBuilder(
                                PooledShortArray.ShortArrayFactory(shortArray.size).createFrom(shortArray),
                                Span.FirstSpan(firstComMaxValue_R, firstComMinValue_R),
                                Span.SecondSpan(secondCommonMaxValue_R, secondComMinValue_R),
                                firstModeFirstTimeGridStartPosRelatedToComMinValue_R,
                                secondComDurationUsInDreamy
                            )

                            val k = ScopeWaveform(
                                channelIndex,
                                leftShift7,
                                pixelData_R,
                                pixelData_R,
                                probeRatio,
                                b,
                                originalVoltageV
                            )
                            records.add(k)

                        }
                    }
                    //回放比例尺更新
                    val scaledIndex = recordData.readInt()
                    if (needRefresh) {
                        (context as MainActivity).runOnUiThread {
                            applyScaleMenu(bottomMenuScaleViewModel, scaledIndex)
                        }
                    }
                    println(
                        "xxxxxxxx--${
                            recordData.filePointer
                        }"
                    )
                    ScopeManager.apply {
                        pushFrames(
                            WaveformCollection(
                                records,
                                scopeInstrument.timebase.channelCount,
                                ScaleMode.Normal
                            )
                        )
                    }
                    records.clear()
                    // frameIndex is not advanced here, so the pointer returns to the start of the
                    // same frame: byte 12 for frame 0, frameIndex * 33000 otherwise.
                    if (frameIndex != 0) {
                        recordData.seek((frameIndex * 33000).toLong())
                    } else {
                        recordData.seek(12L)
                        frameIndex = 0
                    }
                    // Cleared after one full pass, so each request refreshes the UI once.
                    needRefresh = false
                }
                // The sleep also bounds how long stop, seek and session changes wait to be
                // noticed.
                NumberUtils.sleepMillis(pollSmallIntervalMs)
            }
            // The file is closed once playing is cleared or a newer session starts, after the
            // current iteration finishes.
            recordData.close()
            sum = 0
            frameIndex = 0
        }
    }

    /** Select the frame to play next and request a UI refresh from it. */
    fun seekFrame(frame: Int) {
        // Scale factors restart at 1 for the selected frame.
        resetScales()
        // Set at once so readers see the target immediately; the worker sets it again when it
        // consumes pendingSeek, in case it moved frameIndex in between.
        frameIndex = frame
        pendingSeek.set(frame)
        // Only the held branch reads this flag; the advancing branch applies every frame's
        // settings anyway.
        needRefresh = true
    }

    /** Stop playback and restore default state. */
    fun stopPlayback() {
        // The worker notices on its next check, up to one pass later, and then closes the file.
        playing = false
        resetScales()
        ScopeManager.stopFlow()
    }

// =================================================================================================================
// Recording Control
// =================================================================================================================

    /**
     * Start recording waveform data.
     *
     * @param channelManageVM Current channel list ViewModel.
     * @param callbackEnd Called with the saved file path when recording stops.
     */
    fun startRecording(
        channelManageVM: ChannelListVM,
        callbackEnd: (String) -> Unit,
    ) {
        // 录制线程设置为运行状态
        recording = true
        // Number of fully written frames, stored at byte 8 after each frame.
        var sum = 0
        // The folder comes from the record plugin and the extension from RuntimeConfig; only the
        // name part comes from newRecordFileName.
        val fullPath = "${scopeData.recordDirectory.path}/${newRecordFileName()}${RuntimeConfig.fileExtension}"
        val file = File(fullPath)
        // the save plugin creates its own folders, none creates the record folder
        file.parentFile?.mkdirs()
        ShortFileUtils.createFreshFile(file)
        val recordData = RandomAccessFile(fullPath, "rw")
        // writeUTF writes a two-byte length plus six one-byte characters, 8 bytes, so the count
        // int occupies bytes 8 to 11 and frame 0 starts at byte 12.
        recordData.writeUTF("LAUNCH")
        // Stays 0 until the first frame is complete; playback of such a file reports -1 as the
        // last index.
        recordData.writeInt(0)

        // One frame per pass, every 500 ms, until stopRecording clears recording or a write
        // throws.
        thread {
            try {
            while (recording) {
                for (i in 0 until 4) {
                    // A null record gets only the index and false, and playback reads nothing more
                    // for that channel.
                    val channelWaveform = scopeData.getRecordAt(i)
                    // Read back by playback as channelIndex for ScopeWaveform.
                    recordData.writeInt(i)
                    if (channelWaveform != null) {
                        recordData.writeBoolean(true)
                        //写入通道设置
                        recordData.writeInt(channelManageVM.channels[i].scaleField.get())
                        recordData.writeInt(channelManageVM.channels[i].channelIndex.get())
                        recordData.writeBoolean(channelManageVM.channels[i].reverseOn.get())
                        // The !! here and below mean a null coupling, unit, index or offset value
                        // throws, which ends recording through the catch.
                        recordData.writeInt(channelManageVM.channels[i].couplingList.get()!!.ordinal)
                        recordData.writeInt(channelManageVM.channels[i].unitField.get()!!.ordinal)
                        recordData.writeInt(channelManageVM.channels[i].probeImageIndex1.get())
                        recordData.writeInt(channelManageVM.channels[i].probeImageIndex2.get())
                        recordData.writeInt(channelManageVM.channels[i].indexField.get()!!.toInt())
                        recordData.writeInt(channelManageVM.channels[i].offsetField.get()!!.toInt())
                        // The waveform's color goes into the slot playback reads as leftShift7,
                        // which it adds to samples, passes to setBandwidth and stores as the
                        // vertical offset.
                        recordData.writeInt(channelWaveform.color)
                        //写入波形设置
                        recordData.writeDouble(channelWaveform.offset)
                        recordData.writeFloat(channelWaveform.range)
                        // Live memory depth at write time, restored by playback through
                        // applyHorOffset.
                        recordData.writeLong(
                            ScopeManager.scopeInstrument.timebase.memoryDepth
                        )
                        // Sample count precedes the samples, the order readSampleCount and
                        // readShorts expect.
                        recordData.writeInt(channelWaveform.unit.adData.copy().size)
                        ShortFileUtils.writeShorts(
                            channelWaveform.unit.adData.copy(),
                            recordData.channel
                        )
                        // Clamp bound used by advancing playback; held playback ignores it and
                        // uses the live value.
                        recordData.writeInt(
                            ScopeManager.scopeInstrument.settings.halfVerticalAdc
                        )
                        // Playback turns screenRange start and length into FirstSpan and dataRange
                        // start and length into SecondSpan.
                        recordData.writeInt(
                            channelWaveform.unit.screenRange.start
                        )
                        recordData.writeInt(
                            channelWaveform.unit.screenRange.length
                        )
                        recordData.writeInt(
                            channelWaveform.unit.dataRange.start
                        )
                        recordData.writeInt(
                            channelWaveform.unit.dataRange.length
                        )
                        // startOffset and scale become the two floats PixelDataBuilder gets after
                        // the spans.
                        recordData.writeFloat(
                            channelWaveform.unit.startOffset
                        )
                        recordData.writeFloat(
                            channelWaveform.unit.scale
                        )
                    } else {
                        recordData.writeBoolean(false)
                    }
                }
                // Trailer after the four channels, restored during playback through setScaleIndex.
                recordData.writeInt(ScopeManager.scopeInstrument.timebase.channelCount)
                println("xxxxxxxx--${recordData.filePointer}")
                sum += 1
                // Frame count lives right after the header string
                recordData.seek(8L)
                recordData.writeInt(sum)
                // Frame n starts at n * 33000, so each frame must fit its slot: frame 0 has 32988
                // bytes (12 to 33000), later frames 33000; an enabled channel takes 94 bytes plus
                // its sample bytes, a disabled one 5, plus a final 4-byte int.
                recordData.seek((sum * 33000).toLong())
                NumberUtils.sleepMillis(pollMs)
            }
            } catch (e: Exception) {
                e.printStackTrace()
                // The flag is cleared so it matches the loop that has just ended.
                recording = false
            } finally {
                recordData.close()
                // Called on the recording thread, after a normal stop and after a failure alike,
                // with the path of whatever was written.
                callbackEnd(fullPath)
            }
        }
    }

    /** Stop recording. */
    fun stopRecording() {
        // The loop finishes its current frame and 500 ms sleep first; callbackEnd follows on the
        // recording thread.
        recording = false
    }

    /** Get the records listed by the record store. */
    fun getRecordProbes() = scopeData.listRecords()

// =================================================================================================================
// Scaling & Offset Control
// =================================================================================================================

    fun getChannelScaleFactors() = channelScaleFactors
    fun getScaleFactor() = scaleFactor
    /**
     * True only while a playback runs and is held on a frame, the same condition the scaling
     * methods check.
     */
    fun isPlaying() = playing && waveformReady

    /** Attach live data sources for channel/horizontal offsets and toggle holding on the current frame. */
    fun setWaveformOffset(
        temporaryVerWaveformOffset: MutableLiveData<ArrayList<Int>>,
        temporaryHorWaveformOffset: MutableLiveData<Long>
    ) {
        // Both fields are assigned before waveformReady can become true, which the held branch
        // relies on for its !! reads.
        this.temporaryVerWaveformOffset = temporaryVerWaveformOffset
        this.temporaryHorWaveformOffset = temporaryHorWaveformOffset
        // 如果回放结束,需要向文件刷新新的通道信息
        this.waveformReady = !waveformReady
        // needRefresh is read only by the held branch, so a request set on release takes effect on
        // the first pass after holding again.
        if (!waveformReady) needRefresh = true
        resetScales()
    }

    /**
     * Step horizontal scaling.
     *
     * @param step -1 = next time base index, any other value = previous time base index
     */
    fun stepHorizontal(step: Int) {
        // The factor changes only while playback is held.
        if (!playing || !waveformReady) return
        if (step == -1) {
            //放大
            val newIndex = ScopeManager.scopeInstrument.timebase.channelCount + 1
            println("qqqq-Horizontal      ${newIndex}")
            // An index past the end of timebaseScales leaves the factor unchanged.
            if (newIndex < ScopeManager.scopeInstrument.settings.timebaseScales.size) {
                // With the current scale at 1000 ps and the next at 2000 ps, scaleFactor doubles;
                // two calls make it 4.
                scaleFactor *= (
                        ScopeManager.scopeInstrument
                            .settings
                            .timebaseScales[newIndex].valuePs.toDouble() /
                                ScopeManager.scopeInstrument
                                    .settings
                                    .timebaseScales[ScopeManager.scopeInstrument.timebase.channelCount].valuePs).toFloat()
            }
            println("data:放大      ${scaleFactor}")
        } else {
            //缩小
            if (ScopeManager.scopeInstrument.timebase.channelCount - 1 == 0) return
            val newIndex = ScopeManager.scopeInstrument.timebase.channelCount - 1
            println("qqqq-Horizontal      ${newIndex}")
            // Indices above 35 leave the factor unchanged.
            if (newIndex <= 35) {
                // The ratio the other way: current 2000 ps and previous 1000 ps multiply the
                // factor by 0.5.
                scaleFactor *= (
                        ScopeManager.scopeInstrument
                            .settings
                            .timebaseScales[newIndex].valuePs.toDouble() /
                                ScopeManager.scopeInstrument
                                    .settings
                                    .timebaseScales[ScopeManager.scopeInstrument.timebase.channelCount].valuePs
                        ).toFloat()
            }
            println("data:缩小      ${scaleFactor.toBigDecimal()}")
        }
    }

    /**
     * Set the vertical scale of a channel given by its index.
     *
     * @param step -1 = next scale index, any other value = previous scale index
     * @param channelIndex index of channel (0–3, other values map to CH1)
     * @param value current vertical scale index
     */
    fun setVerticalChannelIndex(step: Int, channelIndex: Int, value: Int) {
        // Indices outside 0 to 3 fall back to CH1.
        val channelType = when (channelIndex) {
            0 -> ChannelType.CH1
            1 -> ChannelType.CH2
            2 -> ChannelType.CH3
            3 -> ChannelType.CH4
            else -> ChannelType.CH1
        }
        setVertical(step, channelType, value)
    }

    /**
     * Multiply the scale factor by the ratio between the current time base and the one at [tickScaleIndex].
     */
    fun scaleHorizontalDown(tickScaleIndex: Int) {
        // Applied only while playback is held.
        if (isPlaying()) {
            val j = getScaleFactor()
            // Current time base over the one at tickScaleIndex: current 500 ps and tick 1000 ps
            // halve scaleFactor.
            val newFactor = ScopeManager.scopeInstrument.settings.timebaseScales[ScopeManager.scopeInstrument.timebase.channelCount].valuePs.toDouble() /
                    ScopeManager.scopeInstrument.settings.timebaseScales[tickScaleIndex].valuePs
            scaleFactor = j * newFactor.toFloat()
        }
    }

    /**
     * Step vertical scaling for a specific channel.
     */
    fun setVertical(step: Int, channelType: ChannelType, index: Int) {
        // Like the horizontal factor, vertical factors change only while held.
        if (!playing || !waveformReady) return
        println("setVertical-当前${index}")
        if (step == -1) {
            // A call targeting the index already stored returns early, so the same step is not
            // applied twice.
            if (channelOffsets[channelType] != null && channelOffsets[channelType] == index + 1) return
            // Step -1 targets index + 1; any other step targets index - 1.
            channelOffsets[channelType] = index + 1
        } else {
            if (channelOffsets[channelType] != null && channelOffsets[channelType] == index - 1) return
            channelOffsets[channelType] = index - 1
        }
        val offsetIndex = channelOffsets[channelType]!!
        println("setVertical-处理完${offsetIndex}")

        // Multiplied by the target gear's valueMv over the current one's: index 3 at 100 mV
        // stepping to index 4 at 200 mV doubles the channel factor.
        channelScaleFactors[channelType] = channelScaleFactors[channelType]!! *
                (ScopeManager
                    .scopeInstrument
                    .settings
                    .voltGearScales[offsetIndex].valueMv.toDouble() /
                        ScopeManager
                            .scopeInstrument
                            .settings
                            .voltGearScales[index].valueMv).toFloat()
    }
}
