package app.cursor3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.lifecycle.ViewModelProvider
import app.chart.ChangeListener
import app.cursor2.CursorInfoBuilder
import app.scope.control.HorizontalControl
import app.torvitia.TorviTiaAction
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineType
import com.brinodex.vds.launch.ScopeScreen
import org.robolectric.annotation.GraphicsMode
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.torvitia.vm.TorviTiaViewModel
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainter
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainterConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Demo timebase 1 ms/div at 100 pixels a division: 10 us a cursor pixel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class CursorAndPhaseScaleTest {
    private val screen = ScopeScreen()

    @After
    fun stop() = screen.close()

    @Test
    fun xCursorsOnThenDragX2() {
        val cursors = CursorController.getInstance()
        val readout = CursorInfoBuilder(ScopeManager.scopeInstrument)
        RuntimeConfig.selectedChannel = ChannelType.CH1
        cursors.setXEnabled(true)
        assertEquals(true, cursors.isXEnabled())
        cursors.setLinePosition(200, CursorLineType.X1)
        cursors.setLinePosition(-200, CursorLineType.X2)
        readout.getCursorInfo(cursors.getPositions()).let {
            assertEquals("△X:4.000ms", it.deltaX)
            assertEquals("1/△X:250.0Hz", it.fractionOfDeltaX)
        }
        // dragging X2 100 pixels toward X1
        cursors.moveLine(-100, CursorLineType.X2)
        assertEquals(-100, cursors.getPositions().x2)
        readout.getCursorInfo(cursors.getPositions()).let {
            assertEquals("△X:3.000ms", it.deltaX)
            assertEquals("1/△X:333.3Hz", it.fractionOfDeltaX)
        }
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
