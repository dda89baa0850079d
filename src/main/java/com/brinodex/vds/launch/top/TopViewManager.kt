/*
 * Wires the top bar of the main screen: a horizontal tab strip whose selected position opens,
 * swaps or closes menu pages inside the wrapper view, and those pages are built lazily and cached
 * per type. The constructor does all the binding. It pulls shared view models from the owner's
 * store and subscribes labels, the help checkbox and the preview view to their LiveData. Selection
 * always takes one path: clicks, the trigger label, the memory label and view model events call
 * selectPosition on the adapter, and only the adapter's change listener calls showMenu. Playback
 * of an exported recording is driven through controlPlayback, which shares the isPause and
 * isProgressTouch flags with the play button and seek bar listeners.
 */
package com.brinodex.vds.launch.top

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.automotive.net.HelpCenter
import app.automotive.net.serverUrl
import app.panel.DisplayEvent
import app.ui.observeBoolean
import app.ui.observeObject

import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.automotive.AutoMotiveView
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.MainMenuView
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.mainActivity.vm.MainRunViewModel
import com.brinodex.vds.launch.mainActivity.vm.RunStatus
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.trigger.TriggerPage
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel
import com.brinodex.vds.launch.userset.vm.UserDepthViewModel
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.brinodex.vds.launch.userset.vm.SwitchMenuType
import com.brinodex.vds.widget.TopMenuAdapter
import com.brinodex.vds.widget.TopMenuWrapperView
import com.brinodex.vds.widget.WaveformPreviewView
import com.brinodex.widget.OnItemClickListener
import com.brinodex.widget.OnRangeChangeListener

/**
 * Construct this on the main thread after rootView is inflated. init looks up child views by id at
 * once and calls observeForever, which LiveData only allows on the main thread.
 */
class TopViewManager(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val rootView: View,
    private val topMenuWrapperView: TopMenuWrapperView,
    activityViewModel: ChannelScaleViewModel
) {

    /**
     * Ordinals double as tab positions: 0 AutoMotive, 1 Menu, 2 Trigger. Reordering the constants
     * changes which tab opens which page.
     */
    enum class TopMenuType {
        AutoMotive, Menu, Trigger
    }

    /**
     * The page currently shown in the wrapper; it is deactivated before another page replaces it.
     */
    private var currentMenuView: MainMenuTab? = null
    /**
     * Cache of built pages keyed by type, so each page is created once and reused on later
     * selections.
     */
    private val menuViews = LinkedHashMap<TopMenuType, MainMenuTab>()

    /**
     * Lazy, but userSetDepthVM and recordVM below are eager, so the provider is created during
     * construction anyway.
     */
    private val viewModelProvider by lazy { ViewModelProvider(viewModelStoreOwner) }
    private val triggerVM by lazy { viewModelProvider.get(TriggerViewModel::class.java) }
    private val triggerLevelVM by lazy { viewModelProvider.get(TriggerDetailViewModel::class.java) }
    private val activityViewModel by lazy { viewModelProvider.get(ChannelScaleViewModel::class.java) }
    private val runVM by lazy { viewModelProvider.get(MainRunViewModel::class.java) }
    private val userSetDepthVM = viewModelProvider.get(UserDepthViewModel::class.java)
    /**
     * Tab labels; their positions are compared against the enum ordinals and the cutoff of 3 in
     * the selection listener.
     */
    private val tabTitles = context.resources.getStringArray(R.array.top_tab_type)
    private val topTabAdapter = TopMenuAdapter(context, tabTitles)
    /**
     * The playback bar views resolve on first access, which happens inside init when their
     * listeners are attached.
     */
    private val clPlayback by lazy { rootView.findViewById<ConstraintLayout>(R.id.cl_playback) }
    private val sbProgress by lazy { rootView.findViewById<SeekBar>(R.id.sb_progress) }
    private val tvProgressMax by lazy { rootView.findViewById<TextView>(R.id.tv_progress_max) }
    private val tvProgressCurrent by lazy { rootView.findViewById<TextView>(R.id.tv_progress_current) }
    private val ivPlay by lazy { rootView.findViewById<ImageView>(R.id.iv_play) }

    private val recordVM = viewModelProvider.get(ChannelSettingsViewModel::class.java)


    private val channelVM by lazy { viewModelProvider.get(ChannelListVM::class.java) }

    init {
        rootView.findViewById<RecyclerView>(R.id.top_tab_recycleview).let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = topTabAdapter
            topTabAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // A click only asks the adapter to select. The resulting change arrives
                    // through the listener below, so clicks and programmatic selections share one
                    // path.
                    topTabAdapter.selectPosition(position)
                }
            })
            topTabAdapter.setOnSelectedChangeListener(object : OnRangeChangeListener {
                override fun onRangeChanged(last: Int, current: Int) {
                    // -1 means no tab is selected, so the panel closes and no page is shown.
                    if (current == -1) {
                        topMenuWrapperView.closeInstantly()
                        return
                    } else if (last == -1 && current != -1) {
                        topMenuWrapperView.openInstantly()
                    }
                    // Positions 3 and above have no TopMenuType, so they close the panel instead
                    // of indexing past values(). For example, current 3 closes the panel and
                    // current 2 shows Trigger.
                    if (current >= 3) {
                        topMenuWrapperView.closeInstantly()
                        return
                    }
                    showMenu(TopMenuType.values()[current])
                    topMenuWrapperView.openInstantly()
                }
            })
        }
        sbProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Seeks only while the user drags and playback is paused. Progress written by the
                // export callback is not sent back as a seek unless a drag is in progress.
                if (isProgressTouch && isPause) {
                    tvProgressCurrent.text = progress.toString()
                    controlPlayback("", SwitchMenuType.Seek, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Set for the length of a drag and read only by onProgressChanged above.
                isProgressTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isProgressTouch = false
            }
        })
        //事件
        ivPlay.setOnClickListener { onPlayPauseClick(it) }
        // A listener with an empty body still makes the bar clickable, so taps on its empty area
        // are consumed here.
        clPlayback.setOnClickListener { onEmptyClick(it) }

        val help = rootView.findViewById<CheckBox>(R.id.top_tab_help);
        // The help toggle is shown only for the two RuntimeConfig app types compared here. For
        // other types it is GONE, but its listeners below are still attached.
        if (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name) {
            help.visibility = View.VISIBLE
        } else {
            help.visibility = View.GONE
        }
        val drawable = context.resources.getDrawable(R.drawable.top_menu_item_select_bg)
        // setCompoundDrawables draws with the drawable's existing bounds. The bounds are therefore
        // set once here, to its minimum size, before it is reused as the selected underline.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

        // Any pendingUpdate emission unchecks help on a later UI pass. If help was checked, this
        // goes through the checked-change listener, which also sends HelpEvent(false).
        this.activityViewModel.pendingUpdate.observeForever {
            help.post {
                help.isChecked = false
                help.paint.isFakeBoldText = false
                help.setCompoundDrawables(null, null, null, null)
            }
        }
        help.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // The help address carries the current language id and a fixed size parameter,
                // goes through serverUrl, and is sent with the open event.
                var s1 = serverUrl("http://help.example/static/osc/help_v2.html?lanid=" + HelpCenter.getLanguageId() + "&size=3")
                this.activityViewModel.dialogEvents.onNext(DisplayEvent.HelpEvent(true, s1))
                help.setCompoundDrawables(null, null, null, drawable)
                help.paint.isFakeBoldText = true
            } else {
                // Unchecking sends a close event with an empty address and removes the bottom
                // drawable and the bold text.
                this.activityViewModel.dialogEvents.onNext(DisplayEvent.HelpEvent(false, ""))
                help.setCompoundDrawables(null, null, null, null)
                help.paint.isFakeBoldText = false
            }
        }

        //横向位移
        val topHorizontalViewModel = viewModelProvider.get(WaveformViewModel::class.java)
        rootView.findViewById<AppCompatTextView>(R.id.tv_horizontal_offset).also { horOffset ->
            topHorizontalViewModel.title.observeForever {
                horOffset.text = it
            }
            // The offset text is hidden while autoScale is on. previewEnabled below also writes
            // this view's visibility, so whichever fires last wins.
            observeBoolean(runVM.autoScale) {
                if (it) horOffset.visibility = View.GONE else horOffset.visibility = View.VISIBLE
            }
        }
        //采样率
        rootView.findViewById<AppCompatTextView>(R.id.tv_memory_and_sample_rate).also { tvMemory ->
            tvMemory.setOnClickListener {
                onMemoryClick(it)
            }
            topHorizontalViewModel.detailText.observeForever {
                // Detail text is applied only while running, so the label keeps the last running
                // value after a stop.
                if (runVM.runStatus.get() == RunStatus.Run) {
                    tvMemory.text = it
                }
            }
            observeObject(runVM.runStatus) {
                if (it == RunStatus.Run) {
                    // On entering Run, the label picks up the newest detailText value, which may
                    // have changed while the scope was stopped.
                    rootView.post {
                        tvMemory.text = topHorizontalViewModel.detailText.value
                    }
                }
            }
            topHorizontalViewModel.channelIndex.observeForever {
                // The emitted value is used directly as a color int.
                tvMemory.setTextColor(it)
            }
        }

        //波形预览
        rootView.findViewById<WaveformPreviewView>(R.id.waveform_preview).also { waveformPreview ->
            topHorizontalViewModel.previewData.observeForever {
                waveformPreview.lineColor = it.lineColor
                waveformPreview.referenceLength = it.wholeLength.toFloat()
                waveformPreview.hideHorTrg = it.hideHorTrg
                waveformPreview.horTrgPosition = it.horTrgPosition.toFloat()
                // The model holds a half width, so the width passed is doubled: a borderHalWidth
                // of 15 gives a 30-wide border centred at borderCenterX.
                waveformPreview.setBorder(it.borderCenterX.toFloat(), (2 * it.borderHalWidth).toFloat())
                waveformPreview.setLine(it.lineCenterX.toFloat(), it.lineLength.toFloat())
            }
            // A true value hides the offset label with INVISIBLE, which keeps its layout space;
            // the preview view itself stays as it is.
            topHorizontalViewModel.previewEnabled.observeForever { hide ->
                rootView.findViewById<AppCompatTextView>(R.id.tv_horizontal_offset).also {
                    if (hide) {
                        it.visibility = View.INVISIBLE
                    } else {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }
        //触发信息
        bindTriggerInfo()

        // Any manualLive emission, true or false, opens the Menu tab; the value itself is ignored.
        userSetDepthVM.manualLive.observeForever {
            switchToMenuTab(it)
        }

    }

    /**
     * Deactivates the old page, fetches or builds the new one, and places it at full width and
     * wrapped height (-1, -2) before activating it.
     */
    private fun showMenu(type: TopMenuType) {
        currentMenuView?.setActive(false)
        val menu = menuViews[type] ?: createMenuView(type)
        topMenuWrapperView.setContent(menu.view, FrameLayout.LayoutParams(-1, -2))
        currentMenuView = menu
        menu?.setActive(true)
    }

    /**
     * Builds the page for a type and stores it in menuViews; called only from showMenu when no
     * cached page exists.
     */
    private fun createMenuView(type: TopMenuType): MainMenuTab {
        val view = when (type) {
            TopMenuType.Menu -> MainMenuView(context, viewModelStoreOwner, rootView)
            TopMenuType.AutoMotive -> {
                // The AutoMotive page is built with whatever response the help center has cached
                // at that moment, and that response is logged.
                var helpData = HelpCenter.getCachedResponse();
                InstrContextLog.Trg.logd("helpData:$helpData");
                AutoMotiveView(context, viewModelStoreOwner, helpData)
            }
            TopMenuType.Trigger -> TriggerPage(context, viewModelStoreOwner)
        }
        menuViews[type] = view
        return view
    }

    /**
     * Binds the trigger summary label to both trigger view models. Clicking the label selects the
     * Trigger tab, position 2.
     */
    private fun bindTriggerInfo() {
        rootView.findViewById<TopTrgInfoView>(R.id.tv_trg).also {
            it.bindTriggerVM(triggerVM)
            it.bindTriggerLevelVM(triggerLevelVM)
            it.bindViewModels()
            it.setOnClickListener { v -> onTriggerInfoClick(v) }
        }
    }

    private fun onTriggerInfoClick(v: View) {
        topTabAdapter.selectPosition(TopMenuType.Trigger.ordinal)
    }

    /**
     * True while playback is paused; toggled by the play button and reset by End.
     */
    private var isPause = false

    private var isProgressTouch = false;
    /**
     * filePath is used only by Start, progress only by Seek, and the isProgressTouch parameter
     * only by Pause, where it controls whether the seek bar can be dragged.
     */
    fun controlPlayback(filePath: String, type: SwitchMenuType, progress: Int = 0, isProgressTouch: Boolean = false) {
        when (type) {
            SwitchMenuType.Start -> {
                recordVM.enabled.value = true
                // Dragging is blocked while playback runs; only Pause can unlock it.
                updateProgressTouchListener(false)
                clPlayback.visibility = View.VISIBLE;
                // The icon shows the action available: pause while playing, play while paused.
                if (!isPause) {
                    ivPlay.setImageResource(R.drawable.ic_pause)
                } else {
                    ivPlay.setImageResource(R.drawable.ic_play)
                }
                // The index callback hops to the UI thread through MainActivity, so context must
                // be that activity. The max callback shows "/max" and sets the seek bar range.
                recordVM.exportToFile(context, filePath, viewModelStoreOwner, { index ->
                    var activity: MainActivity = context as MainActivity;
                    activity.runOnUiThread {
                        tvProgressCurrent.text = "" + index;
                        sbProgress.progress = index;
                    }
                }, { max ->
                    tvProgressMax.text = "/" + max;
                    sbProgress.max = max
                })
            }
            SwitchMenuType.Pause -> {
                this.updateProgressTouchListener(isProgressTouch)
                recordVM.syncState()
                // Channels are applied with the paused flag, which the play button passes in as
                // isProgressTouch.
                recordVM.applyChannels(channelVM.channels, isProgressTouch)
            }
            SwitchMenuType.End -> {
                recordVM.reset()
                clPlayback.visibility = View.GONE;
                // The flags are cleared so the next Start begins unpaused with no drag recorded.
                isPause = false;
                this.isProgressTouch = false;
                recordVM.enabled.value = false
            }
            SwitchMenuType.Seek -> {
                // Reached from the seek bar listener, that is, during a drag while paused.
                recordVM.setCount(progress);
            }
            else -> {
            }
        }
    }

    /**
     * Replaces the touch listener on each call, capturing the parameter rather than the field. The
     * listener returns true to consume touches, so false blocks dragging and true lets the SeekBar
     * handle drags.
     */
    private fun updateProgressTouchListener(isProgressTouch : Boolean) {
        var s = "isProgressTouch   $isProgressTouch";
        println(s);
        sbProgress.setOnTouchListener { v, event ->
            // 不允许拖动时消费触摸事件
            return@setOnTouchListener !isProgressTouch
        }
    }

    /**
     * Flips the pause flag, updates the icon, then applies Pause with dragging enabled exactly
     * when playback is now paused.
     */
    private fun onPlayPauseClick(view: View) {
        isPause = !isPause;
        if (!isPause) {
            ivPlay.setImageResource(R.drawable.ic_pause)
        } else {
            ivPlay.setImageResource(R.drawable.ic_play)
        }
        controlPlayback("", SwitchMenuType.Pause, isProgressTouch = isPause)
    }

    /**
     * Goes through the adapter's change listener like a click. The index therefore follows the
     * enum ordinals, and 3 or more closes the panel.
     */
    fun selectTab(index: Int) {
        topTabAdapter.selectPosition(index)
    }

    private fun onEmptyClick(view: View) {
    }

    private fun switchToMenuTab(it: Boolean) {
        topTabAdapter.selectPosition(TopMenuType.Menu.ordinal)
    }

    private fun onMemoryClick(it: View) {
        // Marks autoLive true, then opens the Menu tab.
        userSetDepthVM.autoLive.value = true
        topTabAdapter.selectPosition(TopMenuType.Menu.ordinal)
    }

}
