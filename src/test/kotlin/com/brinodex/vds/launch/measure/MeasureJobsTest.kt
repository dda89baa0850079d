package com.brinodex.vds.launch.measure

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.result.MeasureTypeHorizontal
import com.brinodex.measure.result.MeasureTypeVertical
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.measure.vm.MeasureDelayViewModel
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.ScopeManager
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class MeasureJobsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun stop() = ScopeManager.stopFlow()

    private fun boxTexts(): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.measure_box_recyclerView)
        return (0 until rv.childCount).map { i ->
            val v = rv.getChildAt(i)
            v.findViewById<TextView>(R.id.measure_type_text_title).text.toString() + v.findViewById<TextView>(R.id.measure_type_text_value).text
        }
    }

    private fun waitFrames(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun explore() {
        AppFiles.AppFilesDir = activity.filesDir
        ScopeManager.switchToDemo(activity)
        ScopeManager.scopeInstrument.channelList[0].setOffset(4)
        ScopeManager.scopeInstrument.channelList[2].setEnabled(false)
        val inflater = LayoutInflater.from(activity.applicationContext).cloneInContext(activity)
        inflater.factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                if (name.contains('.') && runCatching { Class.forName(name, false, context.classLoader) }.isFailure) FrameLayout(context, attrs) else null
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet) = onCreateView(null, name, context, attrs)
        }
        activity.setContentView(inflater.inflate(R.layout.activity_main, null))
        val root = activity.findViewById<ViewGroup>(R.id.main_activity_root)
        MeasureBoxView(activity, activity, root)
        val vm = ViewModelProvider(activity).get(MeasureDelayViewModel::class.java)
        vm.addSelectData(MeasureItemChannel(0, MeasureTypeHorizontal.Frequency))
        vm.addSelectData(MeasureItemChannel(0, MeasureTypeVertical.VoltagePeakToPeak))
        vm.addSelectData(MeasureItemChannel(2, MeasureTypeHorizontal.Frequency))
        waitFrames(2000)
        root.measure(1920, 1080); root.layout(0, 0, 1920, 1080)
        println("BOX: " + boxTexts())
        println("CH: " + ScopeManager.scopeInstrument.channelList.items.map { "${it.isProbeEnabled} ${it.range} ${it.channelIndex}" })
    }
}
