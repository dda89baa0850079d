/*
 * A floating, draggable button that starts and stops a recording through the channel settings view
 * model, shows a spinning icon and an elapsed-time label while recording, and hides itself once
 * the recording is finished. A click on the inner layout flips recordStatus, and applyStatus then
 * either starts the one-second Timer and startCalibration, or calls stop. The Timer thread never
 * touches views: it posts messages to TimerHandler, where 1 updates the label, 3 switches
 * recording off after 300 ticks, and 2, sent from the startCalibration callback, stops the timer
 * and emits a RecordDisplayEvent. Touch dispatch drags the view by the raw pointer delta, clamped
 * to the screen.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import app.panel.DisplayEvent
import app.ui.ScreenHelper
import java.util.Formatter
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**录制按钮
 */
class RecordButtonView @JvmOverloads constructor(
    context: Context,
    viewModelStoreOwner: ViewModelStoreOwner,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Assigned first thing in init; the lazy view models below read it on first use, so they must
     * not be touched before init runs.
     */
    private lateinit var viewModelStoreOwner: ViewModelStoreOwner

    private val imgView: View
    private lateinit var timeText: TextView

    private val scopeDevice = ScopeManager.scopeInstrument
    private val recordPlayPlugin by lazy { ScopeManager.vdsInstrument.pluginManager.recordPlayPlugin }

    private val activityVM by lazy { ViewModelProvider(this.viewModelStoreOwner).get(ChannelScaleViewModel::class.java) }// 获取共享VM
    private val recordVM by lazy { ViewModelProvider(this.viewModelStoreOwner).get(ChannelSettingsViewModel::class.java) }// 录制VM
    private val channelManageVM by lazy { ViewModelProvider(this.viewModelStoreOwner).get(ChannelListVM::class.java) }

    /**
     * x1 and y1 hold the current clamped position of the view; a drag starts from them rather than
     * from the view's own x and y.
     */
    private var x1 = context.resources.getDimension(R.dimen.x1600)
    private var y1: Float = 0f
    /**
     * Raw screen coordinates of the pointer at ACTION_DOWN, used as the origin of each drag delta.
     */
    private var tempx1 = 0
    private var tempy1 = 0
    /**
     * Becomes true once a drag moves more than 50 px on either axis, so that onInterceptTouchEvent
     * keeps the move from reaching the child as a click.
     */
    private var isFlat = false

    /**
     * One builder and formatter are reused for every tick; stringForTime clears the builder before
     * each format.
     */
    private var sb = StringBuilder()
    private var formatter = Formatter(sb, Locale.getDefault())
    private val rootLL: LinearLayout
    private val handler = TimerHandler()
    /**
     * Set by the startCalibration callback and passed on in the RecordDisplayEvent when recording
     * stops.
     */
    private var recordName = ""

    private var recordStatus = false
    private var timer: Timer? = null
    private var startToCalibrate: TimerTask? = null
    /**
     * Incremented on the Timer thread and reset to 0 in stopRecording.
     */
    private var seconds = 0
    private var startX = 0
    private var startY = 0
    private var screenWidth: Int
    private var screenHeight: Int

    init {
        this.viewModelStoreOwner = viewModelStoreOwner
        val viewL = LayoutInflater.from(context).inflate(R.layout.record_button_view, this)

        x = x1
        y = y1

        val rect = ScreenHelper.getScreenRect(context)
        screenWidth = rect.width()
        screenHeight = rect.height()
        imgView = viewL.findViewById<View>(R.id.v_img)
        timeText = viewL.findViewById<TextView>(R.id.tv_time)
        rootLL = viewL.findViewById(R.id.ll_view)
        rootLL.setOnClickListener {
            recordStatus = !recordStatus
            recordVM.exporting.value = recordStatus

            applyStatus()
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * branch below runs there and may change views.
     */
    inner class TimerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    timeText.text = msg.obj.toString()
                }
                2 -> {
                    stopRecording()
                }
                // Fired once at 300 seconds; it only switches recording off through applyStatus,
                // and the timer keeps running until message 2 arrives.
                3 -> {
                    recordStatus = false
                    applyStatus()
                    recordVM.exporting.value = false
                }
            }
        }
    }

    /**
     * 限制横向位置在屏幕宽度内
     */
    private fun judgeMove(tempx1: Int): Int {
        // Keeps the view fully on screen; with width 100 and screenWidth 1920, an x of 1850
        // overflows, since 1950 > 1920, and becomes 1819.
        var x = tempx1
        if (x < 0) {
            x = 0
        } else if (x + width > screenWidth) {
            x = screenWidth - width - 1
        }
        return x
    }

    /**
     * 限制纵向位置在屏幕高度内，底部预留50
     */
    private fun judgeUpDown(tempy1: Int): Int {
        // With height 80 and screenHeight 1080, a y of 1000 overflows, since 1080 > 1030, and
        // becomes 949.
        var y = tempy1
        if (y < 0) {
            y = 0
        } else if (y + height > screenHeight - 50) {
            y = screenHeight - height - 51
        }
        return y
    }

    /** 根据录制状态开始或停止录制
     *
     */
    private fun applyStatus() {
        if (recordStatus) {
            // 开始录制视频
            startTimer()
            // The callback only stores the name and posts message 2, so stopRecording runs on the
            // handler's thread whatever thread calls back.
            recordVM.startCalibration(channelManageVM) {
                // calibrateCallback
                recordName = it

                val msg = Message()
                msg.what = 2
                handler.sendMessage(msg)
            }
        } else {
            recordVM.stop()
        }
    }

    private fun startTimer() {
        // 动画
        val animation = AnimationUtils.loadAnimation(context, R.anim.img_animation)
        val lin = LinearInterpolator()
        animation.interpolator = lin
        imgView.startAnimation(animation)

        timer = Timer()
        startToCalibrate = object : TimerTask() {
            override fun run() {
                val msg = Message()
                msg.what = 1
                seconds++
                msg.obj = stringForTime(seconds)
                handler.sendMessage(msg)

                // 超过5min，自动停止录制
                if (seconds == 300) {
                    val msg = Message()
                    msg.what = 3
                    handler.sendMessage(msg)
                }
            }
        }
        // With delay 0, the first tick runs at once and the label shows 00:01 right away.
        timer?.schedule(startToCalibrate, 0, 1000)
    }

    private fun stopRecording() {
        timer?.cancel()
        timer = null
        seconds = 0
        timeText.text = "00:00"
        imgView.clearAnimation()
        // The 0 and true arguments go unchanged into the RecordDisplayEvent together with the
        // stored record name.
        activityVM.dialogEvents.onNext(DisplayEvent.RecordDisplayEvent(recordName, 0, true))

        visibility = View.GONE
    }

    private fun stringForTime(timeMs: Int): String {
        // The argument is a count of seconds: 125 gives "02:05", and 3725 gives "1:02:05" because
        // the hours field is then above zero.
        val seconds = timeMs % 60
        val minutes = timeMs / 60 % 60
        val hours = timeMs / 3600

        sb.setLength(0)
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    private fun move(tempx1: Int, tempy1: Int) {
        // Both axes are clamped before they are stored, so x1 and y1 always hold an on-screen
        // position.
        x1 = judgeMove(tempx1) * 1f
        y1 = judgeUpDown(tempy1) * 1f
        x = x1
        y = y1
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tempx1 = event.rawX.toInt()
                    tempy1 = event.rawY.toInt()
                    startX = x1.toInt()
                    startY = y1.toInt()
                    isFlat = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX.toInt()
                    val y = event.rawY.toInt()
                    var deltax = x - tempx1//获得实际变化量
                    var deltay = y - tempy1
                    move(startX + deltax, startY + deltay)//进行实际的偏移
                    // Below 50 px the gesture still counts as a tap, and the child's click toggles
                    // recording.
                    if (abs(deltax) > 50 || abs(deltay) > 50) {
                        isFlat = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    isFlat = false
                }
                MotionEvent.ACTION_CANCEL -> {
                    isFlat = false
                }
            }
        }
        // Events always go on to super, so the child still receives them unless
        // onInterceptTouchEvent takes them.
        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isFlat) {
            return true//拦截事件，不向子view传递
        } else {
            return super.onInterceptTouchEvent(ev)
        }
    }
}
