/*
 * Extension helpers that turn the selected reference slot and a loaded reference file into display
 * text: slot labels, a formatted data count, and a sample rate derived from the saved horizontal
 * scale and the number of points.
 */
package app.reference2

import app.label.FrequencyLabel
import app.reference3.ReferenceData
import app.reference3.ReferenceInfo
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.NumberUtils
import com.brinodex.util.units.PrecisionType
import units.CountUnits
import units.formatValue

/**
 * Gives an empty string when no slot is selected or the slot has no entity.
 */
fun ReferenceManager.getReferenceName():String{
    return getEntity(getSelectedChannel())?.horizontalLabel?:""
}

fun ReferenceManager.getReferenceHeader():String{
    // Without an entity, only "REF" is shown.
    return getEntity(getSelectedChannel())?.let { "REF\n" + it.verticalLabel }?:"REF"
}


/**
 * Formats the data length as a count with a unit suffix. The cast throws ClassCastException for
 * any info that is not time info.
 */
fun ReferenceData.getFormattedSampleRate(): String {
    val info = info as ReferenceInfo.TimeInfo
    val dataLen = info.dataLen
    return CountUnits.provider.createUnits().formatValue(dataLen.toLong(), PrecisionType.Minimalism, 0).let { it.value + it.unit }
}

/**
 * The rate is 1 s in ps times the point count, divided by the screen span in ps. Example: a scale
 * of 1,000,000 ps over 100 pixels per grid gives 10,000 ps per pixel. A length of 1000 gives 1e7
 * ps, so 10,000 points give 1e9. FFT info gives 0.0.
 */
fun ReferenceData.getSample(): Double {
    return when (val info = info) {
        is ReferenceInfo.FftInfo -> 0.0

        is ReferenceInfo.MathInfo -> {
            val scopeOption = ScopeOption.defaultOption
            val horScale = scopeOption.timebaseScales[info.horScaleIndex].valuePs.toDouble() / scopeOption.horizontalPixelPerGrid
            val screenRange = horScale * info.screenRange.length
            NumberUtils.secondsToPicos(1).toDouble() * (data.size() / screenRange)
        }

        is ReferenceInfo.TimeInfo -> {
            val scopeOption = ScopeOption.defaultOption
            val horScale = scopeOption.timebaseScales[info.horScaleIndex].valuePs.toDouble() / scopeOption.horizontalPixelPerGrid
            val screenRange = horScale * info.screenRange.length
            NumberUtils.secondsToPicos(1).toDouble() * (data.size() / screenRange)
        }
    }
}

fun ReferenceData.getFrequencyLabel():String{
    return FrequencyLabel.getSimplifiedFrequencyLabel_sample(getSample())
}
