/*
 * Converts between nanosecond times and ruler values. formatTime picks the largest unit (s, ms, us
 * or ns) that the time reaches and rounds the value to two decimals. It pairs that value with a
 * scale step in ScaleValue. parseTime reads a number with a unit suffix back into nanoseconds.
 */
package app.scale

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class TimeScaleConverter {

    companion object {

        /**
         * 时间转化为标尺值
         */
        fun formatTime(timeNs: Long): ScaleValue {
            val decimalFormat = DecimalFormat("###0.00", DecimalFormatSymbols(Locale.CHINA))

            //秒
            return if (timeNs / 1000000000 >= 1) {
                decimalFormat.format(timeNs * 1.0 / 1000000000).toDouble()
                    .let { ScaleValue("s", 1.0, it) }
            } else if (timeNs / 1000000 >= 1) {
                decimalFormat.format(timeNs * 1.0 / 1000000).toDouble()
                    .let {
                        when {
                            // Example: 250000000 ns becomes 250.0 ms, and 250/100 >= 1 picks step
                            // 100.0; 25 ms would pick 10.0 and 5 ms would pick 1.0.
                            it / 100 >= 1 -> ScaleValue("ms", 100.0, it)
                            it / 10 >= 1 -> ScaleValue("ms", 10.0, it)
                            else -> ScaleValue("ms", 1.0, it)
                        }
                    }
            } else if (timeNs / 1000 >= 1) {
                decimalFormat.format(timeNs * 1.0 / 1000).toDouble()
                    .let {
                        when {
                            it / 100 >= 1 -> ScaleValue("us", 100.0, it)
                            it / 10 >= 1 -> ScaleValue("us", 10.0, it)
                            else -> ScaleValue("us", 1.0, it)
                        }
                    }
            } else {
                decimalFormat.format(timeNs * 1.0).toDouble()
                    .let { ScaleValue("ns", 100.0, it) }
            }
        }

        /**
         * 标尺值转为时间
         */
        fun parseTime(tmpTime: String): Long {
            return if (tmpTime.isEmpty()) {
                0L
            } else {
                try {
                    val value: Double
                    val unitIn = when {
                        // Order matters: "ns", "us" and "ms" all end in "s", so the bare seconds
                        // case must come last or it would misread them.
                        tmpTime.lowercase().endsWith("ns") -> {
                            value = tmpTime.lowercase().replace("ns", "").toDouble()
                            1.0 //单位为ns
                        }

                        tmpTime.lowercase().endsWith("us") -> {
                            value = tmpTime.lowercase().replace("us", "").toDouble()
                            1000.0
                        }

                        tmpTime.lowercase().endsWith("ms") -> {
                            value = tmpTime.lowercase().replace("ms", "").toDouble()
                            1000000.0 //单位为ns
                        }

                        else -> {
                            // Example: "1.5s" gives 1.5 * 1000000000 = 1500000000 ns.
                            value = tmpTime.lowercase().replace("s", "").toDouble()
                            1000000000.0 //单位为ns
                        }
                    }
                    (value * unitIn).toLong()
                } catch (e: Exception) {
                    // Unparsable text yields 0, the same as an empty string.
                    0L
                }
            }
        }
    }

    data class ScaleValue(val itemUnit: String="", val itemValue: Double=0.0, val value: Double=0.0)
}
