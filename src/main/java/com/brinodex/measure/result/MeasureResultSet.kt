/*
 * Binds one snapshot's result map so callers can record vertical, horizontal and mixed
 * measurements, and all three setters forward to addResult with the snapshot's channel. The value
 * factories format an integer as time text through the readable context, or give NoValueResult
 * when the snapshot's vertical result is clipped.
 */
package com.brinodex.measure.result

import com.brinodex.measure.MeasureItemChannel
import app.measure.MeasureSnapshot

internal class MeasureResultSet(
    adcResult: MeasureSnapshot,
    readableContext: ReadableChannelContext,
    map: MutableMap<MeasureItemChannel, MeasureResult<*>>
) {
    private val averaging: Boolean = adcResult.verticalResult.clipped
    private val sampleCount = adcResult.channel
    val verticalSetter: (MeasureTypeVertical, result: MeasureResult<*>) -> Unit =
        { measureType, result ->
            addResult(
                map,
                sampleCount,
                measureType,
                result
            )
        }

    val horizontalSetter: (MeasureTypeHorizontal, result: MeasureResult<*>) -> Unit =
        { measureType, result
            ->
            addResult(
                map,
                sampleCount,
                measureType,
                result
            )
        }

    val mixSetter: (MeasureTypeMix, result: MeasureResult<*>) -> Unit = { measureType, result ->
        addResult(
            map,
            sampleCount,
            measureType,
            result
        )
    }

    val valueFactory: (Int) -> MeasureResult<*> = {
        if (averaging) NoValueResult
        else TextResult(it, readableContext.formatTime(it.toFloat()))
    }

    /**
     * Yields NoValueResult when the flag is true and otherwise defers to valueFactory, so a
     * clipped snapshot also gives NoValueResult.
     */
    val flaggedValueFactory: (Int, Boolean) -> MeasureResult<*> = { int, bl ->
        if (bl) NoValueResult
        else valueFactory(int)
    }

    val unitFormatter: (Int) -> String = { readableContext.formatTime(it.toFloat()) }


}
