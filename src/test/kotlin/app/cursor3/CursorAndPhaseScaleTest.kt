package app.cursor3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.lifecycle.ViewModelProvider
import app.chart.ChangeListener
import app.scope.control.HorizontalControl
import app.torvitia.TorviTiaAction
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.ScopeScreen
import com.brinodex.vds.launch.cursor.vm.CursorViewModel
import com.brinodex.vds.launch.automotiveGroup
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.torvitia.vm.TorviTiaViewModel
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainter
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainterConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        screen.automotiveGroup(2)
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

    /** Rows where a thin yellow line, solid or dashed, crosses the surface (the Y cursors; the trace is thicker), the first of each run. */
    private fun yCursorLines(): List<Int> {
        val f = screen.frame()
        fun yellow(p: Int) = (p shr 16 and 255).let { r -> r > 80 && (p shr 8 and 255) == r && (p and 255) < r - 40 }
        // Y2, not the chosen line, is dashed
        val rows = (0 until f.height).filter { y -> (0 until f.width step 8).count { x -> yellow(f.getPixel(x, y)) } > f.width / 32 }
        return rows.filter { it - 1 !in rows && it + 3 !in rows }
    }

    @Test
    fun yCursorsOnThenDragY1() {
        // Automotive > circuits > battery: its alternative turns Y cursors on at 100 / -100
        screen.automotiveGroup(0)
        screen.tap(R.id.auto_motive_ok)
        val cursors = CursorController.getInstance()
        assertEquals(true, cursors.isYEnabled())
        assertEquals(100 to -100, cursors.getPositions().let { it.y1 to it.y2 })
        val readout = ViewModelProvider(screen.activity).get(CursorViewModel::class.java)
        // 2 V/div at 50 units a division
        assertEquals(listOf("Y1:4.000V", "Y2:-4.00V", "△Y:8.000V"), listOf(readout.bText.get(), readout.cText.get(), readout.aText.get()))
        assertTrue(screen.runUntil(3000) { yCursorLines().size == 2 })
        val (y1, y2) = yCursorLines()
        // a finger on Y1 drags it down toward Y2
        screen.drag(800 to y1 + 1, 800 to y1 + 96)
        assertTrue(screen.runUntil(3000) { yCursorLines().let { it.size == 2 && it[0] in y1 + 85..y1 + 105 && it[1] == y2 } })
        assertEquals(52 to -100, cursors.getPositions().let { it.y1 to it.y2 })
        assertEquals(listOf("Y1:2.080V", "△Y:6.080V"), listOf(readout.bText.get(), readout.aText.get()))
    }

    /** Columns where the phase scale's amber runs down over a quarter of the surface, the first of each adjacent run. */
    private fun phaseLines(): List<Int> {
        val f = screen.frame()
        fun amber(p: Int) = (p shr 16 and 255).let { r -> r > 80 && (p shr 8 and 255) in r * 6 / 10..r * 85 / 100 && (p and 255) < 40 }
        val columns = (0 until f.width).filter { x -> (0 until f.height).count { y -> amber(f.getPixel(x, y)) } > f.height / 4 }
        return columns.filter { it - 1 !in columns }
    }

    private fun assertEvenlySpaced(lines: List<Int>) {
        val gaps = lines.zipWithNext { a, b -> b - a }
        assertTrue(gaps.toString(), gaps.max() - gaps.min() <= 2)
    }

    @Test
    fun phaseScaleOfFourCylindersOver720DegreesFromTheCrankAlternative() {
        // Automotive > sensors > crank: its Hall alternative turns the phase scale on, 4 cylinders over 720°
        screen.automotiveGroup(1)
        screen.tap(R.id.auto_motive_ok)
        val model = HorizontalControl.obtain
        assertEquals(listOf(true, 4, 720, -420, 420), listOf(model.isRunning, model.endValue, model.startValue, model.offsetValue, model.scaleValue))
        // two solid lines and the three dashed ones between them
        assertTrue(screen.runUntil(3000) { phaseLines().size == 5 })
        val lines = phaseLines()
        assertEvenlySpaced(lines)
        // the first line (0°, on the right: x grows leftwards) dragged 100 px to the left; the scale stays on
        screen.drag(lines.last() + 1 to 500, lines.last() + 1 - 100 to 500)
        assertEquals(true, model.isRunning)
        assertTrue("${model.offsetValue}", model.offsetValue in -370..-350)
        assertTrue(screen.runUntil(3000) { phaseLines().let { it.size == 5 && it.last() in lines.last() - 110..lines.last() - 90 } })
        assertEvenlySpaced(phaseLines())

        // the painter labels each line with its angle, 0° at the first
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

    @Test
    fun phaseScaleDialogValuesReachTheScale() {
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
    }
}
