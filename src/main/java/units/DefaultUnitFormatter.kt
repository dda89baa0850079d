/*
 * Presets UnitFormatter with the TimeUnits table in truncating KeepDecimalPlaces mode, capped at
 * one decimal.
 */
package units

import com.brinodex.util.units.PrecisionType

class DefaultUnitFormatter : UnitFormatter(
  units = TimeUnits.units,
  precisionType = PrecisionType.KeepDecimalPlaces,
  significantDigits = 1
)
