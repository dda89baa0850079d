/*
 * Connects the channel, math, reference and bus buttons to two sliding drawers and to the view
 * models behind them. The init block runs four setup steps in a fixed order. setupMenus places the
 * button panel in the right drawer and collects the buttons, setupTriggerBar binds the trigger
 * bar, setupSlipButtons wires the drawer handle, and observeChannelStates closes a channel's menu
 * when that channel is switched off. A button tap is passed through a per-button SampledRunner to
 * onMenuItemSelected and then to selectContent, which flips view-model switches and opens or
 * closes channelMenuWrapperView. showContent builds each tab once, caches it, and tracks the
 * visible one in currentContent and currentType.
 */
package com.brinodex.vds.launch.channel

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.mathview.MathMenuView
import app.ui.observeBoolean
import app.ui.observeObject
import com.brinodex.vds.launch.R
import com.brinodex.util.SampledRunner
import com.brinodex.vds.launch.MainActivity
import com.brinodex.vds.launch.channel.vm.ChannelListVM as ChannelManageVM
import com.brinodex.vds.launch.mainActivity.MainMenuTab
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel as MainActivityVM
import com.brinodex.vds.launch.math.vm.MathViewModel as BraveRenVM
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.ref.ChannelMenu
import com.brinodex.vds.launch.ref.vm.ReferenceViewModel as RefChannelVM
import com.brinodex.vds.launch.trigger.BusTriggerPage
import com.brinodex.vds.launch.trigger.TriggerLevelView
import com.brinodex.vds.launch.trigger.vm.TriggerDetailViewModel as TriggerLevelVM
import com.brinodex.vds.launch.trigger.vm.TriggerViewModel as TriggerVM
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel as RecordVM
import com.brinodex.vds.widget.ChannelBaseControlView
import com.brinodex.vds.widget.ChannelMenuWrapperView
import com.brinodex.vds.widget.RightMenuWrapperView
import com.brinodex.widget.SlidingWrapperView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

@SuppressLint("ClickableViewAccessibility")
class ChannelsMenuManager(
    private val context: Context,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val view: View,
    private val channelMenuWrapperView: ChannelMenuWrapperView
) {

    /**
     * Assigned in setupMenus with seven buttons; setupRefChannel then appends the reference
     * switch, giving eight entries once construction has finished.
     */
    lateinit var channelMenuButton: ArrayList<TextView>

    /**
     * The ordinals of CH1..CH4 (0..3) are used directly as indexes into channelVM.channels in
     * selectContent, so these four must stay first and in this order.
     */
    enum class ChannelContentType {
        CH1, CH2, CH3, CH4, Math, Ref, S1, S2
    }

    // 界面状态管理
    private var currentContent: MainMenuTab? = null
    /**
     * Holds the type last passed to selectContent, even when that call only flipped a switch and
     * showed nothing; observeChannelStates uses it to decide which channel's close should shut the
     * drawer.
     */
    private var selectedType: ChannelContentType? = null
    /**
     * Holds the type last put into the drawer by showContent; it can lag behind selectedType, for
     * example when a tap only enables math without showing its tab.
     */
    private var currentType: ChannelContentType? = null
    /**
     * Holds one tab per type, created on its first showing and never removed, so a tab keeps its
     * view state across switches.
     */
    private val contentCache = mutableMapOf<ChannelContentType, MainMenuTab>()

    // UI 相关引用
    private val channelView: LinearLayout =
        if (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name
            || RuntimeConfig.appName == RuntimeConfig.TYPE.thinkcar.name
        ) {
            // Only the two listed app names use this layout; every other name falls through to
            // right_channel_layout2, which must hold the same channel_menu_ch1..ch4 ids that
            // setupMenus looks up.
            view.findViewById(R.id.right_channel_layout)
        } else {
            view.findViewById(R.id.right_channel_layout2)
        }

    /**
     * Assigned in setupMenus to the panel shown in the right drawer; that panel's view holds the
     * math, S1, S2 and reference controls.
     */
    private lateinit var channel2InfoView: MainMenuTab
    /**
     * Each view model comes from the same ViewModelStoreOwner, so anyone else using that owner and
     * class gets the same instance and shares its state.
     */
    private val channelVM = ViewModelProvider(viewModelStoreOwner).get(ChannelManageVM::class.java)
    private val mathVM = ViewModelProvider(viewModelStoreOwner).get(BraveRenVM::class.java)
    private val refVM = ViewModelProvider(viewModelStoreOwner).get(RefChannelVM::class.java)
    private val triggerVM = ViewModelProvider(viewModelStoreOwner).get(TriggerVM::class.java)

    private val triggerLevelVM = ViewModelProvider(viewModelStoreOwner).get(TriggerLevelVM::class.java)

    private val rightMenuWrapper: RightMenuWrapperView =
        view.findViewById(R.id.right_menu_wrapper)

    private val recordVM = ViewModelProvider(viewModelStoreOwner).get(RecordVM::class.java)
    /**
     * The first read of this lazy value happens in setupMenus, when it is passed to
     * ChannelMenuController.
     */
    private val activityVM by lazy { ViewModelProvider(viewModelStoreOwner).get(MainActivityVM::class.java) }

    /**
     * Property initializers above run before this block, so the views and view models are ready
     * here. setupMenus must come first because it assigns channelMenuButton and channel2InfoView,
     * and setupRefChannel, called from it, appends to that list.
     */
    init {
        setupMenus()
        setupTriggerBar()
        setupSlipButtons()
        observeChannelStates()
    }

    /**
     * Deactivates the old tab, then fetches the tab for this type or creates it. It mounts the tab
     * with wrap-content width and full height, colours it and activates it. For example, the first
     * showing of CH2 after CH1 calls setActive(false) on CH1, builds the CH2 tab and gives it
     * channel2_color.
     */
    private fun showContent(type: ChannelContentType) {
        currentType = type
        // If the same type is shown again, this call and the setActive(true) below run on the same
        // tab, so the tab sees false and then true.
        currentContent?.setActive(false)

        val content = contentCache[type]
            ?: createContent(type).also { contentCache[type] = it }

        // 设置内容并应用统一布局参数
        channelMenuWrapperView.setContent(
            content.view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The four channels get a ColorDrawable from their colour resource, and every other type
        // gets common_view_bg.
        content.view.background = context.getDrawable(
            when (type) {
                ChannelContentType.CH1 -> R.color.channel1_color
                ChannelContentType.CH2 -> R.color.channel2_color
                ChannelContentType.CH3 -> R.color.channel3_color
                ChannelContentType.CH4 -> R.color.channel4_color
                else -> R.drawable.common_view_bg
            }
        )

        currentContent = content
        content.setActive(true)
    }

    /**
     * CH1..CH4 map to channels[0..3], so channelVM.channels must have at least four entries. S1
     * and S2 get the same page class bound to different bus view models.
     */
    private fun createContent(type: ChannelContentType): MainMenuTab = when (type) {
        ChannelContentType.Math -> MathMenuView(context, viewModelStoreOwner, mathVM)
        ChannelContentType.Ref -> ChannelMenu(context, viewModelStoreOwner)
        ChannelContentType.S1 -> BusTriggerPage(context, viewModelStoreOwner, triggerVM.bus1ViewModel)
        ChannelContentType.S2 -> BusTriggerPage(context, viewModelStoreOwner, triggerVM.bus2ViewModel)
        ChannelContentType.CH1 -> ChannelMenuView(context, channelVM.channels[0], recordVM)
        ChannelContentType.CH2 -> ChannelMenuView(context, channelVM.channels[1], recordVM)
        ChannelContentType.CH3 -> ChannelMenuView(context, channelVM.channels[2], recordVM)
        ChannelContentType.CH4 -> ChannelMenuView(context, channelVM.channels[3], recordVM)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupSlipButtons() {
        // Both arrows share the x23 by y26 bounds set below, because setCompoundDrawables draws a
        // drawable using the bounds it already has.
        val slipDownDrawable = context.resources.getDrawable(R.drawable.ch_slipdown)
        val intrinsicWidth = context.resources.getDimensionPixelSize(R.dimen.x23)
        val intrinsicHeight = context.resources.getDimensionPixelSize(R.dimen.y26)

        slipDownDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)

        val slipUpDrawable = context.resources.getDrawable(R.drawable.ch_slipup)
        slipUpDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)

        val topChSlipdownBtn = view.findViewById<Button>(R.id.top_ch_slipdown_btn)
        topChSlipdownBtn.setCompoundDrawables(null, slipDownDrawable, null, null)
        topChSlipdownBtn.setOnClickListener {
            // In demo mode the handle shows a toast and leaves the right drawer as it is.
            if (channelVM.isDemoMode()) {
                Toast.makeText(
                    context, R.string.splash_demo_not_this_function, Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            rightMenuWrapper.toggle()
        }
        // The context is cast to MainActivity for use as the lifecycle owner, so this manager
        // needs an activity of that class. Whenever recordVM.enabled turns true, the right drawer
        // closes at once.
        recordVM.enabled.observe(context as MainActivity) {
            if (it) {
                rightMenuWrapper.closeInstantly()
            }
        }
        // Keeps the handle's arrow in step with the drawer: up while open, down while closed.
        rightMenuWrapper.setOnSlidingDrawerListener(object : SlidingWrapperView.DrawerStateListener {
            override fun onDrawerOpened(view: SlidingWrapperView) {
                topChSlipdownBtn.setCompoundDrawables(null, slipUpDrawable, null, null)
            }

            override fun onDrawerClosed(view: SlidingWrapperView) {
                topChSlipdownBtn.setCompoundDrawables(null, slipDownDrawable, null, null)
            }
        })
    }

    private fun setupMenus() {
        channelView.visibility = View.VISIBLE

        // The controller is built for the wiring its constructor does on channelView; no reference
        // to it is kept here.
        ChannelMenuController(channelView, channelVM, recordVM, activityVM)

        // This panel's view is searched below for the math and decode buttons and for the
        // reference control, so it must contain those ids.
        channel2InfoView = TriggerMenuPanel(context, viewModelStoreOwner, channelVM)
        val channel2InfoViewView = channel2InfoView.view

        // 菜单按钮事件
        val viewArr = arrayOf(
            channelView.findViewById(R.id.channel_menu_ch1) as TextView,
            channelView.findViewById(R.id.channel_menu_ch2) as TextView,
            channelView.findViewById(R.id.channel_menu_ch3) as TextView,
            channelView.findViewById(R.id.channel_menu_ch4) as TextView,
            channel2InfoViewView.findViewById(R.id.channel_menu_math) as TextView,
            channel2InfoViewView.findViewById(R.id.decode_menu_s1) as TextView,
            channel2InfoViewView.findViewById(R.id.decode_menu_s2) as TextView
        )

        // At this point the list holds the seven buttons from viewArr; the reference switch is
        // added later.
        channelMenuButton = ArrayList(viewArr.toList())

        for (v in viewArr) {
            // Each button gets its own 500 ms runner on the main-thread scheduler, so the window
            // applies per button and is not shared between buttons.
            val runner = SampledRunner(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            v.setOnClickListener {
                runner.schedule {
                    // Posting to the view defers the selection to a later pass of that view's
                    // message queue instead of running it inside the runner callback.
                    v.post { onMenuItemSelected(v.id) }
                }
            }
        }

        // Places the button panel as the right drawer's content, the drawer that the slip-down
        // button toggles.
        rightMenuWrapper.setContent(
            channel2InfoView.view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val refBase =
            channel2InfoViewView.findViewById<ChannelBaseControlView>(R.id.channel_menu_ref_control)
        setupRefChannel(refBase)
    }

    private fun setupTriggerBar() {
        val triggerLevelContainer = view.findViewById<TriggerLevelView>(R.id.trigger_bar)
        // The view model is assigned before bind(), which runs next.
        triggerLevelContainer.triggerLevelVM = triggerLevelVM
        triggerLevelContainer.bind()
        // Visibility is first set from the current value, and the observer below keeps it in sync
        // afterwards.
        if (triggerLevelVM.enabled.get()) {
            triggerLevelContainer.visibility = View.VISIBLE
        } else {
            triggerLevelContainer.visibility = View.GONE
        }
        triggerLevelVM.enabled.observeBoolean {
            triggerLevelContainer.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    /**
     * Binds the reference control to refVM. Its expanded state, its labels and its three callbacks
     * all come from that view model.
     */
    private fun setupRefChannel(baseControl: ChannelBaseControlView) {
        // 定义更新引用通道状态的方法
        fun updateRefChannelState() {
            // The control expands only when refAvailable and anyChecked are both true; for
            // example, available with nothing checked collapses it.
            baseControl.run {
                if (refVM.refAvailable.get() && refVM.anyChecked.get()) {
                    expand()
                } else {
                    collapse()
                }
            }
        }

        // Appending here makes the reference switch the eighth entry of channelMenuButton.
        channelMenuButton.add(baseControl.channelSwitchTv)

        // 初始状态设置
        updateRefChannelState()

        // 观察状态变化
        refVM.refAvailable.observeBoolean {
            // Either flag changing re-runs the combined check, so the control follows the AND of
            // the two.
            updateRefChannelState()
        }
        refVM.anyChecked.observeBoolean {
            updateRefChannelState()
        }


        // The observers track later label changes, and the two lines after them copy in the
        // current labels directly.
        refVM.labelFirst.observeObject {
            baseControl.channelSwitchText = it
        }
        refVM.labelSecond.observeObject {
            baseControl.subInfoText = it
        }

        baseControl.channelSwitchText = refVM.labelFirst.get()
        baseControl.subInfoText = refVM.labelSecond.get()

        // A tap on the reference switch goes straight to selectContent(Ref) without the
        // SampledRunner used by the other buttons. Expanding saves the references and converging
        // clears them.
        baseControl.setOnChannelControlListener {
            setOnChannelSwitchCallback {
                selectContent(ChannelContentType.Ref)
            }
            setOnExpandClickCallback {

                refVM.saveReferences()

            }
            setOnConvergeCallback {
                refVM.clearReferences()
            }
        }
    }

    /**
     * For each channel, when its displayOn turns false while selectedType is that same channel,
     * the channel drawer closes at once. For example, with selectedType CH3, channels[2] going off
     * closes it, while channels[0] going off does nothing.
     */
    private fun observeChannelStates() {
        // 通道关闭时收起正在显示的该通道菜单
        channelVM.channels.forEachIndexed { index, channel ->
            channel.displayOn.observeBoolean {
                if (selectedType != null && !it) {
                    (context as? MainActivity)?.runOnUiThread {
                        when (selectedType) {
                            ChannelContentType.CH1 -> if (index == 0) channelMenuWrapperView.closeInstantly()
                            ChannelContentType.CH2 -> if (index == 1) channelMenuWrapperView.closeInstantly()
                            ChannelContentType.CH3 -> if (index == 2) channelMenuWrapperView.closeInstantly()
                            ChannelContentType.CH4 -> if (index == 3) channelMenuWrapperView.closeInstantly()
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Only these seven ids map to a type; any other id does nothing.
     */
    private fun onMenuItemSelected(id: Int) {
        when (id) {
            R.id.channel_menu_ch1 -> selectContent(ChannelContentType.CH1)
            R.id.channel_menu_ch2 -> selectContent(ChannelContentType.CH2)
            R.id.channel_menu_ch3 -> selectContent(ChannelContentType.CH3)
            R.id.channel_menu_ch4 -> selectContent(ChannelContentType.CH4)
            R.id.channel_menu_math -> selectContent(ChannelContentType.Math)
            R.id.decode_menu_s1 -> selectContent(ChannelContentType.S1)
            R.id.decode_menu_s2 -> selectContent(ChannelContentType.S2)
        }
    }

    /**
     * Records selectedType, then decides per type whether to change the feature's on switch, show
     * its tab and move the drawer.
     */
    fun selectContent(type: ChannelContentType) {
        this.selectedType = type
        when (type) {
            ChannelContentType.Math -> {
                // With math already on, the tab is shown and the drawer toggled; if the drawer
                // then reports open, the math switch is turned off.
                if (mathVM.switchOn.get()) {
                    // math已经打开
                    showContent(type)
                    // 切换抽屉菜单
                    channelMenuWrapperView.toggle()
                    // 关闭math通道
                    if (channelMenuWrapperView.isOpened()) mathVM.switchOn.set(false)
                } else {
                    // With math off, the tap only turns math on, closing the drawer first if it is
                    // open; the math tab is not shown on this path.
                    if (channelMenuWrapperView.isOpened()) {
                        // 抽屉打开的，那么就让它先关闭
                        channelMenuWrapperView.closeDrawer()
                        // 并启用数学通道
                        mathVM.switchOn.set(true)
                    } else {
                        // 抽屉没打开，打开数学通道
                        mathVM.switchOn.set(true)
                    }
                }
            }

            // With the reference already available and the drawer open, availability is turned
            // off, then the Ref tab is shown. The drawer toggles only if it was closed or Ref was
            // already showing. For example, drawer open on CH1: availability goes off and Ref
            // replaces CH1 without a toggle.
            ChannelContentType.Ref -> {
                if (refVM.refAvailable.get()) {
                    // ref已经打开
                    if (channelMenuWrapperView.isOpened()) {
                        // 关闭引用通道
                        refVM.refAvailable.set(false)
                    }
                    val oldViewType = currentType
                    showContent(type)
                    // 打开
                    if (!channelMenuWrapperView.isOpened() || oldViewType == ChannelContentType.Ref) {
                        // 切换抽屉菜单
                        channelMenuWrapperView.toggle()
                    }
                } else {
                    // ref没有打开
                    refVM.refAvailable.set(true)
                    // 且通道没有勾选开启，
                    if (!refVM.anyChecked.get()) {
                        // 那么打开抽屉
                        val oldViewType = currentType
                        // When the reference was off, it is turned on, but the drawer opens only
                        // if no reference is checked yet.
                        showContent(type)
                        // 打开
                        if (!channelMenuWrapperView.isOpened() || oldViewType == ChannelContentType.Ref) {
                            // 切换抽屉菜单
                            channelMenuWrapperView.toggle()
                        }
                    }
                }
            }

            // With bus 1 enabled, a closed drawer opens on S1, and an open drawer showing S2
            // switches to S1. In any other open state the drawer closes and bus 1 is disabled.
            // With bus 1 disabled, the tap enables it and closes the drawer if it is open.
            ChannelContentType.S1 -> {
                if (triggerVM.bus1ViewModel.switchEnabled.get()) {
                    // 总线1勾选了
                    val oldViewType = currentType
                    if (!channelMenuWrapperView.isOpened()) {
                        // 抽屉没有打开
                        showContent(type)
                        // 展开抽屉
                        channelMenuWrapperView.openDrawer()
                    } else if (oldViewType == ChannelContentType.S2) {
                        //显示总线1
                        showContent(type)
                    } else {
                        // 关闭抽屉
                        channelMenuWrapperView.closeDrawer()
                        //不勾选总线1
                        triggerVM.bus1ViewModel.switchEnabled.set(false)
                    }
                } else {
                    // 总线1没有勾选
                    if (channelMenuWrapperView.isOpened()) {
                        // 抽屉打开的，关闭抽屉
                        channelMenuWrapperView.closeDrawer()
                        // 并勾选总线1
                        triggerVM.bus1ViewModel.switchEnabled.set(true)
                    } else {
                        // 抽屉没打开，勾选总线1
                        triggerVM.bus1ViewModel.switchEnabled.set(true)
                    }
                }
            }

            // Mirrors S1 with the roles of the two buses swapped.
            ChannelContentType.S2 -> {
                if (triggerVM.bus2ViewModel.switchEnabled.get()) {
                    // 总线2勾选了
                    val oldViewType = currentType
                    if (!channelMenuWrapperView.isOpened()) {
                        // 抽屉没有打开
                        showContent(type)
                        // 展开抽屉
                        channelMenuWrapperView.openDrawer()
                    } else if (oldViewType == ChannelContentType.S1) {
                        //显示总线2
                        showContent(type)
                    } else {
                        // 关闭抽屉
                        channelMenuWrapperView.closeDrawer()
                        //不勾选总线2
                        triggerVM.bus2ViewModel.switchEnabled.set(false)
                    }
                } else {
                    // 总线2没有勾选
                    if (channelMenuWrapperView.isOpened()) {
                        // 抽屉打开的，关闭抽屉
                        channelMenuWrapperView.closeDrawer()
                        // 并勾选总线2
                        triggerVM.bus2ViewModel.switchEnabled.set(true)
                    } else {
                        // 抽屉没打开，勾选总线2
                        triggerVM.bus2ViewModel.switchEnabled.set(true)
                    }
                }
            }

            else -> {
                //channel
                val channelVM = channelVM.channels[type.ordinal]
                // Here only CH1..CH4 remain, and type.ordinal picks channels[0..3]. For example, a
                // tap on CH2 while it is off turns it on and closes the drawer; a second tap shows
                // CH2 and opens the drawer.
                if (channelVM.displayOn.get()) {
                    // 通道打开
                    if (channelMenuWrapperView.isOpened()) {
                        // A tap on the channel already showing in an open drawer turns that
                        // channel off and closes the drawer; a tap on a different channel only
                        // swaps the content.
                        if (type == currentType) {
                            // 关闭通道并收起抽屉
                            channelVM.displayOn.set(false)
                            channelMenuWrapperView.closeInstantly()
                        } else {
                            showContent(type)
                        }
                    } else {
                        // 不在打开抽屉的情况下，点击通道
                        showContent(type)
                        // The drawer opens without animation here, matching the instant closes
                        // used on the other channel paths.
                        channelMenuWrapperView.openInstantly()
                    }
                } else {
                    // 通道关闭
                    channelVM.displayOn.set(true)
                    // 确保抽屉关闭
                    channelMenuWrapperView.closeInstantly()
                }
            }
        }
    }
}
