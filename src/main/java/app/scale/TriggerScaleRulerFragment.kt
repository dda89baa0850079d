/*
 * A modal dialog lets the user pick a time on two linked rulers, a large-range one and a
 * small-range one. setInitValue stores the start value, range, title and callback. These are
 * applied only when the dialog becomes visible: the value is formatted with TimeScaleConverter and
 * pushed to both rulers. Each ruler's listener mirrors its value into the other ruler with the
 * scale shifted by a factor of 100. It also updates the text display and reports the value,
 * converted back to nanoseconds, to the callback.
 */
package app.scale

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.dialog.BaseDialogFragment
import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.widget.scaleruler.TopViewScaleLarge
import com.brinodex.vds.widget.scaleruler.TopViewScaleSmall

class TriggerScaleRulerFragment : BaseDialogFragment(R.layout.trigger_scale_ruler) {

    init {
        isModal = true
    }

    /**
     * Width and height are backed by contentWidth and contentHeight, so the base class can read or
     * change the dialog size through them.
     */
    override var width: Int
        get() = contentWidth
        set(value) { contentWidth = value }
    override var height: Int
        get() = contentHeight
        set(value) { contentHeight = value }

    private var contentWidth = 751
    private var contentHeight = 201

    private lateinit var topViewScaleLarge: TopViewScaleLarge
    private lateinit var topViewScaleSmall: TopViewScaleSmall
    private lateinit var valueDisplayView: TextView
    private lateinit var titleTextView: TextView
    private var valueListener: HoldOffCallback? = null

    private var titleText = ""
    /**
     * Defaults are in nanoseconds: a start value of 1000 ns and a range of 8 ns to 10 s.
     */
    private var initialValue = 1000L
    private var timeMin = 8L
    private var timeMax = 10000000000L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topViewScaleLarge = view.findViewById(R.id.topViewScaleLarge)
        topViewScaleSmall = view.findViewById(R.id.topViewScaleSmall)
        valueDisplayView = view.findViewById(R.id.value_display)
        titleTextView = view.findViewById(R.id.title_text)

        // 设置大量程标尺的监听器
        topViewScaleLarge.onRulerChangedListener = object : TopViewScaleSmall.OnRulerChangedListener {
            override fun onValueChanged(value: Double, unit: String, scale: Double) {
                // 同步更新小量程标尺的值（比例需要调整）
                topViewScaleSmall.setValue(value, unit, scale / 100.0)
                // 更新显示
                valueDisplayView.text = "$value$unit"
                // 回调时间值
                val time = TimeScaleConverter.parseTime("$value$unit")
                valueListener?.onValueChanged(time)
            }
        }

        // 设置小量程标尺的监听器
        topViewScaleSmall.onRulerChangedListener = object : TopViewScaleSmall.OnRulerChangedListener {
            override fun onValueChanged(value: Double, unit: String, scale: Double) {
                // 同步更新大量程标尺的值（比例需要调整）
                topViewScaleLarge.setValue(value, unit, scale * 100.0)
                // 更新显示
                valueDisplayView.text = "$value$unit"
                // 回调时间值
                val time = TimeScaleConverter.parseTime("$value$unit")
                valueListener?.onValueChanged(time)
            }
        }


    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Values are reapplied on every show, so setInitValue must be called before showing for
        // them to take effect. The lateinit views used here require onViewCreated to have run
        // first.
        if(visible){

            // 格式化初始值并设置到标尺
            val formattedValue = TimeScaleConverter.formatTime(initialValue)
            // Both rulers get the same scale here, unlike the listeners, which apply the factor of
            // 100.
            topViewScaleLarge.setValue(formattedValue.value, formattedValue.itemUnit, formattedValue.itemValue)
            topViewScaleSmall.setValue(formattedValue.value, formattedValue.itemUnit, formattedValue.itemValue)

            // 设置范围
            topViewScaleLarge.setRange(timeMin, timeMax)
            topViewScaleSmall.setRange(timeMin, timeMax)

            // 更新显示
            valueDisplayView.text = "${formattedValue.value}${formattedValue.itemUnit}"
            
            // 设置标题
            titleTextView.text = titleText
        }
    }


    /**
     * Only stores the values and the callback; nothing reaches the views until
     * onVisibilityChanged(true).
     */
    fun setInitValue(value: Long, min: Long, max: Long, title: String, holdOffCallback: HoldOffCallback) {
        initialValue = value
        timeMin = min
        timeMax = max
        titleText = title
        valueListener = holdOffCallback
        InstrContextLog.Trg.logd("setInitValue: timeMin:$min,timeMax:$max")
    }


    companion object {

    }


}
