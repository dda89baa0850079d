package app.channel

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Number text for labels: at most three decimals, no trailing zeros, '.' as decimal point.
 */
object ChannelAddHelper {
    fun format(value: Double): String = DecimalFormat("0.###", DecimalFormatSymbols(Locale.US)).format(value)
}
