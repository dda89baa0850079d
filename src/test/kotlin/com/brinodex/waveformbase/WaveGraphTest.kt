package com.brinodex.waveformbase

import android.graphics.RectF
import app.buffer.PooledIntArray
import com.brinodex.util.Span
import com.brinodex.util.WaveGraphType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** How a channel's pixel samples become a trace: spread over the screen range, clamped to the window's limits. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaveGraphTest {
    private fun curve(vararg samples: Int, start: Int = 0, length: Int = 1000) =
        WaveformCurve(PooledIntArray.IntArrayFactory(samples.size).createFrom(samples), Span.FirstSpan(start, length), 0f, 0f)

    @Test
    fun samplesSpanTheScreenRangeAndClampToTheLimits() {
        val graph = TypedWaveGraph().apply { setRange(-249, 249) }
        graph.setCurve(curve(0, 300, -300, 10, 20, start = 100, length = 800), WaveGraphType.Vector)
        val bounds = RectF()
        (graph.createElement() as RenderElement.PathElement).path.computeBounds(bounds, true)
        assertEquals(RectF(100f, -249f, 900f, 249f), bounds)
    }

    @Test
    fun pointUnderAColumnIsTheSampleThereAndTheLastOnePastTheEnd() {
        // 1950 samples over 1000 px: two samples per column, the last columns run past the data
        val samples = IntArray(1950) { it % 200 }
        val graph = TypedWaveGraph().apply { setCurve(curve(*samples), WaveGraphType.Vector) }
        assertEquals(samples[200], graph.getPointAt(100)!!.y)
        assertEquals(samples.last(), graph.getPointAt(999)!!.y)
        assertEquals(null, graph.getPointAt(1000))
    }
}
