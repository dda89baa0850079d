/*
 * Adapts a CursorController snapshot to the CursorState interface: updateFromCursorModel copies
 * visibility, selected line, cursor type, positions and press state into observables, and the
 * overriding getters derive their answers from those observables plus RuntimeConfig. Several flags
 * depend only on the stored cursor type, while the selected channel, graph mode and chart defaults
 * are read live from RuntimeConfig, so they change without an update call.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import app.chart.ChannelColors
import app.chart.ChartDefine
import app.cursor.CursorLocalData
import app.cursor3.CursorController
import com.brinodex.base.ChannelType
import com.brinodex.cursor.CursorLineChoose
import com.brinodex.cursor.CursorLineType
import com.brinodex.cursor.CursorModeChoose
import com.brinodex.cursor.CursorTypeChoose
import com.brinodex.cursor.CursorWindowChoose
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState

class CursorViewModel : CursorState {
    val cursorVisible: ObservableBoolean = ObservableBoolean(false)
    val cursorLineType: ObservableField<CursorLineType> =
        ObservableField(com.brinodex.cursor.CursorLineType.X1)
    val cursorTypeChoice: ObservableField<CursorTypeChoose> =
        ObservableField(com.brinodex.cursor.CursorTypeChoose.XAxial)
    val cursorLimits: ObservableField<CursorLocalData> =
        ObservableField(CursorLocalData())
    val cursorLocked: ObservableBoolean = ObservableBoolean(false)

    // Implement DataCenter interface properties
    override val isCursorVisible: Boolean
        get() = cursorTypeChoice.get() != com.brinodex.cursor.CursorTypeChoose.YAxial

    override val cursorConfig: ChartDefine
        get() = com.brinodex.vds.launch.model.RuntimeConfig.waveformDefaults

    /**
     * Any graph mode other than Normal selects the Extension window.
     */
    override val cursorWindow: CursorWindowChoose
        get() = if (currentGraphMode == com.brinodex.base.GraphMode.Normal) {
            com.brinodex.cursor.CursorWindowChoose.Main
        } else {
            com.brinodex.cursor.CursorWindowChoose.Extension
        }

    /**
     * With XAxial chosen, visibility and marking are true while label and lock are false; with
     * YAxial those four flip, and any other type makes all four true.
     */
    override val isCursorLabelVisible: Boolean
        get() = cursorTypeChoice.get() != com.brinodex.cursor.CursorTypeChoose.XAxial

    override val isCursorMarked: Boolean
        get() = cursorTypeChoice.get() != com.brinodex.cursor.CursorTypeChoose.YAxial

    override val cursorMode: CursorModeChoose
        get() = com.brinodex.cursor.CursorModeChoose.Manual

    /**
     * The fallbacks 50, -50, -200 and 200 on these position getters apply only when cursorLimits
     * holds null; the initial CursorLocalData() value is used as it is.
     */
    override val cursorStart: Int
        get() = cursorLimits.get()?.y1 ?: 50

    override val isCursorLocked: Boolean
        get() = cursorTypeChoice.get() != com.brinodex.cursor.CursorTypeChoose.XAxial

    /**
     * Returns four copies of the selected channel's colour, looked up on each read.
     */
    override val cursorValues: List<Int>
        get() {
            val color = ChannelColors.getColorForChannel(currentChannelType)
            return listOf(color, color, color, color)
        }

    override val cursorIndex: Int
        get() = cursorLimits.get()?.y2 ?: -50

    override val isCursorTracking: Boolean
        get() = cursorLocked.get()

    override val isCursorHighlighted: Boolean
        get() = cursorVisible.get()

    override val cursorSpacing: Int
        get() = cursorLimits.get()?.x2 ?: -200

    /**
     * Falls back to X1 when no line type is stored.
     */
    override val cursorLine: CursorLineChoose
        get() = cursorLineType.get()?.toCursorLineChoose() ?: CursorLineChoose.X1

    override val cursorChannel: ChannelType
        get() = currentChannelType

    override val cursorReadout: Int
        get() = cursorLimits.get()?.x1 ?: 200

    // Helper properties to get current context
    private val currentGraphMode: com.brinodex.base.GraphMode
        get() = com.brinodex.vds.launch.model.RuntimeConfig.graphMode

    private val currentChannelType: ChannelType
        get() = com.brinodex.vds.launch.model.RuntimeConfig.selectedChannel

    /**
     * Until this runs, every getter reflects the constructor defaults: hidden, X1, XAxial, default
     * positions and unlocked.
     */
    fun updateFromCursorModel(cursorModel: CursorController) {
        cursorVisible.set(cursorModel.isXOrYEnabled())
        cursorLineType.set(cursorModel.getSelectedLine())
        cursorTypeChoice.set(cursorModel.getCursorType())
        cursorLimits.set(cursorModel.getPositions())
        cursorLocked.set(cursorModel.isPressed())
    }
}
