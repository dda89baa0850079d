package unnamed

import com.brinodex.instr.scope.ChannelInfo
import com.brinodex.instr.scope.ChannelList
import com.brinodex.instr.scope.ScaleInfo
import com.brinodex.instr.scope.ScaleMode

/**
 * Represents a collection of scope waveforms.
 *
 * @property channels The channel waveforms.
 * @property info The scale info for current waveform set.
 */
class WaveformCollection(
    waveforms: List<ChannelInfo>,
    depth: Int,
    scaleMode: ScaleMode
) : ChannelList {

    /**
     * The given list is kept as is and is not copied.
     */
    override val channels: List<ChannelInfo> = waveforms

    /**
     * Built once, so the scale mode is fixed for this collection.
     */
    override val info: ScaleInfo = ScaleInfoImpl(scaleMode, depth)

    private class ScaleInfoImpl(
            private val mode: ScaleMode,
            depth: Int
    ) : ScaleInfo {

        override val scale = mode
    }
}
