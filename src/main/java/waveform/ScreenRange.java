package waveform;

/**
 * A pixel range on the screen, start and end both included.
 */
public class ScreenRange {
    public int start;
    public int end;

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
