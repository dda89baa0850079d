/*
 * Draws a horizontal time ruler: a tick bitmap shifted by a pixel offset, value labels at both
 * edges and a red marker at the centre, whose value is curValue in the current unit. Dragging or
 * flinging turns horizontal pixels into value changes through startValue, tickSpacing and
 * itemValue, while wrapOffset scrolls the bitmap; Scroller drives flings through computeScroll. On
 * every draw changeUnit reformats the value through TimeScaleConverter and may switch unit and
 * step, rebasing the drag anchor. checkBounds and notifyListener keep "ns" values at or above
 * minValue and "s" values within maxValue converted to seconds, and the listener is told after
 * moves, fling steps and settling.
 */
package com.brinodex.vds.widget.scaleruler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller

import com.brinodex.vds.launch.R
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.InstrContextLog.Trg
import com.brinodex.util.NumberUtils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import app.scale.TimeScaleConverter

open class TopViewScaleSmall @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Value under the centre marker, expressed in unit.
     */
    private var curValue = 0.0
    /**
     * Value covered by one tick spacing; updateValue converts pixels to value with it.
     */
    private var itemValue = 0.0
    /**
     * Anchor value for the current drag, fling or unit switch; curValue is rebuilt from it plus
     * the total pixel displacement, so rounding does not build up per move event.
     */
    var startValue = 0.0
    private var unit: String = ""
    /**
     * Last horizontal pixel movement; its sign tells checkBounds the direction (positive, moving
     * right, lowers the value).
     */
    private var delta = 0f
    private var tickSpacing = 0

    /**
     * Horizontal pixel shift of the tick bitmap, kept between -5 and +5 tick spacings by
     * wrapOffset.
     */
    private var offset = 0f

    // 绘制
    private lateinit var format: DecimalFormat
    /**
     * Fixed size, 40 tick spacings wide, used by onMeasure and drawing; shadows View's width.
     */
    private var width = 0
    private val paint: Paint
    private var bgColor = 0
    private var borderColor = 0
    private var textColor = 0
    private var markerColor = 0
    private var markerSize = 0
    private var textMargin = 0
    private var height = 0

    // 滚动
    private var lastX = 0f
    /**
     * Touch x that pairs with startValue as the drag anchor.
     */
    private var pressX = 0f
    private lateinit var scroller: Scroller
    private var maxFlingVelocity = 0
    private var velocityTracker: VelocityTracker? = null
    private var pointerId = 0
    /**
     * When true, the next computeScroll runs settle.
     */
    private var last = false

    private var scaleBitmap: Bitmap  = BitmapFactory.decodeResource(resources, R.drawable.small_scale)

    interface OnRulerChangedListener {
        fun onValueChanged(value: Double, unit: String, itemValue: Double)
    }

    // 监听
    var onRulerChangedListener: OnRulerChangedListener? = null
        set(onRulerChangedListener) {
            field = onRulerChangedListener
        }

    /**
     * The ruler's step is the formatted time's step divided by this.
     */
    protected open val itemDivisor = 100.0

    /**
     * Treated as nanoseconds: "ns" values are clamped to it directly and it is divided by
     * 1_000_000_000 for the "s" bound, so the default 10_000_000_000 gives 10 s.
     */
    private var maxValue: Long = 0
    /**
     * Lower bound, checked only while the unit is "ns".
     */
    private var minValue:Long=0


    /**
     * 更新ui
     */
    fun setValue(dValue: Double, paramString: String, dItemValue: Double) {
        // Replaces value, unit and step and snaps the bitmap offset to match; the listener is not
        // notified.
        curValue = dValue
        unit = paramString
        itemValue = dItemValue
        delta = 0f
        offset = getLastOffsetFromCurValue().toFloat()
        invalidate()
    }

    /**
     * 更改单位
     */
    private fun changeUnit() {
        // Round-trips the value through TimeScaleConverter; value, unit and step are replaced only
        // when the resulting step divided by itemDivisor differs from the current one.
        val valueTime = TimeScaleConverter.parseTime(curValue.toString() + unit)
        val formattedTime = TimeScaleConverter.formatTime(valueTime)
        Trg.logd("changeUnit curValue:" + formattedTime.value+";itemValue:"+formattedTime.itemValue+";itemUnit:"+formattedTime.itemUnit)

        if (itemValue != formattedTime.itemValue / itemDivisor) {
            curValue = formattedTime.value
            unit = formattedTime.itemUnit
            itemValue = (formattedTime.itemValue / itemDivisor).toDouble()
            // Rebasing startValue and pressX makes later drag deltas start from the switch point,
            // so pixels already moved are not applied again in the new unit.
            startValue=curValue
            pressX = lastX
            Trg.logd("TopViewScaleSmall:"+startValue)
        }
    }

    /**
     * 界限处理
     */
    private fun checkBounds(): Boolean = when {
        // Below minValue while moving right, which lowers it further: pin to minValue and return
        // false so the caller skips the move.
        unit == "ns" && curValue < minValue && delta > 0f -> {
            curValue = minValue.toDouble()
            delta = 0f
            offset = getLastOffsetFromCurValue().toFloat()
            Trg.logd("TopViewScaleSmall:"+curValue)
            invalidate()
            notifyListener()
            false
        }

        // Above the ceiling in seconds while moving left, which raises the value: pin to it and
        // return false. Long division truncates, so 2_500_000_000 gives 2 s.
        unit == "s" && curValue > (maxValue/1_000_000_000L) && delta < 0f -> {
            curValue = (maxValue/1_000_000_000L).toDouble()
            delta = 0f
            offset = getLastOffsetFromCurValue().toFloat()
            Trg.logd("TopViewScaleSmall:"+curValue)
            invalidate()
            notifyListener()
            false
        }
        else -> true
    }

    private fun drawBorder(canvas: Canvas) {
        // The style goes back to FILL afterwards because the marker and text share this paint.
        paint.color = bgColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = borderColor
        paint.style = Paint.Style.STROKE

        canvas.drawRect(1f, 1f, (width - 1).toFloat(), (height.toFloat() - 1), paint)
        paint.style = Paint.Style.FILL
    }

    private fun drawMarker(canvas: Canvas) {
        paint.color = markerColor
        // Downward-pointing shape centred horizontally: a band 2*markerSize wide and markerSize
        // tall with a point reaching 2*markerSize; with markerSize 5 in the 320 px view it spans x
        // 155 to 165 and y 0 to 10.
        val path = Path().apply {
            moveTo((width / 2 + markerSize).toFloat(), 0f)
            lineTo((width / 2 + markerSize).toFloat(), markerSize.toFloat())
            lineTo((width / 2).toFloat(), (markerSize * 2).toFloat())
            lineTo((width / 2 - markerSize).toFloat(), markerSize.toFloat())
            lineTo((width / 2 - markerSize).toFloat(), 0f)
            close()
        }
        canvas.drawPath(path, paint)
    }


    private fun settle() {
        // When within bounds, clears delta, snaps offset to the position implied by curValue and
        // notifies; if checkBounds clamped, it has already done the same.
        if (checkBounds()) {
            delta = 0f
            offset = getLastOffsetFromCurValue().toFloat()
            invalidate()
            notifyListener()
        }
    }


    private fun drawRuler(canvas: Canvas) {
        // Runs first so the labels use the possibly switched unit and step.
        changeUnit()
        // 取一位小数
        val str1Value = BigDecimal(curValue - 20*itemValue).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
        val str2Value=  BigDecimal(curValue + 20*itemValue).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
        var str1:String
        var str2:String
        // "ns" labels are whole numbers with a negative left edge shown as 0; "s" labels cap the
        // right edge at maxValue in seconds.
        if (unit =="ns") {
            str1 = str1Value.toInt().toString() + unit
            str2 = str2Value.toInt().toString() + unit
            if (str1Value.toInt() < 0) str1 = "0" + unit
        }else if(unit =="s"){
            str1 = str1Value.toString() + unit
            val ceil: Int = (maxValue / 1000000000L).toInt()

            if (str2Value<ceil) {
                str2 = str2Value.toString() + unit
            } else {
                str2 = ceil.toString() + "s"
            }
        }else {
            str1 = str1Value.toString() + unit
            str2 = str2Value.toString() + unit
        }

        Trg.logd("drawRuler curValue:"+curValue+";itemValue:"+itemValue+";str1Value:"+str1Value+";str2Value:"+str2Value)
        // The bitmap starts one view width left of the view, moved right by offset.
        canvas.drawBitmap(scaleBitmap, -getWidth().toFloat() + offset, 0f, paint)

        paint.color = textColor
        canvas.drawText(str1, (0 + textMargin).toFloat(), (getHeight() - textMargin).toFloat(), paint)
        canvas.drawText(
            str2,
            (0 + getWidth() - textMargin - measureText(str2)).toFloat(),
            (getHeight() - textMargin).toFloat(),
            paint
        )
    }



    /**
     * 在上一个结点的基础上求差值
     */
    private fun updateValue(delta: Float): Double {
        // Dragging right lowers the value: startValue 5.5, delta 16 px, tickSpacing 8 and step
        // 0.01 give 5.5 - 2 × 0.01 = 5.48.
        curValue = startValue - delta / tickSpacing * itemValue

        curValue = format.format(curValue).toDouble()
        return curValue
    }


    /**
     * 由curvalue和itemvalue决定lastoffset
     */
    private fun getLastOffsetFromCurValue(): Int {
        // Works in hundredths: the remainder within a ten-tick group gives how many ticks to shift
        // left. 5.53 with step 0.01 gives 553 % 10 = 3, so -24 with 8 px ticks; 5.5 gives 0.
        val curValue = (this.curValue * 100).toInt()
        val itemValue = (this.itemValue * 100).toInt()
        val val2  = (curValue % (itemValue * 10)) / itemValue
        return -val2 * tickSpacing
    }

    /**
     * 画布移动距离
     */
    private fun wrapOffset(delta: Float): Float {

        offset += delta
        // Wraps by whole ten-tick groups: with 8 px ticks, 38 + 5 = 43 reaches 40 and becomes -37.
        while (offset >= 5 * tickSpacing) {
            offset -= (10 * tickSpacing).toFloat()
        }
        while (offset <= -(5 * tickSpacing)) {
            offset += (10 * tickSpacing).toFloat()
        }
        return offset
    }

    private fun measureText(s: String): Int {
        // Exact pixel bounds of the text, used to right-align the right label.
        val bounds = Rect()
        paint.getTextBounds(s, 0, s.length, bounds)
        return bounds.width()
    }


    init {

        // Defaults: a maximum of 10 s expressed in nanoseconds and a minimum of 8 ns.
        maxValue = 10_000_000_000L
        minValue = 8


        paint = Paint()
        initView(attrs, defStyleAttr)
    }

    private fun initView(set: AttributeSet?, i: Int) {
        // 8 px ticks make the view 320 × 60 px; it starts at 5.5 us with step 0.01.
        tickSpacing = 8
        width = tickSpacing * 40
        height = 60
        bgColor = resources.getColor(R.color.center_bg_color)
        borderColor = resources.getColor(R.color.common_border_color)
        textColor = resources.getColor(R.color.white)

        markerColor = Color.RED
        markerSize = 5
        textMargin = 5
        curValue = 5.5
        itemValue = 0.01
        unit = "us"
        delta = 0f
        paint.strokeWidth = 1f
        paint.textSize = 22f
        scroller = Scroller(context)
        maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
        format = DecimalFormat("###0.00", DecimalFormatSymbols(Locale.CHINA))
    }


    /**
     * Clamps the stored curValue itself before reporting: "ns" to minValue..maxValue, "s" to
     * 0..maxValue in seconds; other units pass unchanged.
     */
    private fun notifyListener() {
        val listener = this.onRulerChangedListener
        if (listener != null) {
            when(unit){
                "ns" -> {
                    InstrContextLog.Trg.logd("onListener:"+curValue)
                    curValue = NumberUtils.clamp(curValue,minValue.toDouble(),maxValue.toDouble());
                    listener.onValueChanged(curValue, unit, itemValue)
                }
                "s" -> {
                    InstrContextLog.Trg.logd("onListener:"+curValue)
                    // The "s" range is clamped to 0 up to the configured maximum in seconds.
                    curValue = NumberUtils.clamp(curValue,0.0,(maxValue/1_000_000_000L).toDouble());
                    listener.onValueChanged(curValue, unit, itemValue)
                }
                else -> {
                    InstrContextLog.Trg.logd("onListener:"+curValue)
                    listener.onValueChanged(curValue, unit, itemValue)
                }
            }
        }
    }

    private fun releaseVelocityTracker() {
        if (velocityTracker != null) {
            // Recycling returns the tracker to the pool; nulling it makes the next touch obtain a
            // fresh one.
            velocityTracker!!.clear()
            this.velocityTracker!!.recycle()
            this.velocityTracker = null
        }
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            last = true
            val currX = scroller.currX
            // delta is the total displacement since the fling began, so the value is rebuilt from
            // the startValue set on ACTION_UP, while the bitmap moves by the per-frame step.
            this.delta = (currX - scroller.startX).toFloat()
            this.curValue = updateValue(delta)
            offset = wrapOffset(currX - lastX)
            lastX = currX.toFloat()
            Trg.logd("TopViewScaleSmall:"+curValue)
            invalidate()
            notifyListener()
        }
        // Set above in the same call, so settle runs after each scroll step, checking bounds and
        // snapping offset to curValue.
        if (last) {
            last = false
            settle()
        }
        super.computeScroll()
    }

    fun setRange(minValue:Long,maxValue:Long) {
        // Stored only; applied at the next bounds check or notification.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    fun setLast(last: Boolean) {
        this.last = last
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBorder(canvas)
        drawRuler(canvas)
        drawMarker(canvas)
    }

    override fun onMeasure(i: Int, i2: Int) {
        // Ignores parent constraints and always requests the fixed 320 × 60 size.
        setMeasuredDimension(width, height)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)


        val velocityTracker = this.velocityTracker
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Value and press position are recorded together as the anchor for updateValue.
                startValue = curValue
                lastX = event.x
                pressX = event.x
                pointerId = event.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                // delta is the step since the last event, used for bounds and bitmap scrolling,
                // while the value uses the total movement from pressX.
                delta = event.x - lastX
                lastX = event.x
                if(!checkBounds()){
                    return true
                }
                curValue = updateValue(event.x - pressX)
                offset = wrapOffset(delta)
                Trg.logd("TopViewScaleSmall:"+curValue)
                invalidate()
                notifyListener()
            }

            MotionEvent.ACTION_UP -> {
                // Velocity in pixels per second, capped at the system maximum fling velocity.
                velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val xVelocity = velocityTracker.getXVelocity(pointerId)
                // Flicks faster than 100 px/s fling at up to ±1000 px/s over an unbounded
                // horizontal range; startValue is rebased so computeScroll measures from here.
                if (Math.abs(xVelocity) > 100.0f) {
                    val clampedVelocity =
                        NumberUtils.clamp(xVelocity,-1000.0f,1000.0f);
                    startValue = curValue
                    scroller.fling(
                        this.lastX.toInt(),
                        event.y.toInt(),
                        clampedVelocity.toInt(),
                        0,
                        Int.MIN_VALUE,
                        Int.MAX_VALUE,
                        0,
                        0
                    )
                }
                releaseVelocityTracker()
                // Settles at once; a started fling keeps updating through computeScroll.
                settle()
            }
        }

        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true


    }


}
