/*
 * Holds the drawing-area sizes in pixels for the full, overview and extension waveform windows,
 * and the vertical pixel limits a trace may reach in each. Derived defaults are computed in
 * constructor order, so passing only a new screenWidth also changes the overview and extension
 * widths and their halves. getPixelRange picks the limit pair for a window type.
 */
package app.chart

import app.ui.LimitValue
import com.brinodex.waveformbase.WaveformWindowType

data class ChartDefine(
    val screenWidth: Float = 1001f,
    val screenHeight: Float = 501f,
    val screenHalfWidth: Float = 500f,
    val screenHalfHeight: Float = 250f,

    val screenWidthOnOverviewWindow: Float = screenWidth,
    val screenHeightOnOverviewWindow: Float = 125f,
    val screenHalfWidthOnOverviewWindow: Float = screenWidthOnOverviewWindow / 2,
    val screenHalfHeightOnOverviewWindow: Float = screenHeightOnOverviewWindow / 2,

    val screenWidthOnExtensionWindow: Float = screenWidth,
    val screenHeightOnExtensionWindow: Float = 250f,
    val screenHalfWidthOnExtensionWindow: Float = screenWidthOnExtensionWindow / 2,
    val screenHalfHeightOnExtensionWindow: Float = screenHeightOnExtensionWindow / 2,

    val PixHigh: Int = 249,
    val PixLow: Int = -249,

    val PixHighOnOverviewWindow: Int = 62,
    val PixLowOnOverviewWindow: Int = -62,

    val PixHighOnZoomWindow: Int = 124,
    val PixLowOnZoomWindow: Int = -124
) {
    /**
     * With the defaults, Full gives -249..249 and Overview gives -62..62, while Extension is
     * served by the ZoomWindow pair, -124..124.
     */
    fun getPixelRange(windowType: WaveformWindowType): LimitValue<Int> {
        return when (windowType) {
            WaveformWindowType.Full -> {
                LimitValue(PixLow, PixHigh)
            }
            WaveformWindowType.Extension -> {
                LimitValue(PixLowOnZoomWindow, PixHighOnZoomWindow)
            }
            WaveformWindowType.Overview -> {
                LimitValue(PixLowOnOverviewWindow, PixHighOnOverviewWindow)
            }
        }
    }
}
