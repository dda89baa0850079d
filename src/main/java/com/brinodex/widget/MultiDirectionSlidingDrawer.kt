/*
 * Lays out the handle and content at their open positions, then shifts both with a translation, so
 * sliding never redoes the layout. A fraction from 0 to 1 drives that translation: at 0 the
 * content sits a full content width or height off its edge and is invisible, and at 1 it is in
 * place. open and close jump straight to an end. The animate variants run a ValueAnimator from the
 * current fraction, and opened changes only when the animation ends.
 */
package com.brinodex.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.brinodex.vds.apputil.R
import kotlin.math.max

/**
 * A drawer whose content (attribute content) slides in from one edge and out again, in the
 * direction given by the direction attribute; the handle (attribute handle) rides on the content's
 * inner edge. Closed, the content is moved out of the drawer's bounds and hidden.
 */
class MultiDirectionSlidingDrawer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {
    private val handleId: Int
    private val contentId: Int
    /**
     * One of the direction constants; BOTTOM_TO_TOP when the attribute is absent.
     */
    private val direction: Int
    private lateinit var handle: View
    private lateinit var content: View

    private var opened = false
    /** 0 closed, 1 open. */
    private var fraction = 0f
    /**
     * The running slide animation, cancelled whenever a new slide starts.
     */
    private var animator: ValueAnimator? = null

    private val vertical get() = direction == BOTTOM_TO_TOP || direction == TOP_TO_BOTTOM
    /** rightToLeft and bottomToTop keep the content at the far edge. */
    private val fromEnd get() = direction == RIGHT_TO_LEFT || direction == BOTTOM_TO_TOP

    init {
        // The TypedArray is recycled once the three values are read.
        context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0).apply {
            handleId = getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0)
            contentId = getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0)
            direction = getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP)
            recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        handle = findViewById(handleId)
        content = findViewById(contentId)
        // Applies the starting fraction before the first layout. Content size is still 0 here, so
        // only the hidden visibility takes effect until onLayout.
        applyFraction(fraction)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(handle, widthMeasureSpec, heightMeasureSpec)
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        // Vertical drawers stack handle and content, so heights add and the width is the wider
        // child. Horizontal drawers add widths instead.
        val w = if (vertical) max(handle.measuredWidth, content.measuredWidth) else handle.measuredWidth + content.measuredWidth
        val h = if (vertical) handle.measuredHeight + content.measuredHeight else max(handle.measuredHeight, content.measuredHeight)
        // resolveSize fits the summed size to the parent's measure spec.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cw = content.measuredWidth
        val ch = content.measuredHeight
        val hw = handle.measuredWidth
        val hh = handle.measuredHeight
        // Open positions; applyFraction shifts both views towards the content's edge.
        when (direction) {
            // Top: the content starts at the top edge, with the handle just below it.
            TOP_TO_BOTTOM -> { content.layout(0, 0, cw, ch); handle.layout(0, ch, hw, ch + hh) }
            // b - t is this view's height; the content sits at the bottom, with the handle above
            // it.
            BOTTOM_TO_TOP -> { content.layout(0, b - t - ch, cw, b - t); handle.layout(0, b - t - ch - hh, hw, b - t - ch) }
            // Left: the content starts at the left edge, with the handle to its right.
            LEFT_TO_RIGHT -> { content.layout(0, 0, cw, ch); handle.layout(cw, 0, cw + hw, hh) }
            else -> { content.layout(r - l - cw, 0, r - l, ch); handle.layout(r - l - cw - hw, 0, r - l - cw, hh) }
        }
        // Re-applies the translation, because the content size may have changed with this layout.
        applyFraction(fraction)
    }

    private fun applyFraction(f: Float) {
        fraction = f
        // For example, 400-pixel-tall content sliding from the bottom at fraction 0.25 shifts both
        // views 300 pixels down. From the top or left, the sign is negative.
        val shift = (1 - f) * (if (vertical) content.height else content.width) * (if (fromEnd) 1 else -1)
        for (v in arrayOf(handle, content)) {
            if (vertical) v.translationY = shift else v.translationX = shift
        }
        // Hidden only at exactly 0, so any partial slide shows the content.
        content.visibility = if (f > 0f) VISIBLE else INVISIBLE
    }

    private fun slideTo(open: Boolean, animate: Boolean) {
        // Cancelling first stops an older animation from writing its fraction after this call.
        animator?.cancel()
        val target = if (open) 1f else 0f
        if (!animate) {
            opened = open
            // Without animation, opened and the fraction change at once.
            return applyFraction(target)
        }
        // Starts from the current fraction, so reversing mid-slide continues from where the views
        // are.
        animator = ValueAnimator.ofFloat(fraction, target).apply {
            duration = ANIMATION_DURATION
            addUpdateListener { applyFraction(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    opened = open
                }
            })
            start()
        }
    }

    fun open() = slideTo(true, false)

    fun close() = slideTo(false, false)

    fun animateOpen() = slideTo(true, true)

    fun animateClose() = slideTo(false, true)

    /**
     * The state the drawer has reached; while it moves, the state it is leaving.
     */
    fun isOpened(): Boolean = opened

    private companion object {
        /**
         * Compared against the int read from the direction attribute.
         */
        const val RIGHT_TO_LEFT = 0
        const val BOTTOM_TO_TOP = 1
        const val TOP_TO_BOTTOM = 3
        const val LEFT_TO_RIGHT = 2
        /**
         * Length of animateOpen and animateClose in milliseconds.
         */
        const val ANIMATION_DURATION = 300L
    }
}
