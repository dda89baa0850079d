/*
 * Renders the remaining elements of byte, float and int NIO buffers as comma-separated text for
 * debugging. Each method reads from the current position to the limit and then restores the saved
 * position, so the caller's buffer is left where it was.
 */
package com.brinodex.util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BufferUtil {
    public static String toByteString(ByteBuffer buffer) {
        StringBuilder sb = new StringBuilder();

        int position = buffer.position();
        while (buffer.hasRemaining()) {
            // Each byte is cast straight to a char rather than printed as a number, and every
            // element is followed by a comma, leaving a trailing one.
            sb.append((char) buffer.get());
            sb.append(",");
        }
        // Restoring the saved position undoes the get() calls; an empty buffer yields an empty
        // string.
        buffer.position(position);

        return sb.toString();
    }

    public static String floatBufferToString(FloatBuffer ffb) {
        StringBuilder sb = new StringBuilder();

        int position = ffb.position();
        while (ffb.hasRemaining()) {
            sb.append(ffb.get());
            sb.append(", ");
        }
        ffb.position(position);
        return sb.toString();
    }

    public static String intBufferToString(IntBuffer ffb) {
        StringBuilder sb = new StringBuilder();

        int position = ffb.position();
        while (ffb.hasRemaining()) {
            sb.append(ffb.get());
            sb.append(", ");
        }
        ffb.position(position);
        return sb.toString();
    }

}
