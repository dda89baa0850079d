/*
 * Log targets for the measurement code, one per kind of output, all sharing a single tag.
 */
package com.brinodex.measure

import logging.LogTarget

enum class MeasureLogType : LogTarget {
    ADCResult, ADCResultVer, ADCDelay, ADCCost, ADCResultHor, ADCPulse, ADCCycles, ADCPeriod,
    MapBits, EdgeTime,
    RawResult, TextResult, Selection,
    VM, IndicatorConfig, IndicatorDraw, IndicatorLayer, ADCEdgesHeavy, ADCPulseHeavy, ADCPeriodHeavy, EdgeTimeHeavy;

    override val tag: String = "MeasureLogType"

    /**
     * Computed by checkEnable on first access and then cached for each constant.
     */
    override val enable: Boolean by lazy { checkEnable() }
}
