/*
 * Shows the trigger ruler fragment at an initial value, feeds a hand-built touch sequence straight
 * to the ruler view, and checks both the value passed to the callback and the text display. The
 * callback collects every reported value, and the test reads only the last one.
 */
package app.scale

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brinodex.vds.launch.R
import com.brinodex.vds.widget.scaleruler.TopViewScaleLarge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class TriggerScaleRulerFragmentTest {
    @Test
    fun draggingTheCoarseRulerReportsTheNewTime() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val times = mutableListOf<Long>()
        val fragment = TriggerScaleRulerFragment()
        // The value 1000 displays as 1.0us and 3000 as 3.0us, so the value is in nanoseconds.
        fragment.setInitValue(1000, 8, 10_000_000_000, "Holdoff") { times.add(it) }
        fragment.showAt(0, 0, activity.supportFragmentManager, "ruler")
        shadowOf(Looper.getMainLooper()).idle()
        val view = fragment.requireView()
        assertEquals("1.0us", view.findViewById<TextView>(R.id.value_display).text.toString())

        // two ticks (8 px each) to the left raise the value by two steps of 1 us
        val ruler = view.findViewById<TopViewScaleLarge>(R.id.topViewScaleLarge)
        val t = SystemClock.uptimeMillis()
        // DOWN at x 100, then MOVE and UP at 84, is a 16 px leftward drag, which is two 8 px
        // ticks, so the value goes 1000 + 2 × 1000 = 3000. All events share the down time t and
        // are 100 ms apart.
        for ((dt, action, x) in listOf(Triple(0, MotionEvent.ACTION_DOWN, 100f), Triple(100, MotionEvent.ACTION_MOVE, 84f),
                Triple(200, MotionEvent.ACTION_UP, 84f))) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, x, 10f, 0))
        }

        assertEquals(3000L, times.last())
        assertEquals("3.0us", view.findViewById<TextView>(R.id.value_display).text.toString())
    }
}
