/*
 * Maps each channel type to a fixed ARGB color int for drawing its trace. The list and the
 * when-mapping are separate copies, so the first four list entries must be kept equal by hand to
 * the colors for CH1 through CH4.
 */
package app.chart

import android.graphics.Color
import com.brinodex.base.ChannelType

class ChannelColors {
    companion object {
        // Default colors for channels
        private val channelColors: List<Int> = listOf(
            android.graphics.Color.YELLOW,
            android.graphics.Color.CYAN,
            android.graphics.Color.MAGENTA,
            0xFF46F800.toInt(),
        )

        fun getChannelColors() = channelColors

        fun getColorForChannel(type: ChannelType): Int {
            return when (type) {
                ChannelType.CH1 -> Color.YELLOW
                ChannelType.CH2 -> Color.CYAN
                ChannelType.CH3 -> Color.MAGENTA
                ChannelType.CH4 -> 0xFF46F800.toInt()
                ChannelType.Math -> Color.RED

                // All four reference channels return the same color value.
                ChannelType.Ref1,
                ChannelType.Ref2,
                ChannelType.Ref3,
                ChannelType.Ref4 -> 0xFF6969B9.toInt()
            }
        }
    }
}
