package com.brinodex.plugin.measure

import com.brinodex.measure.result.MeasureResults
import com.brinodex.measure.result.ReadableChannelContext
import app.measure.MeasureSnapshot

/**
 * Holds raw snapshots keyed by Int, alongside their result container and readable context.
 */
data class Results(
    val rawResults: Map<Int, MeasureSnapshot>,
    val resultContainer: MeasureResults,
    val readableContext: ReadableChannelContext
)
