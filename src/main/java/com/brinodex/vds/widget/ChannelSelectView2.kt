/*
 * Shows the channel radio buttons in a floating panel that can be dragged around the screen, and
 * draws the checked channel in its own colour. Checking a button runs the group listener, which
 * restyles the old and new buttons through updateHighlight and applyButtonStyle, notifies the
 * listener and stores checkedType. dispatchTouchEvent records where a press starts and moves the
 * panel through moveTo on every move, clamped to the screen. Once the finger has travelled more
 * than 50 px, onInterceptTouchEvent takes the gesture away from the buttons.
 */
package com.brinodex.vds.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.RadioGroup
import app.ui.ScreenHelper
import com.brinodex.vds.launch.R
import com.brinodex.base.ChannelType
import com.brinodex.widget.AbstractChannelSelectView
import kotlin.math.abs

class ChannelSelectView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AbstractChannelSelectView(context, attrs, defStyle) {
    private val radioGroup: RadioGroup
    private var checkedListener: OnChannelSelectedListener? = null
    /**
     * Channel whose button currently has the highlight style, so updateHighlight restores only
     * that one; it is null until the first check.
     */
    private var highlightedType: ChannelType? = null

    // 记录触控起点
    private var downX = 0
    private var downY = 0
    /**
     * Panel position at ACTION_DOWN; on each move, the finger's offset from downX/downY is added
     * to it.
     */
    private var startX = 0
    private var startY = 0
    /**
     * Set once a gesture moves past 50 px; while it is true, onInterceptTouchEvent takes the
     * events from the buttons.
     */
    private var dragging = false

    // 定义通道颜色
    private val channelColors = mapOf(
        ChannelType.CH1 to Color.YELLOW,
        ChannelType.CH2 to Color.CYAN,
        ChannelType.CH3 to Color.MAGENTA,
        ChannelType.CH4 to -0xb90800,
        ChannelType.Math to Color.RED,
        ChannelType.Ref1 to -0x969647,
        ChannelType.Ref2 to -0x969647,
        ChannelType.Ref3 to -0x969647,
        ChannelType.Ref4 to -0x969647
    )
    private val unselectedColor by lazy { context.resources.getColor(R.color.center_bg_color) }

    private var posX = 0f
    private var posY = 0f
    override val channelRadioMap = mutableMapOf<ChannelType, RadioButton>()

    // 屏幕宽高，用于限制拖动范围
    private var screenWidth = 0
    private var screenHeight = 0

    init {
        // The start position comes from dimension resources and is applied with setX/setY; the
        // screen size used for clamping is read once here.
        posX = context.resources.getDimension(R.dimen.x400)
        posY = context.resources.getDimension(R.dimen.y750)
        val view = LayoutInflater.from(context).inflate(R.layout.channel_select_view2, this)

        setX(posX)
        setY(posY)
        val screenRect = ScreenHelper.getScreenRect(context)
        screenWidth = screenRect.width()
        screenHeight = screenRect.height()

        radioGroup = view.findViewById(R.id.channel_rg)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val first = channelRadioMap.filter { it.value.id == checkedId }
                .map { it.key }
                .first()

            updateHighlight(first)
            checkedListener?.onChannelSelected(first)
            checkedType = first
        }

        channelRadioMap[ChannelType.CH1] = radioGroup.findViewById(R.id.channel1_rb)
        channelRadioMap[ChannelType.CH2] = radioGroup.findViewById(R.id.channel2_rb)
        channelRadioMap[ChannelType.CH3] = radioGroup.findViewById(R.id.channel3_rb)
        channelRadioMap[ChannelType.CH4] = radioGroup.findViewById(R.id.channel4_rb)
        channelRadioMap[ChannelType.Math] = radioGroup.findViewById(R.id.math_rb)
        channelRadioMap[ChannelType.Ref1] = radioGroup.findViewById(R.id.ref1_rb)
        channelRadioMap[ChannelType.Ref2] = radioGroup.findViewById(R.id.ref2_rb)
        channelRadioMap[ChannelType.Ref3] = radioGroup.findViewById(R.id.ref3_rb)
        channelRadioMap[ChannelType.Ref4] = radioGroup.findViewById(R.id.ref4_rb)
        // 初始化所有按钮为未选状态
        channelRadioMap.forEach { (type, button) ->
            applyButtonStyle(button, type, highlighted = false)
        }
        // Checking the button through updateCheckedButton fires the group listener, which applies
        // the first highlight.
        updateCheckedButton()
    }

    /**
     * 限制坐标在屏幕内
     */
    private fun clampX(x: Int): Int {
        var nx = x
        if (nx < 0) nx = 0
        else if (nx + width > screenWidth) nx = screenWidth - width - 1
        return nx
    }

    private fun clampY(y: Int): Int {
        var ny = y
        if (ny < 0) ny = 0
        else if (ny + height > screenHeight - 50) ny = screenHeight - height - 51
        return ny
    }

    /**
     * 更新高亮按钮
     */
    private fun updateHighlight(newType: ChannelType) {
        // 取消原高亮
        highlightedType?.let { old ->
            channelRadioMap[old]?.let { btn ->
                applyButtonStyle(btn, old, highlighted = false)
            }
        }
        // 设置新高亮
        channelRadioMap[newType]?.let { btn ->
            applyButtonStyle(btn, newType, highlighted = true)
        }
        highlightedType = newType
    }

    private fun getUnSelectedColor() = unselectedColor

    private fun moveTo(x: Int, y: Int) {

        posX = clampX(x).toFloat()
        posY = clampY(y).toFloat()
        setX(posX)
        setY(posY)
    }

    private fun applyButtonStyle(bn: RadioButton, type: ChannelType, highlighted: Boolean) {
        // A highlighted button takes the channel colour as its background and the unselected
        // colour as its text, and an unhighlighted one swaps the two; a type missing from
        // channelColors gets the unselected colour for both.
        val bg = if (highlighted) channelColors[type] ?: getUnSelectedColor() else getUnSelectedColor()
        val tc = if (highlighted) getUnSelectedColor() else channelColors[type] ?: getUnSelectedColor()
        // The button background must be a GradientDrawable, or this cast throws. The buttons share
        // one drawable state, so it is mutated before recolouring one of them.
        val backgroundShape = bn.background.mutate() as GradientDrawable
        backgroundShape.setColor(bg)
        bn.background = backgroundShape
        bn.setTextColor(tc)
    }

    fun setOnCheckedChangeListener(listener: OnChannelSelectedListener?) {
        checkedListener = listener
    }


    override fun updateCheckedButton() {
        // With no displayed types, nothing is checked and checkedType keeps its value.
        if (displayChannelTypes.isEmpty()) {
            return
        }
        // A checked type that is no longer displayed is replaced by the first displayed one.
        if (!displayChannelTypes.contains(checkedType)) {
            checkedType = displayChannelTypes.first()
        }
        // Setting isChecked fires the group listener only when the checked id changes, and that
        // listener updates the highlight and notifies the listener.
        channelRadioMap[checkedType]?.let { it.isChecked = true }
    }

    // 重写触摸逻辑，实现拖拽与点击分离
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return super.dispatchTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
                startX = posX.toInt()
                startY = posY.toInt()
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val updateOffsetX = ev.rawX.toInt() - downX
                val updateOffsetY = ev.rawY.toInt() - downY
                // The panel follows the finger from the first move, before the 50 px threshold is
                // reached.
                moveTo(startX + updateOffsetX, startY + updateOffsetY)

                // Past 50 px in either axis, the gesture counts as a drag rather than a tap on a
                // button.
                if (abs(updateOffsetX) > 50 || abs(updateOffsetY) > 50) {
                    dragging = true
                }
            }
            MotionEvent.ACTION_UP -> dragging = false
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
            }
        }
        // The fields above are updated before super dispatches, so onInterceptTouchEvent sees the
        // new dragging value for this same event.
        return super.dispatchTouchEvent(ev)
    }

    // 拦截事件，拖拽时不再分发给子 View
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true makes the framework cancel the touch on the child button, so a drag does
        // not also check a channel.
        return if (dragging) true else super.onInterceptTouchEvent(ev)
    }

}
