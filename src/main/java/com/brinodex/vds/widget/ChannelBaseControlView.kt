/*
 * Compound channel control that inflates its layout, applies styled attributes and forwards taps
 * on the switch label and on the expand and converge buttons to a single OnChannelControlListener.
 * The expanded flag changes only through expand() and collapse(). It decides through
 * updateVisibility whether the scale row, probe and sub-info are shown, and the probeDisplay
 * setter also reads it. The expand and converge buttons share one touchState. The first of them
 * pressed owns the highlighted scale-row background until its own up or cancel. A listener can be
 * a full implementation or be built with the ChannelControlCallbacks block.
 */
package com.brinodex.vds.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.R.styleable

class ChannelBaseControlView : FrameLayout {
    val channelSwitchTv: TextView

    private val indicatorLight: TextView //.channel_indicator_light
    private val subInfo: TextView //.channel_subsidiary_info
    private val probe: TextView //.channel_probe
    private val expand: ImageView //.channel_expand
    private val converge: ImageView //.channel_converge
    private val scaleRoot: LinearLayout

    /**
     * 是否正在展开
     */
    private var expanded = false

    /**
     * Shared by both buttons' touch handlers: NONE when free, UP while the expand button holds the
     * press, DOWN while the converge button holds it. The sign of the value picks the background
     * in updateScaleRootBackground.
     */
    private var touchState = TOUCH_STATE_NONE

    /**
     * The stored value is whatever was last applied as the indicator's background colour. The
     * getter returns this field and does not read it back from the view.
     */
    var indicatorLightColor: Int = 0
        set(value) {
            field = value
            indicatorLight.setBackgroundColor(value)
        }

    var channelSwitchText: CharSequence?
        get() = channelSwitchTv.text
        set(value) {
            channelSwitchTv.text = value
        }

    var indicatorLightDisplay: Boolean = false
        set(value) {
            field = value
            indicatorLight.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * The probe is shown only when this flag and expanded are both true. For example, setting it
     * true while collapsed keeps the probe GONE until expand() calls updateVisibility.
     */
    var probeDisplay: Boolean = false
        set(value) {
            field = value
            probe.visibility = if (value && expanded) View.VISIBLE else View.GONE
        }

    var convergeBackground: Drawable?
        get() = converge.background
        set(value) {
            converge.background = value
        }

    var expandBackground: Drawable?
        get() = expand.background
        set(value) {
            expand.background = value
        }

    var probeText: CharSequence?
        get() = probe.text
        set(value) {
            probe.text = value
        }

    var subInfoText: CharSequence?
        get() = subInfo.text
        set(value) {
            subInfo.text = value
        }

    private var listener: OnChannelControlListener? = null

    @SuppressLint("ClickableViewAccessibility")
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.element_channel_base_control, this).run {
            channelSwitchTv = findViewById(R.id.channel_switch)
            indicatorLight = findViewById(R.id.channel_indicator_light)
            subInfo = findViewById(R.id.channel_subsidiary_info)
            probe = findViewById(R.id.channel_probe)
            expand = findViewById(R.id.channel_expand)
            converge = findViewById(R.id.channel_converge)
            scaleRoot = findViewById(R.id.channel_scale_root)
        }
        // Attributes are read by index into the ChannelBaseControlView styleable array, so these
        // indices must match the order of that array. The values are copied into locals before
        // recycle() because the typed array cannot be read after it is recycled.
        context.obtainStyledAttributes(attrs, styleable.ChannelBaseControlView).run {
            val ex = getDrawable(1)
            val con = getDrawable(0)
            val cl = getColor(3, 0x00000000)
            val il = getBoolean(2, false)
            val pd = getBoolean(4, false)
            recycle()
            expand.setImageDrawable(ex)
            converge.setImageDrawable(con)
            // Assigning through the properties runs their setters, so the colour and visibilities
            // are pushed to the views here, not just stored.
            indicatorLightColor = cl
            indicatorLightDisplay = il
            probeDisplay = pd
        }

        channelSwitchTv.setOnClickListener(::onChannelSwitchClick)

        // The touch listener sees each event before the click handling. It returns false for the
        // actions it tracks, so the click listener below still fires.
        expand.setOnTouchListener{v,e-> onExpandTouch(v,e)  }
        expand.setOnClickListener{v, ->  onExpandClick(v)}

        converge.setOnTouchListener{v,e->  onConvergeTouch(v,e) }
        converge.setOnClickListener{v, ->  onConvergeClick(v)}
    }

    private fun onChannelSwitchClick(v: View) {
        listener?.onChannelSwitchClick()
    }

    /**
     * Claims touchState for the expand button on ACTION_DOWN and releases it only on its own up or
     * cancel. If the converge button already holds the state, the down is consumed by returning
     * true, so this button does not register a press or a click.
     */
    private fun onExpandTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchState != TOUCH_STATE_NONE) return true
            touchState = TOUCH_STATE_UP
            updateScaleRootBackground(TOUCH_STATE_UP)
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchState == TOUCH_STATE_UP) {
            touchState = TOUCH_STATE_NONE
            updateScaleRootBackground(TOUCH_STATE_NONE)
        }
        return false
    }

    private fun onExpandClick(v: View) {
        listener?.onExpandClick()
    }

    /**
     * Mirrors onExpandTouch with TOUCH_STATE_DOWN. For example, pressing converge while expand is
     * held returns true and leaves touchState at UP.
     */
    private fun onConvergeTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            if (touchState != TOUCH_STATE_NONE) return true
            touchState = TOUCH_STATE_DOWN
            updateScaleRootBackground(TOUCH_STATE_DOWN)
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchState == TOUCH_STATE_DOWN) {
            touchState = TOUCH_STATE_NONE
            updateScaleRootBackground(TOUCH_STATE_NONE)
        }
        return false
    }

    private fun onConvergeClick(v: View) {
        listener?.onConverge()
    }

    /**
     * Collapsing hides all three views regardless of probeDisplay. Expanding shows the scale row
     * and sub-info, and shows the probe only when probeDisplay is true.
     */
    private fun updateVisibility() {
        if (expanded) {
            scaleRoot.visibility = View.VISIBLE
            probe.visibility = if (probeDisplay) View.VISIBLE else View.GONE
            subInfo.visibility = View.VISIBLE
        } else {
            scaleRoot.visibility = View.GONE
            probe.visibility = View.GONE
            subInfo.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    private fun updateScaleRootBackground(state: Int) {
        // NONE (0) gives the resting background. UP (1) is positive and picks the click-up
        // drawable. DOWN (-1) falls through to the else branch.
        scaleRoot.background = when {
            state == TOUCH_STATE_NONE -> context.resources.getDrawable(R.drawable.btn_right)
            state > 0 -> context.resources.getDrawable(R.drawable.btn_right_click_up)
            else -> context.resources.getDrawable(R.drawable.btn_right_click_down)
        }
    }

    /**
     * The current state is not checked, so calling this twice notifies onCollapse twice.
     * Visibility is updated before the listener is told.
     */
    fun collapse() {
        expanded = false
        updateVisibility()
        listener?.onCollapse()
    }

    /**
     * Like collapse(), it updates visibility first and then notifies the listener on every call.
     */
    fun expand() {
        expanded = true
        updateVisibility()
        listener?.onExpand()
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnChannelControlListener(listener: OnChannelControlListener) {
        this.listener = listener
    }

    /**
     * Builds a ChannelControlCallbacks, lets the block configure it and installs it through the
     * other overload, so it also replaces the previous listener.
     */
    fun setOnChannelControlListener(listener: ChannelControlCallbacks.() -> Unit) {
        val callbacks = ChannelControlCallbacks()
        listener(callbacks)
        setOnChannelControlListener(callbacks)
    }

    companion object {
        private const val TOUCH_STATE_NONE = 0
        private const val TOUCH_STATE_UP = 1
        private const val TOUCH_STATE_DOWN = -1
    }

    /**
     * onExpand and onCollapse report calls to expand() and collapse(). The other three report
     * clicks on the converge button, the expand button and the switch label.
     */
    interface OnChannelControlListener {
        fun onExpand()
        fun onCollapse()
        fun onConverge()
        fun onExpandClick()
        fun onChannelSwitchClick()
    }

    /**
     * Each callback defaults to an empty lambda, so any event with no callback set does nothing.
     */
    class ChannelControlCallbacks : OnChannelControlListener {
        private var channelSwitchCallback: () -> Unit = {}
        private var expandClickCallback: () -> Unit = {}
        private var convergeCallback: () -> Unit = {}
        private var expandCallback: () -> Unit = {}
        private var collapseCallback: () -> Unit = {}

        override fun onExpand() {
            expandCallback()
        }

        override fun onCollapse() {
            collapseCallback()
        }

        override fun onConverge() {
            convergeCallback()
        }

        override fun onExpandClick() {
            expandClickCallback()
        }

        override fun onChannelSwitchClick() {
            channelSwitchCallback()
        }


        fun setOnConvergeCallback(callback: () -> Unit) {
            convergeCallback = callback
        }

        fun setOnExpandClickCallback(callback: () -> Unit) {
            expandClickCallback = callback
        }

        fun setOnChannelSwitchCallback(callback: () -> Unit) {
            channelSwitchCallback = callback
        }
    }
}
