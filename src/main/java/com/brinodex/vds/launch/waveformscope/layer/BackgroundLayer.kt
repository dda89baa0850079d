/*
 * Paints the scope background: a fill, a one-pixel border and a grid drawn by BackgroundPainter.
 * applyStyle rebuilds the grid's BackgroundDrawConfig at construction, on each size change and on
 * each Background data change. It picks a builder from the BackgroundState grid style and, for
 * most styles, from the window type. Every config spans the full window and takes line colors
 * dimmed by the state's intensity. The layer is always visible, has no gesture handler and is not
 * clipped.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.vds.launch.waveformscope.BackgroundGridStyle
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.BackgroundState
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.painter.BackgroundDrawConfig
import com.brinodex.vds.launch.waveformscope.painter.BackgroundPainter
import com.brinodex.vds.launch.waveformscope.painter.GridConfig
import com.brinodex.vds.launch.waveformscope.painter.ScaleMarkConfig

class BackgroundLayer(
        private val context: Context,
        private var windowType: WindowType,
        backProvider: BackgroundState,
        windowSize: Size
) : BaseLayer(windowSize) {

    /**
     * Only Background updates are routed here, and onDataChanged checks the type again before
     * rebuilding.
     */
    override val dataTypes: List<DataType>
        get() = listOf(DataType.Background)

    override val clipsToBounds: Boolean
        get() = false

    override val layerType get() = LayerType.Background

    override fun onDataChanged(dataType: DataType) {
        if (dataType == DataType.Background)
            applyStyle()
    }

    /**
     * Every config embeds the window width and height, so a resize must rebuild it.
     */
    override fun onSizeChanged() {
        applyStyle()
    }

    /**
     * Visibility is fixed, so there is nothing to report.
     */
    override fun setVisibilityListener(callback: (BaseLayer, Boolean) -> Unit) {

    }

    override val gestureHandler: GestureHandler?
        get() = null

    override val isVisible: Boolean = true


    private val dataProvider: BackgroundState = backProvider

    /**
     * Reads windowSize on each access rather than keeping a copy, so configs built after a resize
     * use the new size.
     */
    private val window get() = windowSize

    private val gridPainter = BackgroundPainter()

    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
        this.color = 0xff1a1a1a.toInt()
    }

    private val borderPaint = Paint().apply {
        style = Paint.Style.STROKE
        this.color = context.resources.getColor(R.color.grid_border_line)
    }

    override fun draw(canvas: Canvas) {
        // Fill first, then border, then grid, so grid lines are painted over both.
        canvas.drawRect(0f, 0f, window.width.toFloat(), window.height.toFloat(), fillPaint)
        // The border rectangle ends one pixel short so its right and bottom strokes land inside
        // the window.
        canvas.drawRect(0f, 0f, window.width.toFloat() - 1, window.height.toFloat() - 1,
                borderPaint)
        gridPainter.draw(canvas)
    }

    private fun applyStyle() {
        // gridStyle is matched exhaustively; the chosen config is kept in styleParams and handed
        // to the painter, which the next draw call uses.
        dataProvider.run {
            val c = when (gridStyle) {
                BackgroundGridStyle.Frame -> frameParams()
                BackgroundGridStyle.Grid -> gridOnlyParams()
                BackgroundGridStyle.Full -> fullGridParams()
                BackgroundGridStyle.Reticle -> reticleParams()
            }
            styleParams = c
            gridPainter.setConfig(c)
        }
    }

    /**
     * Frame style turns the grid off and passes false as the scale-mark flag, for every window
     * type.
     */
    private fun frameParams(): BackgroundDrawConfig =
            BackgroundDrawConfig(
                    0,
                    0,
                    window.width,
                    window.height,
                    10,
                    10,
                    crossLineColor(), borderLineColor(),
                    GridConfig(hasGrid = false),
                    ScaleMarkConfig(false)
            )

    /**
     * Scales the HSV value of the resource color by intensity as a percentage: 50 halves the
     * brightness and 100 keeps it, with hue and saturation unchanged.
     */
    private fun crossLineColor(): Int {
        val line = context.resources.getColor(R.color.grid_cross_line)
        val hsv = FloatArray(3)
        Color.colorToHSV(line, hsv)
        hsv[2] = hsv[2] * dataProvider.intensity / 100
        return Color.HSVToColor(hsv)
    }

    /**
     * Same dimming as crossLineColor, applied to the border line resource.
     */
    private fun borderLineColor(): Int {
        val line = context.resources.getColor(R.color.grid_border_line)
        val hsv = FloatArray(3)
        Color.colorToHSV(line, hsv)
        hsv[2] = hsv[2] * dataProvider.intensity / 100
        return Color.HSVToColor(hsv)
    }

    /**
     * OWW windows get a solid vertical grid with both scale marks off; other windows take the grid
     * and scale-mark defaults.
     */
    private fun fullGridParams(): BackgroundDrawConfig =
            when (windowType) {
                WindowType.OWW -> {
                    BackgroundDrawConfig(
                            0,
                            0,
                            window.width,
                            window.height,
                            10,
                            10,
                            crossLineColor(), borderLineColor(),
                            GridConfig(verticalGridSolid = true),
                            ScaleMarkConfig(hasHorScaleMark = false, hasVerScaleMark = false)
                    )
                }
                else -> {
                    BackgroundDrawConfig(
                            0,
                            0,
                            window.width,
                            window.height,
                            10,
                            10,
                            crossLineColor(), borderLineColor()
                    )
                }
            }

    /**
     * Both branches turn scale marks off and drop vertical sub-grid points; only non-OWW windows
     * also drop horizontal sub-grid points.
     */
    private fun gridOnlyParams(): BackgroundDrawConfig =
            when (windowType) {
                WindowType.OWW -> {
                    BackgroundDrawConfig(
                        0,
                        0,
                        window.width,
                        window.height,
                        10,
                        10,
                        crossLineColor(), borderLineColor(),
                        GridConfig(
                            hasVerticalSubGridPoint = false
                        ),
                        ScaleMarkConfig(false)
                    )
                }
                else -> {
                    BackgroundDrawConfig(
                        0,
                        0,
                        window.width,
                        window.height,
                        10,
                        10,
                        crossLineColor(), borderLineColor(),
                        GridConfig(
                            hasHorizontalSubGridPoint = false,
                            hasVerticalSubGridPoint = false
                        ),
                        ScaleMarkConfig(false)
                    )
                }
            }

    /**
     * Same grid choice as gridOnlyParams, but the first scale-mark flag is true; OWW also passes
     * false as the second flag.
     */
    private fun reticleParams(): BackgroundDrawConfig =
            when (windowType) {
                WindowType.OWW -> {
                    BackgroundDrawConfig(
                        0,
                        0,
                        window.width,
                        window.height,
                        10,
                        10,
                        crossLineColor(), borderLineColor(),
                        GridConfig(
                            hasVerticalSubGridPoint = false
                        ),
                        ScaleMarkConfig(true, false)
                    )
                }
                else -> {
                    BackgroundDrawConfig(
                        0,
                        0,
                        window.width,
                        window.height,
                        10,
                        10,
                        crossLineColor(), borderLineColor(),
                        GridConfig(
                            hasHorizontalSubGridPoint = false,
                            hasVerticalSubGridPoint = false
                        ),
                        ScaleMarkConfig(true)
                    )
                }
            }


    /**
     * Declared before the init block so its initializer runs first; in the other order it would
     * overwrite the config that applyStyle stores.
     */
    private var styleParams: BackgroundDrawConfig = BackgroundDrawConfig()

    // applied after all fields above are set up
    init {
        applyStyle()
    }
}
