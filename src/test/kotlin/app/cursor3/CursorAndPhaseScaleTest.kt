package app.cursor3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProvider
import app.chart.ChangeListener
import app.scope.control.HorizontalControl
import app.torvitia.TorviTiaAction
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.cursor.vm.CursorViewModel
import com.brinodex.vds.launch.tapRow
import com.brinodex.vds.launch.topTab
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.torvitia.vm.TorviTiaViewModel
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainter
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainterConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class CursorAndPhaseScaleTest {
    private val screen = ScopeScreen()

    @After
    fun stop() = screen.close()

    @Test
    fun xCursorsOnThenDragX2() {
        // Automotive > actuators > injector: its voltage alternative turns X cursors on at 200 / -200
        screen.topTab(0)
        screen.tapRow(R.id.main_menu_tab_recyclerView, 2)
        screen.tap(R.id.auto_motive_ok)
        val cursors = CursorController.getInstance()
        assertEquals(true, cursors.isXEnabled())
        assertEquals(200 to -200, cursors.getPositions().let { it.x1 to it.x2 })
        // what the cursor_info view MainActivity shows is bound to
        val readout = ViewModelProvider(screen.activity).get(CursorViewModel::class.java)
        // the alternative's timebase is 20 us/div at 100 units a division
        assertEquals(listOf("△X:80.00us", "1/△X:12.50kHz"), listOf(readout.deltaXText.get(), readout.freqText.get()))
        // a finger on X2 (screen x = (500 - x2) * width / 1000) drags it 100 units toward X1
        val px = screen.surface.width / 1000f
        screen.drag((700 * px).toInt() to 200, (600 * px).toInt() to 200)
        assertEquals(-100, cursors.getPositions().x2)
        assertEquals(listOf("△X:60.00us", "1/△X:16.67kHz"), listOf(readout.deltaXText.get(), readout.freqText.get()))
    }

    @Test
    fun phaseScaleOfFourCylindersOver720Degrees() {
        val model = HorizontalControl.obtain
        val actions = mutableListOf<String>()
        model.subscribe(ChangeListener<TorviTiaAction> { actions += it.javaClass.simpleName })
        // what the phase scale dialog's OK writes: cylinders, angle, then the two lines
        val vm = ViewModelProvider(screen.activity).get(TorviTiaViewModel::class.java)
        vm.enabled.set(true)
        vm.coarseProgress.set(4)
        vm.fineProgress.set(720)
        vm.coarseInput.value = 350
        vm.fineInput.value = -350
        // 4 cylinders is the stored default, so only the changed values are published
        assertEquals(listOf("SwitchAction", "AngleAction", "FirstLineAction", "LastLineAction"), actions)
        assertEquals(listOf(true, 4, 720, 350, -350), listOf(model.isRunning, model.endValue, model.startValue, model.offsetValue, model.scaleValue))

        // the painter spreads the cylinders between the two lines and labels each one
        val labels = mutableListOf<Pair<Float, String>>()
        val canvas = object : Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { labels += x to text }
        }
        TorviTiaPainter(screen.activity, Size(1000, 500)).apply {
            config = TorviTiaPainterConfig(model.isRunning, false, model.endValue, model.startValue, 100, 500)
            draw(canvas)
        }
        assertEquals(listOf(120f to "0°", 220f to "180°", 320f to "360°", 420f to "540°", 520f to "720°"), labels)
    }
}

/** One finger from [from] to [to] on the surface in [steps] moves, in surface pixels. */
private fun ScopeScreen.drag(from: Pair<Int, Int>, to: Pair<Int, Int>, steps: Int = 4) {
    fun event(action: Int, x: Int, y: Int) = MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0)
    surface.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from.first, from.second))
    for (i in 1..steps) surface.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from.first + (to.first - from.first) * i / steps, from.second + (to.second - from.second) * i / steps))
    surface.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to.first, to.second))
    run(200)
}
