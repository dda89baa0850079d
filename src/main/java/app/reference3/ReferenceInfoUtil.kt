package app.reference3

import com.brinodex.util.Span.FirstSpan

fun ReferenceInfo.getScreenRange(): FirstSpan {

    // No else branch, so a new ReferenceInfo subclass must be handled here.
    return when (this) {
        is ReferenceInfo.ScopeChannelRefDataInfo -> screenRange
        is ReferenceInfo.MathChannelRefDataInfo -> screenRange
        is ReferenceInfo.FFTChannelRefDataInfo -> screenRange
    }
}
