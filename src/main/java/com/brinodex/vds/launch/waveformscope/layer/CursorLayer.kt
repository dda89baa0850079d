/*
 * Turns the cursor values held in a CursorState into pixel positions for one window, and feeds
 * them to both the cursor painter and the cursor gesture handler. Construction and each Cursor
 * data change refresh visibility, line colors and channel. Refreshing visibility also rebuilds the
 * painter config while the layer is shown. toScreenPosition maps values from the centred bounds
 * rectangle, built from the cursor config, onto the current window size. The two ratio getters
 * give the reverse scale to the gesture handler.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import app.ui.Size
import com.brinodex.cursor.CursorModeChoose
import com.brinodex.cursor.CursorWindowChoose
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.CursorPoints
import com.brinodex.vds.launch.waveformscope.painter.CursorPainterConfig

/**
 * 光标图层类，继承自CursorLayerBase，负责管理和处理光标相关的功能。
 *
 * @param context 上下文环境，用于创建画笔。
 * @param windowType 窗口类型，指示当前图层所在的窗口类型。
 * @param cursorDataProvider 光标状态数据提供者，用于获取光标的状态信息。
 * @param eventTransferCenter 控制事件传输中心，用于传输与光标相关的事件。
 * @param windowSize 窗口尺寸，表示当前窗口的大小。
 */
class CursorLayer(
    context: Context,
    private val windowType: WindowType,
    cursorDataProvider: CursorState,
    eventTransferCenter: ControlWriter,
    windowSize: Size
) : CursorLayerBase(context, cursorDataProvider, eventTransferCenter, windowSize) {

    /**
     * Runs after the base constructor has created painter and gesture, so all four updates can use
     * them; a hidden layer gets no painter config here until it becomes visible.
     */
    init {
        updateVisibility()
        updateCursorPainter()
        updateCursorRange()
        updateChannelType()
    }

    /**
     * 计算边界矩形宽度与窗口宽度的比例。
     *
     * @return 边界矩形的宽度比率。
     */
    private val widthRatio: Float
        get() = bounds.width() / windowSize.width

    /**
     * 计算边界矩形的高度比例，基于窗口大小。
     *
     * @return 矩形高度与窗口高度的比率。
     */
    private val heightRatio: Float
        get() = bounds.height() / windowSize.height

    /**
     * 更新通道类型
     */
    private fun updateChannelType() {
        val channelType = cursorProvider.cursorChannel
        painter.setChannel(channelType)
    }


    /**
     * 更新光标范围的线条颜色设置。
     *
     * 从光标提供者获取当前的光标数值，并将各条线条的颜色更新到画笔对象中。
     */
    private fun updateCursorRange() {
        val cursor = cursorProvider.cursorValues
        // Passes entries 0, 2, 1, 3 in that order, so the painter receives the second and third
        // values swapped relative to their positions.
        painter.setLineColors(cursor[0], cursor[2], cursor[1], cursor[3])
    }

    /**
     * 处理数据变化的方法。此方法在光标数据发生变化时被调用。
     * 根据传入的数据类型更新手势处理、可见性和配置。
     *
     * @param type 数据的类型，仅处理与光标相关的数据变化。
     */
    override fun onDataChanged(type: DataType) {
        when (type) {
            DataType.Cursor -> {
                // Y dragging is switched off while the mode is Auto, matching the yDisabled flag
                // that createPainter puts into the config.
                gestureDetector.setYDisabled(cursorProvider.cursorMode == CursorModeChoose.Auto) //自动模式禁止Y移动
                updateVisibility()
                updateCursorRange()
                updateChannelType()
            }

            else -> {}
        }
    }

    /**
     * 创建并返回一个 [CursorPainterConfig] 对象，用于配置游标的绘制样式和行为。
     * 该方法将游标位置转换为屏幕坐标，设置手势检测器的坐标点，并根据当前的游标状态创建新的绘制配置。
     *
     * @return 返回一个配置好的 [CursorPainterConfig] 实例。
     */
    override fun createPainter(): CursorPainterConfig {
        val cursor = cursorProvider
        // The first two values are mapped on the x axis and the last two on the y axis; the same
        // four pixel positions go to both the gesture handler and the painter config.
        val start = toScreenPosition(cursor.cursorReadout, 1) //转换为屏幕上的位置
        val end = toScreenPosition(cursor.cursorSpacing, 1)
        val spacing = toScreenPosition(cursor.cursorStart, 0)
        val readout = toScreenPosition(cursor.cursorIndex, 0)
        gestureDetector.setCursorPoints(
            CursorPoints(
                start,
                end,
                spacing,
                readout
            )
        )
        val yDisabled = cursor.cursorMode == CursorModeChoose.Auto

        return CursorPainterConfig(
            cursor.isCursorVisible,
            cursor.isCursorLocked,
            cursor.isCursorMarked,
            cursor.isCursorLabelVisible,
            cursor.cursorLine,
            start,
            end,
            spacing,
            readout,
            yDisabled,
            cursor.isCursorTracking
        )


    }

    /**
     * 判断游标图层是否应该显示。
     *
     * 该方法根据当前游标的状态来决定游标图层的可见性。首先检查游标是否高亮显示，
     * 如果未高亮，则游标图层不可见。接着，根据窗口类型和游标的窗口选择来确定可见性：
     *
     * - 如果窗口类型为 `OWW`，则仅在游标窗口选择为 `Main` 时返回可见性。
     * - 如果窗口类型为 `NZW`，则仅在游标窗口选择为 `Extension` 时返回可见性。
     * - 如果窗口类型为 `FWW`，则始终可见。
     * - 其他情况下，游标图层不可见。
     *
     * @return 返回一个布尔值，如果游标图层应该显示则为 `true`，否则为 `false`。
     */
    override fun shouldBeVisible(): Boolean {
        // A cursor that is not highlighted hides the layer in every window type.
        if (!cursorProvider.isCursorHighlighted) {
            return false
        }

        return when (windowType) {
            WindowType.OWW -> cursorProvider.cursorWindow == CursorWindowChoose.Main
            WindowType.NZW -> cursorProvider.cursorWindow == CursorWindowChoose.Extension
            WindowType.FWW -> true
            else -> false
        }
    }

    /**
     * 更新游标手势处理器中的缩放比例。
     *
     * 根据当前的高度比值和宽度比值，设置游标手势处理器的缩放参数。
     */
    override fun updateCursorPainter() {
        // Both ratios are recomputed from the current bounds and windowSize on each read, so the
        // base resize path calls this to rescale the gesture handler; the height ratio is passed
        // first.
        gestureDetector.setScale(heightRatio, widthRatio)
    }

    /**
     * 将给定位置转换为屏幕坐标。
     *
     * @param pos 要转换的位置值，可以是x或y坐标。
     * @param dimension 维度标志，0表示y轴，1表示x轴。
     * @param bona 额外的偏移量，默认为0。
     * @return 返回转换后的屏幕坐标。
     */
    protected fun toScreenPosition(pos: Int, dimension: Int, bona: Int = 0): Int {
        // Worked example for the y branch: with a bounds height of 400 and a window height of 800
        // the ratio is 2, so pos 50 gives (-50 + 200) * 2 = 300; a larger pos gives a smaller y,
        // higher on screen.
        if (dimension == 0) {
            val deltaY = pos
            //计算高度比例
            val ratio = windowSize.height / bounds.height()
            //将deltaY转换为线条位置，并限制在窗口高度范围内
            var position =
                ((-deltaY + bounds.height() / 2 + bona) * ratio).toInt()

            // Keeps y within 0 to height - 1: in the example above pos 250 gives -100 and becomes
            // 0, while pos -250 gives 900 and becomes 799.
            if (position >= windowSize.height) {
                position = windowSize.height - 1
            } else if (position < 0) {
                position = 0
            }
            return position
        } else {
            // The x branch uses the same mirrored formula with the width, so a larger pos moves
            // left, and it applies no clamp, so results can fall outside 0 to width - 1.
            val deltaX = pos
            //计算宽度比例
            val ratio = windowSize.width / bounds.width()
            //将deltaX转换为线条位置
            val position =
                ((-deltaX + bounds.width() / 2 + bona) * ratio).toInt()
            return position
        }
    }
}
