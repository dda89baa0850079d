/*
 * Bundles one measurement's raw snapshots, keyed by Int, with the library's result container and a
 * readable channel context.
 */
package com.brinodex.plugin.measure

import com.brinodex.measure.result.ReadableChannelContext
import app.measure.MeasureSnapshot

data class MeasureResults(
    val rawResults: Map<Int, MeasureSnapshot>,
    val resultContainer: com.brinodex.measure.result.MeasureResults,
    val readableContext: ReadableChannelContext
)
