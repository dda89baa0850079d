package waveform;

/**
 * Scratch space for the screen positions and values of the samples shown.
 */
public class SampleBuffer {
    public final int[] positions;
    public final int[] values;
    public int count;

    public SampleBuffer(int[] positions, int[] values, int count) {
        this.positions = positions;
        this.values = values;
        this.count = count;
    }
}
