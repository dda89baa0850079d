package timeunit

import com.brinodex.util.units.PrecisionType
import units.PicoScaleUnitsS
import units.UnitFormatter

/**
 * Formats a time given in picoseconds with its unit, e.g. 200000 as 200.0ns.
 */
object TimeFormatter : UnitFormatter(PicoScaleUnitsS.createUnits(), PrecisionType.KeepDecimalPlaces, 1)
