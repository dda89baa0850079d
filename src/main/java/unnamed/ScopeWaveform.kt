/*
 * ChannelInfo for a single scope channel, holding the values passed in; name is rebuilt from index
 * through ChannelName each time it is read.
 */
package unnamed

import com.brinodex.instr.ChannelName
import com.brinodex.instr.scope.ChannelInfo
import com.brinodex.instr.scope.PixelDataBuilder

class ScopeWaveform(
    override val index: Int,
    override val color: Int,
    override val unit: PixelDataBuilder,
    override val probe: PixelDataBuilder,
    override val offset: Double,
    dataWithoutOffset: IntArray,
    override val range: Float
) : ChannelInfo {

    override val name: String
        get() = ChannelName.channelName(index)
}
