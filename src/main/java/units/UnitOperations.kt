/*
 * Holds the arithmetic behind minus and the conversion extensions as companion functions. subtract
 * works on the raw values of one type. subtractScaled divides the first operand's raw value by 10
 * and returns the second operand's type. The conversions rewrap a raw value in another type
 * unchanged. Every result is built through its constructor, so UnitValueBase's clamping applies to
 * it again.
 */
package units

import kotlin.math.absoluteValue

class UnitOperations {
    companion object {
        fun subtract(value1: Current, value2: Current): Current {
            // Long subtraction wraps silently on overflow, and the wrapped difference is what the
            // constructor receives.
            return Current(value1.value - value2.value)
        }

        fun subtract(value1: Temperature, value2: Temperature): Temperature {
            return Temperature(value1.value - value2.value)
        }

        fun subtractScaled(value1: Current, value2: NanoAValue): NanoAValue {
            // Integer division truncates toward zero: Current 123 minus NanoAValue 5 gives 123 /
            // 10 - 5 = 7, and the remainder 3 is dropped.
            return NanoAValue(value1.value / 10 - value2.value)
        }

        fun subtract(value1: NanoAValue, value2: NanoAValue): NanoAValue {
            return NanoAValue(value1.value - value2.value)
        }

        fun subtract(value1: NanoUValue, value2: NanoUValue): NanoUValue {
            return NanoUValue(value1.value - value2.value)
        }

        fun subtractScaled(value1: PicoUValue, value2: NanoUValue): NanoUValue {
            return NanoUValue(value1.value / 10 - value2.value)
        }

        fun subtract(value1: NanoVValue, value2: NanoVValue): NanoVValue {
            return NanoVValue(value1.value - value2.value)
        }

        fun subtractScaled(value1: PicoVValue, value2: NanoVValue): NanoVValue {
            return NanoVValue(value1.value / 10 - value2.value)
        }

        fun subtract(value1: NanoWValue, value2: NanoWValue): NanoWValue {
            return NanoWValue(value1.value - value2.value)
        }

        fun subtractScaled(value1: PicoWValue, value2: NanoWValue): NanoWValue {
            return NanoWValue(value1.value / 10 - value2.value)
        }

        fun subtract(value1: PercentValue, value2: PercentValue): PercentValue {
            return PercentValue(value1.value - value2.value)
        }

        fun subtract(value1: PixelValue, value2: PixelValue): PixelValue {
            return PixelValue(value1.value - value2.value)
        }

        fun subtract(value1: PicoSValue, value2: PicoSValue): PicoSValue {
            return PicoSValue(value1.value - value2.value)
        }

        fun subtract(value1: PicoUValue, value2: PicoUValue): PicoUValue {
            return PicoUValue(value1.value - value2.value)
        }

        fun subtract(value1: PicoVValue, value2: PicoVValue): PicoVValue {
            return PicoVValue(value1.value - value2.value)
        }

        fun subtract(value1: PicoWValue, value2: PicoWValue): PicoWValue {
            return PicoWValue(value1.value - value2.value)
        }

        fun voltageToCurrent(voltageValue: PicoVValue): Current {
            // No factor is applied: a PicoVValue with raw value 5 becomes a Current with raw value
            // 5.
            return Current(voltageValue.value)
        }

        fun powerToResistance(voltageValue: NanoVValue): NanoAValue {
            return NanoAValue(voltageValue.value)
        }

        fun periodToFrequency(secondValue: PicoSValue): FrequencyValue {
            // scaledValue divides by the ratio at the value's precision, so a scaledValue of 0.002
            // gives 500.0. A scaledValue of zero yields Infinity from Double division, and
            // absoluteValue drops the sign of negative periods.
            val scaled = (1 / secondValue.scaledValue).absoluteValue

            return FrequencyValue(scaled)
        }

        fun powerToMagnitude(voltageValue: NanoVValue): NanoUValue {
            return NanoUValue(voltageValue.value)
        }

        fun voltageToScaled(voltageValue: PicoVValue): PicoUValue {
            return PicoUValue(voltageValue.value)
        }

        fun powerToVoltage(voltageValue: NanoVValue): NanoWValue {
            return NanoWValue(voltageValue.value)
        }

        fun voltageToPowerValue(voltageValue: PicoVValue): PicoWValue {
            return PicoWValue(voltageValue.value)
        }
    }
}
