/*
 * Runs the main screen of a multi-channel waveform viewer. initViews builds the layout, menus,
 * scale plates and popups, and wires them to ChannelScaleViewModel, CursorViewModel, UsbViewModel
 * and ChannelSettingsViewModel, whose observable values drive visibility and mode changes. Dialog
 * requests come in as DisplayEvents on activityViewModel.dialogEvents and reach handleViewEvent,
 * which turns each one into a show or dismiss call on MainActivityFragments. USB progress arrives
 * through UsbLoadCallback and through two usbViewModel observers; together they hide a loading
 * layout and manage the single CountDownTimer kept in timerTaskList. GraphPromptListener is the
 * UiCallback given to BottomBarController, and the touchEnabled and touchableType it sets are read
 * by dispatchTouchEvent and onPause.
 */
package com.brinodex.vds.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.InstrContextLog
import com.brinodex.util.SampledRunner
import com.brinodex.vds.launch.channel.ChannelsMenuManager
import com.brinodex.vds.launch.cursor.vm.CursorViewModel
import com.brinodex.vds.launch.graph.WaveformSurfaceManager
import com.brinodex.vds.launch.mainActivity.BottomBarController
import com.brinodex.vds.launch.mainActivity.ChannelSelectBinder
import com.brinodex.vds.launch.mainActivity.MainActivityFragments
import com.brinodex.vds.launch.mainActivity.RecordButtonToggle
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.measure.MeasureBoxView
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.top.TopTrgInfoView
import com.brinodex.vds.launch.top.TopViewManager
import com.brinodex.vds.launch.usb.UsbStateListener
import com.brinodex.vds.launch.usb.UsbViewModel
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.brinodex.vds.launch.userset.vm.SwitchMenuType
import com.brinodex.vds.launch.userset.vm.UiCallback
import com.brinodex.vds.widget.ChannelMenuWrapperView
import com.brinodex.vds.widget.ChannelSelectView2
import com.brinodex.vds.widget.RecordButtonView
import com.brinodex.vds.widget.ScaleMenuWrapperView
import com.brinodex.vds.widget.TopMenuWrapperView
import com.brinodex.widget.ScalePlateView
import com.brinodex.widget.SlidingWrapperView
import briberio.CursorPanelBindingBase
import app.panel.DisplayEvent
import app.mathview.FftInfoView
import io.reactivex.disposables.CompositeDisposable
import app.ui.getPath
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.getScreenBounds
import app.ui.isChannel
import app.ui.isMath
import app.ui.observeObject
import app.ui.showToast
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

class MainActivity : PermissionActivity() {

    /**
     * Created in initViews and registered on the lifecycle. Back-button handling and
     * onConfigurationChanged also call its onStop directly, and onKeyDown calls resumeAcquisition
     * on it.
     */
    private lateinit var mainLifecycleObserver: MainLifecycleObserver
    /**
     * Assigned once in initViews. The isInitialized guard there makes sure
     * subscribeViewModelEvents adds only one dialogEvents subscription per activity instance.
     */
    private lateinit var activityViewModel: ChannelScaleViewModel
    /**
     * Each plate is seeded from its chNScaleLabels value in initScalePlates and then kept in sync
     * by an observer. Navigation mode switches its text size between two dimensions.
     */
    private lateinit var channelScalePlate1: ScalePlateView
    private lateinit var channelScalePlate2: ScalePlateView
    private lateinit var channelScalePlate3: ScalePlateView
    private lateinit var channelScalePlate4: ScalePlateView
    private lateinit var horizontalScalePlate1: ScalePlateView
    private lateinit var graphPrompt: TextView
    /**
     * Nullable because onDestroy and onConfigurationChanged set it to null, while initViews and
     * onResume create it again when it is missing. Every use goes through ?. so events that arrive
     * while it is null are dropped.
     */
    private var fragmentController: MainActivityFragments? = null
    private lateinit var waveformSurfaceManager: WaveformSurfaceManager
    /**
     * Assigned only in initViews, and only when RuntimeConfig.appName matches one of the two TYPE
     * entries checked there.
     */
    private lateinit var recordPopupManager: RecordButtonToggle
    private lateinit var btnQuickSave: Button
    private lateinit var selectChannelBtn: AppCompatToggleButton
    private lateinit var channelSelectPopupManager: ChannelSelectBinder
    private lateinit var cursorInfoRoot: FrameLayout
    private lateinit var scaleMenuWrapperView: ScaleMenuWrapperView
    private lateinit var topMenuWrapperView: TopMenuWrapperView
    private lateinit var topViewManager: TopViewManager
    private lateinit var channelMenuWrapperView: ChannelMenuWrapperView
    /**
     * Built once in initViews. UsbLoadCallback.onConnected shows it unless it is already on
     * screen.
     */
    private var tncModeDialog: AlertDialog? = null

    /**
     * Holds the four placeholder views collected in initScalePlates. refreshPlaceholderVisibility
     * hides them in Normal graph mode and shows them in any other mode.
     */
    private val placeholderViews = mutableListOf<View>()
    /**
     * The three lists below are hit-test groups for dispatchTouchEvent. A touch-down that falls
     * outside every view in a group closes that group's open drawer, so a menu's own button counts
     * as inside.
     */
    private val scaleMenuViews = mutableListOf<View>()
    private val topMenuViews = mutableListOf<View>()
    private val channelMenuViews = mutableListOf<View>()
    private lateinit var channelsMenuManager: ChannelsMenuManager
    /**
     * Holds at most one timer. onDeviceAttached adds a timer only when the list is empty, and
     * cancelTimers cancels index 0 and then clears the list.
     */
    var timerTaskList = ArrayList<CountDownTimer>()
        private set
    private val viewModelProvider by lazy { ViewModelProvider(this) }
    private val usbViewModel by lazy { viewModelProvider.get(UsbViewModel::class.java) }
    private val userSetViewModel by lazy { viewModelProvider.get(ChannelSettingsViewModel::class.java) }
    private val disposables = CompositeDisposable()
    private val slidingDrawerListener = SlidingDrawerListener()
    private var menuType: SwitchMenuType = SwitchMenuType.End
    private var touchEnabled = true
    /**
     * Built with 2000 ms and the main-thread scheduler. dispatchTouchEvent sends the "state not
     * complete" toast through it while touch is disabled.
     */
    private val exitDebouncer = SampledRunner(2000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())

    /**
     * Driven by userSetViewModel.loading. While loading it hides the six toolbar buttons and
     * disables the memory/sample-rate view and the trigger view; when loading ends it makes them
     * visible and enabled again. The activity parameter is not read.
     */
    private fun onStateChanged(button: Button, button2: Button, button3: Button, button4: Button, button5: Button, button6: Button, memoryView: AppCompatTextView, trgView: TopTrgInfoView, activity: MainActivity, loading: Boolean) {
        if (loading) {
            button.visibility = View.GONE
            button2.visibility = View.GONE
            button3.visibility = View.GONE
            button4.visibility = View.GONE
            button5.visibility = View.GONE
            button6.visibility = View.GONE
            memoryView.isEnabled = false
            trgView.isEnabled = false
            recordPopupManager.hide()
            // Leaving Navigation here sets off a chain: the graphModeLive observer unchecks the
            // zoom checkbox, and that checkbox's listener then resets its drawable, bold text and
            // plate text size.
            if (activityViewModel.graphModeLive.value == GraphMode.Navigation) activityViewModel.graphModeLive.value = GraphMode.Normal
        } else {
            button.visibility = View.VISIBLE
            button2.visibility = View.VISIBLE
            button3.visibility = View.VISIBLE
            button4.visibility = View.VISIBLE
            button5.visibility = View.VISIBLE
            button6.visibility = View.VISIBLE
            memoryView.isEnabled = true
            trgView.isEnabled = true
        }
    }

    private fun setTouchEnabled(boolean: Boolean) {
        touchEnabled = boolean
    }

    private fun setTouchableType(touchableType: TouchableType) {
        // touchableType is read by onPause to decide whether the app must restart.
        this.touchableType = touchableType
    }

    /**
     * The surrounding FrameLayout flips the checkbox, so the checkbox's own checked-change
     * listener does the real show/hide work. The view argument is ignored.
     */
    private fun toggleCheckBox(checkBox: CheckBox, noname1: View) {
        checkBox.isChecked = !checkBox.isChecked
    }

    /**
     * Opening the picker with an empty or null channel list puts the toggle back to unchecked.
     * That re-enters this method with false, which hides the popup again.
     */
    private fun onChannelSelectToggle(activity: MainActivity, compoundButton: CompoundButton, boolean: Boolean) {
        if (boolean) {
            if (activityViewModel.channelList.get().isNullOrEmpty()) {
                selectChannelBtn.isChecked = false
                channelSelectPopupManager.hide()
            } else {
                channelSelectPopupManager.show()
            }
        } else {
            channelSelectPopupManager.hide()
        }
    }

    private fun onGraphModeToggle(graphModeCheckBox: CheckBox, activity: MainActivity, graphMode: GraphMode) {
        // setChecked notifies its listener only when the state actually changes. So this keeps the
        // zoom checkbox in step with the mode without firing onNavigationModeToggle again for a
        // value it already has.
        graphModeCheckBox.isChecked = graphMode != GraphMode.Normal
        activity.refreshPlaceholderVisibility()
    }

    /**
     * Checking the box enters Navigation only when auto-scale is off or zoom is enabled, and in
     * that case also adds a selector underline, fake bold text and the zoom text size on all four
     * channel plates. Unchecking always returns to Normal and restores the plain look.
     */
    private fun onNavigationModeToggle(navigationCheckBox: CheckBox, forBoldTextSelector: Drawable, channelScalePlateList: List<ScalePlateView>, compoundButton: CompoundButton, boolean: Boolean) {
        if (boolean) {
            if (!activityViewModel.isAutoScale() || activityViewModel.isZoomEnabled) {
                activityViewModel.graphModeLive.value = GraphMode.Navigation
                navigationCheckBox.setCompoundDrawables(null, null, null, forBoldTextSelector)
                navigationCheckBox.paint.isFakeBoldText = true
                for (channelScalePlate in channelScalePlateList) {
                    channelScalePlate.setTextSize(resources.getDimension(R.dimen.scale_plate_text_zoom_size))
                }
            }
        } else {
            activityViewModel.graphModeLive.value = GraphMode.Normal
            navigationCheckBox.setCompoundDrawables(null, null, null, null)
            navigationCheckBox.paint.isFakeBoldText = false
            for (channelScalePlate in channelScalePlateList) {
                channelScalePlate.setTextSize(resources.getDimension(R.dimen.scale_plate_text_size))
            }
        }
    }

    private fun onScaleButtonClick(noname: View) {
        // The scale drawer stays open only when the selected item is a channel or a math trace. A
        // null selection counts as neither, so the drawer closes.
        if (activityViewModel.selectedChannel.get()?.isChannel() != true && activityViewModel.selectedChannel.get()?.isMath() != true) {
            scaleMenuWrapperView.closeDrawer()
        }
    }

    private fun onQuickSaveButtonClick(activity: MainActivity, noname: View) {
        // The event goes back through dialogEvents into handleViewEvent, which calls
        // showScreenshot.
        activity.activityViewModel.dialogEvents.onNext(DisplayEvent.SaveWaveformDisplayEvent(true))
    }

    /**
     * Mirrors onAttachStateChanged. Each handler reacts to its own state becoming true and checks
     * the other, so the loading layout is hidden when the second of permission and connection
     * arrives, in either order. This applies only in Real work mode and for one app-name variant.
     */
    private fun onPermissionStateChanged(activity: MainActivity, layout: LinearLayout, permissionGranted: Boolean) {
        if (permissionGranted) {
            if (usbViewModel.connectedState.value == true) {
                when (RuntimeConfig.workMode) {
                    RuntimeConfig.WorkMode.Real -> {
                        if (RuntimeConfig.appName == RuntimeConfig.TYPE.thinkcar.name) {
                            activity.runOnUiThread {
                                postHideLoadingSecond(layout, activity)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }

    }

    private fun onAttachStateChanged(activity: MainActivity, layout: LinearLayout, attached: Boolean) {
        if (attached) {
            if (usbViewModel.permissionState.value == true) {
                when (RuntimeConfig.workMode) {
                    RuntimeConfig.WorkMode.Real -> {
                        if (RuntimeConfig.appName == RuntimeConfig.TYPE.thinkcar.name) {
                            activity.runOnUiThread {
                                postHideLoadingSecond(layout, activity)
                            }
                        }
                    }
                    else -> {
                    }
                }
            }

        }

    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. Both callers run it inside
     * runOnUiThread, so the hide happens on the main thread 1000 ms later.
     */
    private fun postHideLoadingSecond(layout: LinearLayout, activity: MainActivity) {
        Handler().postDelayed({
            hideLoadingLayoutSecond(layout, activity)
        }, 1000)

    }

    private fun hideLoadingLayoutSecond(layout: LinearLayout, activity: MainActivity) {
        layout.visibility = View.GONE
        // Also cancels any pending HideLoadingTimer, so that timer cannot fire after the layout is
        // already gone.
        activity.cancelTimers()
        Log.e("测试", "isAttached和isPermissionResult都为true")

    }

    private fun onBackButtonClick(noname: View) {
        // Stops the lifecycle observer directly before finish, rather than waiting for the
        // lifecycle's own stop.
        mainLifecycleObserver.onStop()
        finish()
    }

    private fun subscribeViewModelEvents() {
        // The subscription is kept in disposables. No observeOn is applied, so handleViewEvent
        // runs on whatever thread emits the event.
        disposables.add(activityViewModel.dialogEvents.subscribe { handleViewEvent(this, it) })
    }

    /**
     * For most events the display flag chooses between the matching show and dismiss call on the
     * fragment controller, and payloads such as chNum, config, url, bitmap and file paths are
     * passed along. Event types not listed fall into the empty else branch.
     */
    private fun handleViewEvent(activity: MainActivity, dialogEvent: DisplayEvent) {
        val fragmentController = activity.fragmentController
        when (dialogEvent) {
            is DisplayEvent.RefDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showReference(dialogEvent.chNum)
                } else {
                    fragmentController?.dismissReference()
                }
            }
            is DisplayEvent.ScaleRulerEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showConfig(dialogEvent.config)
                } else {
                    fragmentController?.dismissConfig()
                }
            }

            is DisplayEvent.MeasureDelayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showMeasure()
                } else {
                    fragmentController?.dismissMeasure()
                }
            }
            is DisplayEvent.MeasurePhaseEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showMeasureStats()
                } else {
                    fragmentController?.dismissMeasureStats()
                }
            }
            is DisplayEvent.RadixKeyboardEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showScale(dialogEvent.config)
                } else {
                    fragmentController?.dismissScale()
                }
            }
            is DisplayEvent.CustomKeyboardEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showTimeScale(dialogEvent.config)
                } else {
                    fragmentController?.dismissTimeScale()
                }
            }
            is DisplayEvent.TorviTiaEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showTorviTia()
                } else {
                    fragmentController?.dismissTorviTia()
                }
            }
            is DisplayEvent.HelpEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showHelp(dialogEvent.url)
                } else {
                    fragmentController?.dismissHelp()
                }
            }
            is DisplayEvent.AutoMotiveImageEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showAutomotive(dialogEvent.bitmap)
                } else {
                    fragmentController?.dismissAutomotive()
                }
            }
            is DisplayEvent.RecordDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showRecord(dialogEvent.recordFilePath, dialogEvent.type)
                } else {
                    fragmentController?.dismissRecord()
                }

            }
            is DisplayEvent.RecordButtonDisplayEvent -> {
                // Ignores the event's flag and always shows the record popup.
                recordPopupManager.show()
            }
            is DisplayEvent.SaveWaveformDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showScreenshot()
                } else {
                    fragmentController?.dismissScreenshot()
                }
            }
            is DisplayEvent.DeleteDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showFileList(dialogEvent.filePathList)
                } else {
                    fragmentController?.dismissFileList()
                }
            }
            is DisplayEvent.ShareDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showFileView(dialogEvent.filePathList)
                } else {
                    fragmentController?.dismissFileView()
                }
            }
            is DisplayEvent.MailDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showFilePreview(dialogEvent.filePath)
                } else {
                    fragmentController?.dismissFilePreview()
                }
            }
            is DisplayEvent.AwaitDisplayEvent -> {
                if (dialogEvent.display) {
                    fragmentController?.showTipFragment()
                } else {
                    fragmentController?.dismissTipFragment()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each plate is first seeded with the current labels, and skipped if they are null. It is then
     * observed, with every update wrapped in runOnUiThread so the view is touched on the main
     * thread. This must run after activityViewModel is assigned.
     */
    private fun initScalePlates() {
        channelScalePlate1 = findViewById<ScalePlateView>(R.id.channel_scale_plate1).also {
            activityViewModel.ch1ScaleLabels.get()?.let { labels -> it.setScalePlateContents(labels) }
        }
        channelScalePlate2 = findViewById<ScalePlateView>(R.id.channel_scale_plate2).also {
            activityViewModel.ch2ScaleLabels.get()?.let { labels -> it.setScalePlateContents(labels) }
        }
        channelScalePlate3 = findViewById<ScalePlateView>(R.id.channel_scale_plate3).also {
            activityViewModel.ch3ScaleLabels.get()?.let { labels -> it.setScalePlateContents(labels) }
        }
        channelScalePlate4 = findViewById<ScalePlateView>(R.id.channel_scale_plate4).also {
            activityViewModel.ch4ScaleLabels.get()?.let { labels -> it.setScalePlateContents(labels) }
        }
        horizontalScalePlate1 = findViewById<ScalePlateView>(R.id.horizontal_plate).also {
            activityViewModel.horScaleLabels.get()?.let { labels -> it.setScalePlateContents(labels) }
        }
        placeholderViews.add(findViewById<View>(R.id.placeholder1))
        placeholderViews.add(findViewById<View>(R.id.placeholder2))
        placeholderViews.add(findViewById<View>(R.id.placeholder3))
        placeholderViews.add(findViewById<View>(R.id.placeholder4))
        activityViewModel.ch1ScaleLabels.observeObject {
            runOnUiThread { channelScalePlate1.setScalePlateContents(it) }
        }
        activityViewModel.ch2ScaleLabels.observeObject {
            runOnUiThread { channelScalePlate2.setScalePlateContents(it) }
        }
        activityViewModel.ch3ScaleLabels.observeObject {
            runOnUiThread { channelScalePlate3.setScalePlateContents(it) }
        }
        activityViewModel.ch4ScaleLabels.observeObject {
            runOnUiThread { channelScalePlate4.setScalePlateContents(it) }
        }
        activityViewModel.horScaleLabels.observeObject {
            runOnUiThread { horizontalScalePlate1.setScalePlateContents(it) }
        }

        val channel1Container = findViewById<View>(R.id.channel_scale_plate_root1)
        val channel2Container = findViewById<View>(R.id.channel_scale_plate_root2)
        val channel3Container = findViewById<View>(R.id.channel_scale_plate_root3)
        val channel4Container = findViewById<View>(R.id.channel_scale_plate_root4)
        val channelsAndViews = listOf(
            ChannelType.CH1 to channel1Container,
            ChannelType.CH2 to channel2Container,
            ChannelType.CH3 to channel3Container,
            ChannelType.CH4 to channel4Container,
        )
        // ChannelListUpdater is a function object, so it can be passed straight to observeObject
        // as the change callback.
        activityViewModel.channelList.observeObject(ChannelListUpdater(channelsAndViews))

        // Initial pass: orEmpty turns a null list into an empty one, which hides all four channel
        // roots.
        updateChannelVisibility(channelsAndViews, activityViewModel.channelList.get().orEmpty())
    }

    /**
     * Each change is posted to its view's queue, so it is applied on the main thread whichever
     * thread reports the list. Example: [CH1, CH3] leaves roots 1 and 3 VISIBLE and sets roots 2
     * and 4 to GONE.
     */
    private fun updateChannelVisibility(channelsAndViews: List<Pair<ChannelType, View>>, channelList: List<ChannelType>) {
        channelsAndViews.forEach { (t, u) ->
            u.post {
                setChannelViewVisible(u, channelList, t)
            }
        }
    }

    private fun setChannelViewVisible(u: View, channelList: List<ChannelType>, t: ChannelType) {
        u.visibility = if (channelList.contains(t)) View.VISIBLE else View.GONE
    }

    private fun refreshPlaceholderVisibility() {
        if (activityViewModel.graphModeLive.value == GraphMode.Normal) {
            placeholderViews.forEach {
                it.visibility = View.GONE
            }
        } else {
            placeholderViews.forEach {
                it.visibility = View.VISIBLE
            }
        }
        // Runs after the placeholders change so the cursor panel's top offset matches the same
        // mode.
        updateCursorInfoMargin()
    }

    /**
     * The margins are raw pixels: 55 in Normal mode and 275 in any other mode. The params are
     * assigned back to the view so the new margin is laid out.
     */
    private fun updateCursorInfoMargin() {
        (cursorInfoRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = if (activityViewModel.graphModeLive.value == GraphMode.Normal) 55 else 275
            cursorInfoRoot.layoutParams = this
        }
    }

    private fun initViews() {
        // Everything below depends on this layout. Views found here are either cached in fields or
        // captured by listeners, so initViews should run only once per instance.
        setContentView(R.layout.activity_main)
        val mainActivityViews = findViewById<ViewGroup>(R.id.main_activity_root)
        val loadLayout = findViewById<LinearLayout>(R.id.ll_usb_load_dialog)
        val metrics = getScreenSize(this)
        val xdpi = resources.displayMetrics.xdpi
        val ydpi = resources.displayMetrics.ydpi
        InstrContextLog.Trg.logd("ContentView: height:${metrics?.y}  width:${metrics?.x}")
        InstrContextLog.Trg.logd("ContentView: xdpi:${xdpi}  ydpi:${ydpi}")
        val activity = this
        if (fragmentController == null) {
            fragmentController = MainActivityFragments(this, supportFragmentManager)
        }

        // The SurfaceView is handed to the manager, which then gets lifecycle states through
        // setLifecycleState here and in onPause, onStop and onResume.
        waveformSurfaceManager = WaveformSurfaceManager(activity, activity.findViewById<SurfaceView>(R.id.waveform_surfaceView), activity)

        if (!this::activityViewModel.isInitialized) {
            activityViewModel = ViewModelProvider(this).get(ChannelScaleViewModel::class.java)
            subscribeViewModelEvents()//初始化注册用于接收VM界面事件传递
        }

        cursorInfoRoot = activity.findViewById<FrameLayout>(R.id.cursor_info_root)
        val cursorViewModel = ViewModelProvider(activity).get(CursorViewModel::class.java)
        val inflater = LayoutInflater.from(activity)
        // Inflated with attachToRoot false and added to cursorInfoRoot by hand after the
        // CursorViewModel is bound.
        DataBindingUtil.inflate<CursorPanelBindingBase>(inflater, R.layout.cursor_info_view, cursorInfoRoot, false).also {
            it.setViewModel(cursorViewModel)
            cursorInfoRoot.addView(it.root)
        }

        // The wrapper and btnScale are both put in scaleMenuViews, so tapping the scale button
        // does not count as an outside tap that closes the drawer.
        scaleMenuWrapperView = findViewById<View>(R.id.scale_menu_wrapper).apply {
            scaleMenuViews.add(this)
        } as ScaleMenuWrapperView

        val btnScale = findViewById<Button>(R.id.btn_scale).apply {
            scaleMenuViews.add(this)
        }
        btnScale.setOnClickListener(::onScaleButtonClick)

        // Receives userSetListener, the GraphPromptListener created when this activity is
        // constructed, so the bottom bar can toggle touch, prompts and playback.
        BottomBarController(activity, activity, mainActivityViews, scaleMenuWrapperView, userSetListener)
        activity.apply {
            topMenuWrapperView = findViewById<View>(R.id.top_menu_wrapper).apply {
                topMenuViews.add(this)
            } as TopMenuWrapperView
            topMenuWrapperView.setOnSlidingDrawerListener(slidingDrawerListener)
            findViewById<RecyclerView>(R.id.top_tab_recycleview).apply {
                topMenuViews.add(this)
            }
            topViewManager = TopViewManager(activity, activity, mainActivityViews, topMenuWrapperView, activityViewModel)
            findViewById<TopTrgInfoView>(R.id.tv_trg).apply {
                topMenuViews.add(this)
            }
            findViewById<AppCompatTextView>(R.id.tv_memory_and_sample_rate).apply {
                topMenuViews.add(this)
            }
            findViewById<Button>(R.id.btn_save_sample).apply {
                topMenuViews.add(this)
            }
            channelMenuWrapperView = findViewById<View>(R.id.channel_menu_wrapper).apply {
                channelMenuViews.add(this)
            } as ChannelMenuWrapperView
            channelMenuWrapperView.setOnSlidingDrawerListener(slidingDrawerListener)
            channelsMenuManager = ChannelsMenuManager(activity, activity, mainActivityViews, channelMenuWrapperView)
            // The channel menu buttons join the channel hit-test group, so pressing them does not
            // count as an outside tap.
            channelMenuViews.addAll(channelsMenuManager.channelMenuButton)
        }
        // Called only after activityViewModel is set above, because the plates read its label
        // fields.
        activity.initScalePlates()

        val channelScalePlateList = listOf(
            channelScalePlate1, channelScalePlate2, channelScalePlate3, channelScalePlate4
        )
        val navigationCheckBox = findViewById<CheckBox>(R.id.top_tab_zoom)
        val forBoldTextSelector: Drawable = resources.getDrawable(R.drawable.top_menu_item_select_bg)
        // setCompoundDrawables uses the drawable's existing bounds, so they must be set first or
        // nothing is drawn. The same applies to the channel and back-button icons below.
        forBoldTextSelector.setBounds(0, 0, forBoldTextSelector.minimumWidth, forBoldTextSelector.minimumHeight)
        navigationCheckBox.setOnCheckedChangeListener { compoundButton: CompoundButton, boolean: Boolean ->
            onNavigationModeToggle(navigationCheckBox, forBoldTextSelector, channelScalePlateList, compoundButton, boolean)
        }
        // observeForever is not tied to the lifecycle, so this observer stays registered as long
        // as the view model lives.
        activityViewModel.graphModeLive.observeForever { graphMode -> onGraphModeToggle(navigationCheckBox, activity, graphMode) }
        // The picker view is added to the root and hidden at once. selectChannelBtn and the drawer
        // listener show or hide it later.
        ChannelSelectView2(activity).apply {
            mainActivityViews.addView(this)
        }.also {
            channelSelectPopupManager = ChannelSelectBinder(it, activityViewModel)
            channelSelectPopupManager.hide()
        }
        selectChannelBtn = findViewById<AppCompatToggleButton>(R.id.btn_selected).apply {
            val drawable = activity.resources.getDrawable(R.drawable.btn_channel)
            drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.x55), resources.getDimensionPixelSize(R.dimen.y31))
            setCompoundDrawables(null, drawable, null, null)
        }
        selectChannelBtn.setOnCheckedChangeListener { compoundButton, boolean -> onChannelSelectToggle(this, compoundButton, boolean) }
        // Only the two app-name variants checked here get the record popup and the quick-save
        // listener.
        if (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name) {

            RecordButtonView(activity, activity).also {
                mainActivityViews.addView(it)
            }.also {
                recordPopupManager = RecordButtonToggle(it)
                recordPopupManager.hide()
            }
            //快捷截图
            btnQuickSave = findViewById<Button>(R.id.btn_quick_save)
            btnQuickSave.setOnClickListener {
                onQuickSaveButtonClick(activity, it)
            }
        }

        val rightLayout = findViewById<View>(R.id.rightLayout)
        val rightLayoutCheckBox = findViewById<CheckBox>(R.id.rightLayout_btn)
        findViewById<FrameLayout>(R.id.rightLayout_btn_fl).apply {
            setOnClickListener {
                toggleCheckBox(rightLayoutCheckBox, it)
            }
        }
        // A checked box means collapsed: the right panel becomes GONE. The bottom panel below
        // works the same way.
        rightLayoutCheckBox.setOnCheckedChangeListener { compoundButton, boolean ->
            rightLayout.visibility = if (boolean) View.GONE else View.VISIBLE
        }
        //bottomLayout
        val bottomLayout = findViewById<View>(R.id.bottomLayout)
        val bottomLayoutCheckBox = findViewById<CheckBox>(R.id.bottomLayout_btn)
        findViewById<FrameLayout>(R.id.bottomLayout_btn_fl).apply {
            setOnClickListener {
                toggleCheckBox(bottomLayoutCheckBox, it)
            }
        }
        bottomLayoutCheckBox.setOnCheckedChangeListener { compoundButton, boolean ->
            bottomLayout.visibility = if (boolean) View.GONE else View.VISIBLE
        }

        waveformSurfaceManager.setLifecycleState(WaveformSurfaceManager.LifecycleState.Create)
        // Built once. The message and button text are the literals given here.
        if (tncModeDialog == null) {
            tncModeDialog = AlertDialog.Builder(activity).apply {
                setMessage("该设备处于USBTNC模式下，请切换后使用")
                setPositiveButton("确认", null)
            }.create()
        }

        val callback = UsbLoadCallback(activity, loadLayout)

        // The last argument shows toasts for the observer, moved onto the UI thread because it may
        // be called from another thread.
        mainLifecycleObserver = MainLifecycleObserver(activity, activity, callback, { runOnUiThread { activity.showToast(it) } })
        lifecycle.addObserver(mainLifecycleObserver)

        // Inflated without a parent, then added at a fixed position of 150/150 px and left
        // INVISIBLE until GraphPromptListener.showPrompt shows it.
        graphPrompt = (inflater.inflate(R.layout.graph_prompt, null) as TextView).apply {
            x = 150f
            y = 150f
            mainActivityViews.addView(this)
            visibility = View.INVISIBLE
        }

        MeasureBoxView(activity, activity, mainActivityViews)

        FftInfoView(activity, activity, mainActivityViews)

        // equals with ignoreCase false needs an exact "Demo". A missing extra gives a null
        // receiver, and the Kotlin nullable equals returns false for that.
        if (intent.getStringExtra("Mode").equals("Demo", false)) {
            ScopeManager.switchToDemo(activity)
        }

        // ##  top back button ##
        val topBackButton = findViewById<Button>(R.id.top_back_btn).apply {
            if (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }

        }
        topBackButton.also {
            val drawable = activity.resources.getDrawable(R.drawable.ic_back)
            drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.x64), resources.getDimensionPixelSize(R.dimen.y35))
            it.setCompoundDrawables(null, drawable, null, null)
        }
        topBackButton.setOnClickListener(::onBackButtonClick)
        // Both USB observers use observeForever and receive the loading layout, so they can
        // schedule its hide once both states are true.
        usbViewModel.permissionState.observeForever {
            onPermissionStateChanged(activity, loadLayout, it)
        }//监听USB权限状态变化
        usbViewModel.connectedState.observeForever {
            onAttachStateChanged(activity, loadLayout, it)
        }//监听USB连接状态变化

        val autoSetButton = findViewById<Button>(R.id.btn_auto)

        val statusButton = findViewById<Button>(R.id.btn_status)
        val singleTrgButton = findViewById<Button>(R.id.btn_single)
        val saveSampleButton = findViewById<Button>(R.id.btn_save_sample)
        // A local that shadows the btnQuickSave field. It is looked up here for every app variant,
        // so the loading handler can hide and show it.
        val btnQuickSave = findViewById<Button>(R.id.btn_quick_save)
        val btnSlipDown = findViewById<Button>(R.id.top_ch_slipdown_btn)
        val tvMemoryAndSampleRate = findViewById<AppCompatTextView>(R.id.tv_memory_and_sample_rate)
        val trgButton = findViewById<TopTrgInfoView>(R.id.tv_trg)
        // Unlike the USB observers, this one is bound to the activity lifecycle.
        userSetViewModel.loading.observe(activity
        ) {
            onStateChanged(autoSetButton, statusButton, singleTrgButton, saveSampleButton, btnQuickSave, btnSlipDown, tvMemoryAndSampleRate, trgButton, activity, it)
        }


        if (intent.getBooleanExtra("isHelp", false)) {
            // Checking the help tab runs that tab's listener, so a launch with isHelp set opens
            // straight into help.
            findViewById<CheckBox>(R.id.top_tab_help).isChecked = true
        }

    }


    /**
     * The status bar color is set before super.onCreate, and the screen is kept on for the whole
     * time the window is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = resources.getColor(R.color.black)
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initViews()
    }

    private fun onGraphModeUpdated(activity: MainActivity, graphMode: GraphMode) {
        activity.refreshPlaceholderVisibility()
    }

    /**
     * Releases the surface manager and dismisses all fragments, then kills the process, so no
     * in-memory state carries into the next launch.
     */
    override fun onDestroy() {
        println("MainActivity onDestroy()")
        waveformSurfaceManager.dispose()
        val activity = this
        activity.activityViewModel.graphModeLive.observeForever { graphMode -> onGraphModeUpdated(activity, graphMode) }
        this.fragmentController?.dismissAll()
        this.fragmentController = null
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
        super.onDestroy()
    }

    /**
     * Instead of laying the screen out again, it tears down the fragments and the acquisition
     * observer and relaunches the app through restartApp.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        println("MainActivity onConfigurationChanged()")
        super.onConfigurationChanged(newConfig)
        fragmentController?.dismissAll()
        fragmentController = null
        mainLifecycleObserver.onStop()
        restartApp()
    }

    /**
     * Starts the package's launch intent with CLEAR_TOP and then kills the current process, so the
     * new activity starts in a fresh process.
     */
    private fun restartApp() {
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        android.os.Process.killProcess(android.os.Process.myPid())
    }


    override fun onPause() {
        println("MainActivity onPause()")
        super.onPause()
        waveformSurfaceManager.setLifecycleState(WaveformSurfaceManager.LifecycleState.Pause)

        // touchableType is AutoSet or SelfAdjust only while
        // GraphPromptListener.setTouchable(false, …) has such an operation running. Leaving in
        // that state clears the waveforms and restarts the app.
        InstrContextLog.Trg.logd("factory:" + touchableType)
        when (touchableType) {
            TouchableType.AutoSet, TouchableType.SelfAdjust -> {
                activityViewModel.clearWaveforms()
                restartApp()
            }
            else -> {
            }
        }
    }

    override fun onStop() {
        println("MainActivity onStop()")
        super.onStop()
        waveformSurfaceManager.setLifecycleState(WaveformSurfaceManager.LifecycleState.Stop)
    }

    /**
     * Makes sure the fragment controller exists again after onConfigurationChanged or onDestroy
     * has set it to null.
     */
    override fun onResume() {
        super.onResume();


        val rectangle = Rect()
        val window = window
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        println("MainActivity onResume() $rectangle")

        waveformSurfaceManager.setLifecycleState(WaveformSurfaceManager.LifecycleState.Resume)
        if (fragmentController == null) {
            fragmentController = MainActivityFragments(this@MainActivity, supportFragmentManager)
        }


    }

    /**
     * Passed to MainLifecycleObserver, which reports USB state through it. The layout is the same
     * loading view that the usbViewModel observers hide.
     */
    private inner class UsbLoadCallback(val activity: MainActivity, val layout: LinearLayout) : UsbStateListener {

        /**
         * Shows the loading layout, but only in Real work mode and for the single app-name
         * variant.
         */
        override fun onStateChanged() {

            when (RuntimeConfig.workMode) {
                RuntimeConfig.WorkMode.Real -> {
                    if (RuntimeConfig.appName == RuntimeConfig.TYPE.thinkcar.name) {
                        activity.runOnUiThread {
                            showLayout(layout)
                        }
                    }
                }
                else -> {
                }
            }


        }

        /**
         * The hide step obeys the same mode and variant check, but the timer cancel and the dialog
         * attempt always run.
         */
        override fun onConnected() {
            hideLoading()
            activity.cancelTimers()
            if (tncModeDialog?.isShowing != true) {
                tncModeDialog?.show()
            }
        }

        /**
         * Only vid 0x1236 starts a timer. If a timer already exists, the matching vid cancels it
         * and calls this method again, which now finds an empty list and starts a fresh one, so
         * each such attach restarts the countdown. Other vids change nothing.
         */
        override fun onDeviceAttached(vid: Int) {
            if (activity.timerTaskList.size == 0) {
                Log.e("测试", "Timer  Add$vid  ")
                if (vid == 0x1236) {
                    activity.timerTaskList.add(HideLoadingTimer(this, activity))
                    activity.timerTaskList[0].start()
                }
            } else {
                Log.e("测试", "Timer  cancel$vid")
                if (vid == 0x1236) {
                    activity.cancelTimers()
                    onDeviceAttached(vid)
                }
            }
        }


        fun hideLoading() {

            when (RuntimeConfig.workMode) {
                RuntimeConfig.WorkMode.Real -> {
                    if (RuntimeConfig.appName == RuntimeConfig.TYPE.thinkcar.name) {
                        activity.runOnUiThread {
                            hideLayout(layout)
                        }
                    }
                }
                else -> {
                }
            }
        }

        private fun showLayout(layout: LinearLayout) {
            layout.visibility = View.VISIBLE
        }

        private fun hideLayout(layout: LinearLayout) {
            layout.visibility = View.GONE
        }

        /**
         * Counts 22000 ms in 1000 ms ticks, and onTick does nothing. onFinish waits another 1000
         * ms, so the layout is hidden and the timer cleared about 23000 ms after the last restart,
         * whatever the USB state is by then.
         */
        inner class HideLoadingTimer(val owner: UsbLoadCallback, val activity: MainActivity) : CountDownTimer(22000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                val handler = Handler()
                handler.postDelayed({
                    owner.hideLoading()
                    activity.cancelTimers()
                    Log.e("测试", "执行了===等待30秒无论什么状态都关闭弹窗")
                }, 1000)

            }
        }


    }

    /**
     * Only index 0 is cancelled, which is enough because onDeviceAttached never lets the list hold
     * more than one timer.
     */
    private fun cancelTimers() {
        if (timerTaskList.size > 0) {
            timerTaskList[0].cancel()
            timerTaskList.clear()
            Log.e("测试", "Timer  销毁")

        }
    }

    private inner class SlidingDrawerListener : SlidingWrapperView.DrawerStateListener {
        override fun onDrawerOpened(obj: SlidingWrapperView) {

        }

        override fun onDrawerClosed(obj: SlidingWrapperView) {
            // Unchecking makes onChannelSelectToggle hide the channel picker whenever the top or
            // channel drawer closes.
            selectChannelBtn.isChecked = false
        }


    }

    private inner class GraphPromptListener : UiCallback {
        /**
         * Counts calls to updatePromptText. Its parity picks which trailing-dot text is shown.
         */
        private var count: Int = 0 //出现动态点的次数
        private var label: Int? = null

        /**
         * Example: (false, AutoSet) sets touchableType to AutoSet and blocks all touches. (true,
         * anything) resets the type to Other and allows touches again.
         */
        override fun setTouchable(enabled: Boolean, ableType: TouchableType) {
            setTouchableType(if (enabled) TouchableType.Other else ableType)
            setTouchEnabled(enabled)
        }

        /**
         * Keeps the string resource so later showProgress calls can reformat it, and starts the
         * prompt at 0%.
         */
        override fun showPrompt(show: Boolean, textRes: Int?) {
            runOnUiThread {
                if (show) {
                    label = textRes
                    updatePromptText(0)
                    graphPrompt.visibility = View.VISIBLE
                } else {
                    graphPrompt.visibility = View.INVISIBLE
                }
            }
        }
        /**
         * Remembers the type in menuType, so onKeyDown can end playback when back is pressed.
         */
        override fun switchMenu(filePath: String, type: SwitchMenuType) {
            this.refreshUi()
            topViewManager.controlPlayback(filePath, type)
            menuType = type
        }
        override fun showProgress(progress: Int) {
            runOnUiThread {
                updatePromptText(progress)
            }
        }

        override fun refreshUi() {
            runOnUiThread {
                topMenuWrapperView.closeInstantly()
                topViewManager.selectTab(-1)
            }
        }

        /**
         * The resource is formatted with "N%" and a dot suffix. count 0 becomes 1 (odd), giving "…
         * ", then 2 (even), giving "……", so the text pulses on each update. Nothing is written
         * while label is null.
         */
        private fun updatePromptText(progress: Int) = run {
            val dynText: String = "…" + (if (++count % 2 == 0) "…" else " ")
            label?.let {
                graphPrompt.text = baseContext.getString(it, "$progress%", dynText)
            }
        }
    }

    private var touchableType: TouchableType = TouchableType.Other
    /**
     * Created when the activity is constructed, before onCreate, so it is ready when initViews
     * passes it to BottomBarController.
     */
    val userSetListener: UiCallback = GraphPromptListener()

    /**
     * While touch is disabled every event is dropped with false and a toast is scheduled.
     * Otherwise each ACTION_DOWN closes any open drawer when the raw screen point falls outside
     * all views in that drawer's hit-test group, and the event is still passed on normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!touchEnabled) {
            exitDebouncer.schedule {
                topMenuWrapperView.post {
                    showToast(getString(R.string.common_state_not_complete))
                }
            }
            return false
        }
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {

            if (topMenuWrapperView.isOpened()) {
                val countInside = topMenuViews.count { it.getScreenBounds().contains(ev.rawX.toInt(), ev.rawY.toInt()) }
                if (countInside == 0) {
                    topMenuWrapperView.closeInstantly()
                    topViewManager.selectTab(-1)
                }
            }
            if (channelMenuWrapperView.isOpened()) {
                val countInside = channelMenuViews.count { it.getScreenBounds().contains(ev.rawX.toInt(), ev.rawY.toInt()) }
                if (countInside == 0) {
                    channelMenuWrapperView.closeInstantly()
                }
            }
            if (scaleMenuWrapperView.isOpened()) {
                val countInside = scaleMenuViews.count { it.getScreenBounds().contains(ev.rawX.toInt(), ev.rawY.toInt()) }
                if (countInside == 0) {
                    scaleMenuWrapperView.closeInstantly()
                }
            }

        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Any request code is handled. The picked path must contain RuntimeConfig.fileExtension, and
     * the file's first modified-UTF-8 string, read with its two-byte length prefix, must equal the
     * marker literal before playback starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {//是否选择,没选择就不会继续

            val filePath = getPath(this, data?.data)

            if (!filePath.contains(RuntimeConfig.fileExtension)) {
                showToast(getString(R.string.save_select_right_file))
            } else {
                // If the file cannot be opened, afd is null and readUTF becomes an empty string.
                // That fails the marker check and shows the wrong-file toast.
                val afd = try { RandomAccessFile(filePath, "r") } catch (e: IOException) { null }
                val  readUTF: String = try { afd?.readUTF() ?: "" } catch (e: IOException) { "" }

                if (readUTF == "LAUNCH") {
                    afd?.close()
                    userSetListener.refreshUi()
                    topViewManager.controlPlayback(filePath, SwitchMenuType.Start)
                    menuType = SwitchMenuType.Start
                } else {
                    afd?.close()
                    showToast(getString(R.string.save_select_right_file))
                }

            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first back press of a hold (repeatCount 0) during playback is consumed: it ends
        // playback, resumes acquisition and resets menuType. In every other case the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            if (menuType != SwitchMenuType.End) {
                topViewManager.controlPlayback("", SwitchMenuType.End)
                menuType = SwitchMenuType.End
                mainLifecycleObserver.resumeAcquisition()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Implements the function type (List<ChannelType>) -> Unit, so it can be passed as an observer
     * while holding the channel-to-root pairs.
     */
    private inner class ChannelListUpdater(val channelsAndViews: List<Pair<ChannelType, View>>) : (List<ChannelType>) -> Unit {
        override fun invoke(channelList: List<ChannelType>) {
            updateChannelVisibility(channelsAndViews, channelList)
        }
    }


    /**
     * Other means no blocking operation is in progress. AutoSet and SelfAdjust are the values that
     * make onPause restart the app.
     */
    enum class TouchableType {
        AutoSet, SelfAdjust, Save, Upgrade, Other
    }

    /**
     * Always returns a Point holding the display's width and height in pixels. initViews uses it
     * only for logging.
     */
    private fun getScreenSize(context: Context): Point? {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val size = Point()
        size.set(dm.widthPixels, dm.heightPixels)
        return size
    }
}
