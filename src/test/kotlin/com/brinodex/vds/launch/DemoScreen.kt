package com.brinodex.vds.launch

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.brinodex.vds.launch.scope.AppFiles
import com.brinodex.vds.launch.scope.ScopeManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The scope screen as MainActivity starts it in Demo mode, until MainActivity compiles: a plain
 * activity as the ViewModelStoreOwner, the demo instrument, and activity_main, whose views of
 * classes not yet in the build are inflated as empty frames.
 */
class DemoScreen {
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val root: ViewGroup

    init {
        AppFiles.AppFilesDir = activity.filesDir
        ScopeManager.switchToDemo(activity)
        val inflater = LayoutInflater.from(activity.applicationContext).cloneInContext(activity)
        inflater.factory2 = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                if (name.contains('.') && runCatching { Class.forName(name, false, context.classLoader) }.isFailure) FrameLayout(context, attrs) else null
            override fun onCreateView(name: String, context: Context, attrs: AttributeSet) = onCreateView(null, name, context, attrs)
        }
        activity.setContentView(inflater.inflate(R.layout.activity_main, null))
        root = activity.findViewById(R.id.main_activity_root)
    }

    /** Lets the demo run for [ms] while the main looper delivers what it posts. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (System.currentTimeMillis() < end)
    }

    /** Runs until [done] holds, at most [ms]. */
    fun runUntil(ms: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            run(20)
            if (done()) return true
        }
        return false
    }

    fun layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1920, 1080)
    }

    fun stop() {
        ScopeManager.stopFlow()
        run(60)
    }
}
