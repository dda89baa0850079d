/*
 * Reads the screen range that every ReferenceInfo variant carries, through an exhaustive when.
 */
package app.reference3

import com.brinodex.util.Span.FirstSpan

fun ReferenceInfo.getScreenRange(): FirstSpan {

    return when (this) {
        is ReferenceInfo.TimeInfo -> screenRange
        is ReferenceInfo.MathInfo -> screenRange
        is ReferenceInfo.FftInfo -> screenRange
    }
}
