/*
 * Runs ScopeManager.switchToDemo with no activity. A measurement subscription timestamps each
 * frame and keeps CH1's sample arrays. The test then checks the frame rate, the sine's amplitude
 * around the channel's offset, and that stopping the timebase halts the frames while starting it
 * resumes them. The subscription is kept in frames so that stop can release it with notifyChanged
 * before stopFlow ends the flow.
 */
package com.brinodex.vds.launch.scope

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.vds.launch.model.RuntimeConfig
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** switchToDemo: the generator feeds sine frames to the instrument every 50 ms until Stop. */
@RunWith(RobolectricTestRunner::class)
class DemoFlowTest {
    private val scope get() = ScopeManager.scopeInstrument
    private var frames: ScopeCallback? = null

    @After
    fun stop() {
        frames?.notifyChanged()
        ScopeManager.stopFlow()
    }

    @Test
    fun generatorFeedsFramesAtItsPeriodAndFollowsRunStop() {
        val times = CopyOnWriteArrayList<Long>()
        val firstCh1 = CopyOnWriteArrayList<ShortArray>()
        frames = scope.openMeasurement { e ->
            times.add(System.nanoTime())
            e.frameWaveform.channels.firstOrNull { it.index == 0 }?.let { firstCh1.add(it.unit.adData.data) }
        }
        // A bare ViewModelStoreOwner takes the place of an activity for switchToDemo.
        val owner = object : ViewModelStoreOwner {
            private val store = ViewModelStore()
            override fun getViewModelStore() = store
        }
        // The files directory is assigned before switchToDemo is called.
        AppFiles.AppFilesDir = RuntimeEnvironment.getApplication().filesDir
        ScopeManager.switchToDemo(owner)
        assertEquals(RuntimeConfig.WorkMode.Demo, RuntimeConfig.workMode)

        Thread.sleep(1000)
        val n = times.size
        // One second at 50 ms per frame gives about 20 frames. The band 12..22 allows for start-up
        // and scheduling delays.
        assertTrue("frames in 1 s: $n", n in 12..22)
        // The gaps are converted from nanoseconds to whole milliseconds between consecutive
        // frames.
        val gaps = times.zipWithNext { a, b -> (b - a) / 1_000_000 }
        assertTrue("mean gap ${gaps.average()} ms", gaps.average() in 40.0..80.0)

        // CH1 at 1 V/div: a sine of 1000 ADC counts around the channel's offset (pixels x 128)
        val wave = firstCh1.first()
        // The offset in ADC counts is channelIndex times 128. For example, channelIndex 100 gives
        // 12800, and the peaks must lie 995 to 1000 counts above and below it.
        val zero = scope.channelList[0].channelIndex * 128
        assertEquals(25000, wave.size)
        assertTrue(wave.max() - zero in 995..1000 && zero - wave.min() in 995..1000)

        scope.timebase.stop()
        // The 150 ms pause lets a frame already in flight arrive before the count is taken.
        Thread.sleep(150)
        val stopped = times.size
        Thread.sleep(400)
        assertEquals(stopped, times.size)

        scope.timebase.start()
        Thread.sleep(400)
        // About 8 frames fit in 400 ms. More than 4 new frames shows the feed resumed.
        assertTrue(times.size > stopped + 4)
    }
}
