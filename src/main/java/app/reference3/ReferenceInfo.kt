/*
 * Holds the acquisition and display settings saved with a reference waveform, as one of three
 * variants: time-domain channel, math or FFT.
 */
package app.reference3

import com.brinodex.util.Span.FirstSpan
import com.brinodex.util.UnitType

/**
 * Sealed, so a when over TimeInfo, MathInfo and FftInfo is exhaustive without an else branch,
 * which getScreenRange relies on.
 */
sealed class ReferenceInfo {

    /**
     * 具体波形数据的信息
     */
    data class TimeInfo(
            val dataLen: Int,
            val verScaleIndex: Int,
            val verOffset: Int,
            val verUnitType: UnitType,
            val probeIndex: Int,
            val horScaleIndex: Int,
            val offsetTime_pS: Long,
            val screenRange: FirstSpan,
            val sampleRate_MHz: Float,
            /**
             * 波形显示的垂直缩放比例
             */
            val verDisplayScaleIndex: Int,
            /**
             * 波形绘制时的垂直偏移
             */
            val verDisplayOffset: Int,
    ) : ReferenceInfo()

    /**
     * Unlike TimeInfo, this keeps the vertical unit as plain text instead of a UnitType, and has
     * no data length, probe index or sample rate.
     */
    data class MathInfo(
            val verScaleIndex: Int,
            val verOffset: Int,
            val verUnitString: String,
            val horScaleIndex: Int,
            val offsetTime_pS: Long,
            val screenRange: FirstSpan,
            /**
             * 波形显示的垂直缩放比例
             */
            val verDisplayScaleIndex: Int,
            /**
             * 波形绘制时的垂直偏移
             */
            val verDisplayOffset: Int,
    ) : ReferenceInfo()

    /**
     * Same fields as MathInfo, but a separate type lets callers tell FFT references apart by type.
     */
    data class FftInfo(
            val verScaleIndex: Int,
            val verOffset: Int,
            val verUnitString: String,
            val horScaleIndex: Int,
            val offsetTime_pS: Long,
            val screenRange: FirstSpan,
            /**
             * 波形显示的垂直缩放比例
             */
            val verDisplayScaleIndex: Int,
            /**
             * 波形绘制时的垂直偏移
             */
            val verDisplayOffset: Int,
    ) : ReferenceInfo()
}
