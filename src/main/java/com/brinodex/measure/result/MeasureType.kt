/*
 * Measurement type contract whose companion gathers every vertical, horizontal and mix enum
 * constant into one list.
 */
package com.brinodex.measure.result

interface MeasureType {
    val enumName: String

    companion object MeasureTypes {
        val all: List<MeasureType> get() = allMeasureTypes.value

        /**
         * Built once, on the first read of all, in vertical, horizontal, then mix order; later
         * reads return the same list.
         */
        private val allMeasureTypes = lazy {
            listOf<List<MeasureType>>(
                MeasureTypeVertical.values().toList(),
                MeasureTypeHorizontal.values().toList(),
                MeasureTypeMix.values().toList()
            ).flatten()
        }
    }
}
