/*
 * Subtraction operator and conversion shortcuts for unit values, all delegating to UnitOperations.
 * minus first requires equal symbols, then chooses by the concrete types of both operands within
 * that symbol. Same-type pairs go to subtract, mixed pairs go to subtractScaled, and any pair not
 * listed yields EmptyValue.
 */
package units

/**
 * Two EmptyValue operands share the empty symbol, so they pass the first check and end in the
 * outer else, giving another EmptyValue.
 */
infix operator fun UnitValue.minus(other: UnitValue): UnitValue {
    // first we check the easy thing
    if (this.symbol != other.symbol) {
        // Mismatched units are not an error: the caller gets an EmptyValue, which formats to an
        // empty string.
        return EmptyValue()
    }

    // then we test specifics
    return when (this.symbol) {
        "A" -> when {
            this is Current && other is Current -> {
                UnitOperations.subtract(this, other)
            }
            this is Current && other is NanoAValue -> {
                UnitOperations.subtractScaled(this, other)
            }
            // Arguments are swapped to fit subtractScaled's signature, so the result is the other
            // operand scaled minus this one: NanoAValue 5 minus Current 100 gives 100 / 10 - 5 =
            // 5.
            this is NanoAValue && other is Current -> {
                UnitOperations.subtractScaled(other, this)
            }
            this is NanoAValue && other is NanoAValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "U" -> when {
            this is PicoUValue && other is PicoUValue -> {
                UnitOperations.subtract(this, other)
            }
            // Same pattern as the current branch: the PicoUValue is divided by 10 and a NanoUValue
            // is returned; the V and W branches mirror it.
            this is PicoUValue && other is NanoUValue -> {
                UnitOperations.subtractScaled(this, other)
            }
            this is NanoUValue && other is PicoUValue -> {
                UnitOperations.subtractScaled(other, this)
            }
            this is NanoUValue && other is NanoUValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "V" -> when {
            this is PicoVValue && other is PicoVValue -> {
                UnitOperations.subtract(this, other)
            }
            this is PicoVValue && other is NanoVValue -> {
                UnitOperations.subtractScaled(this, other)
            }
            this is NanoVValue && other is PicoVValue -> {
                UnitOperations.subtractScaled(other, this)
            }
            this is NanoVValue && other is NanoVValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "W" -> when {
            this is PicoWValue && other is PicoWValue -> {
                UnitOperations.subtract(this, other)
            }
            this is PicoWValue && other is NanoWValue -> {
                UnitOperations.subtractScaled(this, other)
            }
            this is NanoWValue && other is PicoWValue -> {
                UnitOperations.subtractScaled(other, this)
            }
            this is NanoWValue && other is NanoWValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "%" -> when {
            // The "%", "pix", "s" and "°" branches accept only one same-type pair each, so any
            // other pair of types under these symbols gives EmptyValue.
            this is PercentValue && other is PercentValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "pix" -> when {
            this is PixelValue && other is PixelValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "s" -> when {
            this is PicoSValue && other is PicoSValue -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        "°" -> when {
            this is Temperature && other is Temperature -> {
                UnitOperations.subtract(this, other)
            }
            else -> EmptyValue()
        }
        else -> EmptyValue()
    }
}

/**
 * These conversions only rewrap the raw value in the target type, with no scaling between units.
 */
fun PicoVValue.voltageToCurrent(): Current {
    return UnitOperations.voltageToCurrent(this)
}

fun NanoVValue.powerToResistance(): NanoAValue {
    return UnitOperations.powerToResistance(this)
}

fun PicoSValue.periodToFrequency(): FrequencyValue {
    return UnitOperations.periodToFrequency(this)
}

fun NanoVValue.powerToMagnitude(): NanoUValue {
    return UnitOperations.powerToMagnitude(this)
}

fun PicoVValue.voltageToScaled(): PicoUValue {
    return UnitOperations.voltageToScaled(this)
}

fun NanoVValue.powerToVoltage(): NanoWValue {
    return UnitOperations.powerToVoltage(this)
}

fun PicoVValue.voltageToPowerValue(): PicoWValue {
    return UnitOperations.voltageToPowerValue(this)
}
