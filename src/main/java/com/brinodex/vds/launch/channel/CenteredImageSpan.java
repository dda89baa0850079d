/*
 * Overrides ImageSpan drawing so the drawable's vertical midpoint sits halfway between the ascent
 * and descent lines of the current paint's font.
 */
package com.brinodex.vds.launch.channel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws its drawable vertically centered on the text line; the spanned text itself is not drawn.
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Example: with baseline y=100, ascent -30 and descent 8, the text midpoint is 89; with
        // bounds top 0 and bottom 20, the drawable midpoint is 10, so yPos is 79.
        int yPos = (int) ((fontMetrics.ascent + y + y + fontMetrics.descent) / 2
                - (b.getBounds().bottom + b.getBounds().top) / 2);

        canvas.save();
        canvas.translate(x, yPos);
        b.draw(canvas);
        canvas.restore();
    }
}
