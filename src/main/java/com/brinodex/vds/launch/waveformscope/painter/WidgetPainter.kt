/*
 * Draws the overlay above the waveform: the trigger level line with its level text, the trigger
 * mark at the right edge, one icon per enabled channel at the left edge, and the time trigger icon
 * along the top. Everything comes from the current WidgetDrawConfig and window size, which the
 * setters swap in and draw reads afresh on each call. Items are drawn in that order, so later ones
 * paint over earlier ones.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import app.ui.Size
import com.brinodex.vds.launch.R

/**
 * 绘制Widget
 *
 * @param context
 * @property windowSize 波形所在背景的尺寸
 */
class WidgetPainter(
    private val context: Context,
    private var windowSize: Size
) :
    PainterBase() {
    private var widgetDrawConfig = WidgetDrawConfig()
    private val iconBitmapProvider = WidgetIconSource(context)

    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * drawMarkers indexes this list by triggerSource, so that value must be 0 to 3. The colours
     * are read once, at construction.
     */
    private val channelColors = listOf(
        context.resources.getColor(R.color.channel1_color),
        context.resources.getColor(R.color.channel2_color),
        context.resources.getColor(R.color.channel3_color),
        context.resources.getColor(R.color.channel4_color)
    )

    /**
     * Built on first use. Its colour is overwritten with the trigger source colour before each
     * line is drawn.
     */
    private val linePaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = context.resources.getColor(R.color.channel1_color)
            strokeWidth = 1.0f
        }
    }

    private val textPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            textSize = context.resources.getDimension(R.dimen.x14)
            isAntiAlias = true
            strokeWidth = 1f
            color = context.resources.getColor(R.color.channel1_color)
            textAlign = Paint.Align.CENTER
            alpha = 255
        }
    }

    /**
     * The sign of direction picks the state. Zero places the icon at the left edge, centred on
     * position, so a 20 px tall icon at position 100 spans 90 to 110. A positive direction pins it
     * to the top, and a negative one pins it to the bottom.
     */
    private fun drawChannelIcons(canvas: Canvas) {
        widgetDrawConfig.channelWidgets.forEach { widget ->
            if (widget.enabled) {
                val iconState = when {
                    widget.direction == 0 -> WidgetChannelIconState.Normal
                    widget.direction > 0 -> WidgetChannelIconState.Up
                    widget.direction < 0 -> WidgetChannelIconState.Down
                    else -> WidgetChannelIconState.Normal
                }
                val iconBitmap = iconBitmapProvider.createChannelIcon(
                    widget.channelType,
                    iconState,
                    widget.selected
                )

                val screenPoint = widget.position

                val drawRect = when (iconState) {
                    WidgetChannelIconState.Normal -> Rect(
                        0,
                        screenPoint - iconBitmap.height / 2,
                        iconBitmap.width,
                        screenPoint - iconBitmap.height / 2 + iconBitmap.height
                    )
                    WidgetChannelIconState.Down -> Rect(
                        0,
                        (windowSize.height - iconBitmap.height),
                        iconBitmap.width,
                        (windowSize.height)
                    )
                    WidgetChannelIconState.Up -> Rect(0, 0, iconBitmap.width, iconBitmap.height)
                }
                canvas.drawBitmap(iconBitmap, null, drawRect, iconPaint)
            }
        }
    }

    /**
     * Nothing is drawn while the widget is disabled. A positive direction pins the icon to the
     * left edge and a negative one to the right edge. Otherwise the icon is centred horizontally
     * on position along the top, so a 16 px wide icon at 200 spans 192 to 208.
     */
    private fun drawTriggerIcon(canvas: Canvas) {
        val triggerWidget = widgetDrawConfig.triggerWidgetConfig
        if (triggerWidget.enabled.not()) {
            return
        }
        val iconState = when {
            triggerWidget.direction == 0 -> WidgetHTriggerIconState.Normal
            triggerWidget.direction > 0 -> WidgetHTriggerIconState.Left
            triggerWidget.direction < 0 -> WidgetHTriggerIconState.Right
            else -> WidgetHTriggerIconState.Normal
        }

        val iconBitmap = iconBitmapProvider.createTimeTriggerIcon(iconState)
        val point = triggerWidget.position
        val drawRect = when (iconState) {
            WidgetHTriggerIconState.Normal -> {
                Rect(
                    point - iconBitmap.width / 2,
                    0,
                    point - iconBitmap.width / 2 + iconBitmap.width,
                    iconBitmap.height
                )
            }
            WidgetHTriggerIconState.Left -> {
                Rect(0, 0, iconBitmap.width, iconBitmap.height)
            }
            WidgetHTriggerIconState.Right -> Rect(
                windowSize.width - iconBitmap.width, 0,
                windowSize.width, iconBitmap.height
            )
        }

        canvas.drawBitmap(iconBitmap, null, drawRect, iconPaint)
    }

    private fun drawMarkers(canvas: Canvas) {
        val triggerDraw = widgetDrawConfig.triggerDrawConfig

        // The level line spans the full window width at triggerLinePoint. Its text is centred
        // R.dimen.y60 in from the right edge. The text sits R.dimen.y30 above the line when the
        // line is lower than R.dimen.y700, and R.dimen.y30 below it otherwise.
        if (triggerDraw.triggerLineDisplay) {
            linePaint.color = channelColors[triggerDraw.triggerSource]
            textPaint.color = channelColors[triggerDraw.triggerSource]

            val linePoint = triggerDraw.triggerLinePoint
            canvas.drawLine(0f, linePoint.toFloat(), windowSize.width.toFloat(), linePoint.toFloat(), linePaint)

            val textY = if (linePoint > context.resources.getDimension(R.dimen.y700)) {
                linePoint - context.resources.getDimension(R.dimen.y30)
            } else {
                linePoint + context.resources.getDimension(R.dimen.y30)
            }
            canvas.drawText(
                triggerDraw.levelText,
                windowSize.width - context.resources.getDimension(R.dimen.y60),
                textY,
                textPaint
            )
        }

        // The mark bitmap depends on triggerSource and mode. It is right-aligned and vertically
        // centred on markPoint.
        if (triggerDraw.markEnable) {
            // 画触发标识

            val markBitmap = iconBitmapProvider.createTriggerIcon(
                triggerDraw.triggerSource,
                triggerDraw.mode
            )
            val markPoint = triggerDraw.markPoint
            canvas.drawBitmap(
                markBitmap,
                null,
                Rect(
                    windowSize.width - markBitmap.width,
                    markPoint - markBitmap.height / 2,
                    windowSize.width,
                    markPoint - markBitmap.height / 2 + markBitmap.height
                ),
                iconPaint
            )

        }
    }

    /**
     * save and restore bracket the clip to the window rect, so the clip ends with this painter and
     * anything outside the window is cut off.
     */
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(0f, 0f, windowSize.width.toFloat(), windowSize.height.toFloat())
        drawMarkers(canvas)
        drawChannelIcons(canvas)
        drawTriggerIcon(canvas)
        canvas.restore()
    }

    /**
     * The config is stored as given and read on the next draw; nothing is derived from it here.
     */
    fun setWidgetDrawConfig(widgetDrawConfig: WidgetDrawConfig) {
        this.widgetDrawConfig = widgetDrawConfig
    }

    /**
     * The new size moves the clip, the full-width level line and every edge-pinned icon on the
     * next draw.
     */
    fun setWindowSize(size: Size) {
        windowSize = size
    }
}
