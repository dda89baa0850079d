/*
 * Holds one channel's header fields as public values written in place; toString shows them
 * together with the average kept in stats.
 */
package waveform;

/**
 * Per-channel header values of a waveform package; stats is filled in when the package is decoded.
 */
public class ChannelDetail {
    /**
     * Fixed at construction, unlike channelIndex, which can be rewritten.
     */
    public final int index;
    public int channelIndex;
    public float channelOffset;
    public short channelFlag;
    public float channelLevel;
    /**
     * Created here and final, so these objects are never null and their fields are filled in
     * place.
     */
    public final ScreenRange frameRange = new ScreenRange();
    public final Counters frameCounters = new Counters();
    public final Stats stats = new Stats();

    public ChannelDetail(int index) {
        this.index = index;
    }

    public static class Counters {
        public short first;
        public short second;
        public short third;
    }

    public static class Stats {
        public float average;
    }

    @Override
    public String toString() {
        return "ChannelDetail{channel=" + channelIndex + ", offset=" + channelOffset + ", flag=" + channelFlag
                + ", level=" + channelLevel + ", frame=" + frameRange + ", average=" + stats.average + '}';
    }
}
