/*
 * Paints its text in grey at 16sp, from the left edge of the bounds and centred vertically. It
 * reports the text's measured width and line height as its intrinsic size, so a text field can
 * size the drawable to fit the text.
 */
package com.belsarix.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a short text, such as a currency symbol, for use as a compound drawable of a text field.
 * Its intrinsic size is the size of the text.
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text) {
        // A null text becomes empty, which gives a width of 0.
        this.text = text == null ? "" : text;
        paint.setColor(Color.GRAY);
        // Converted with the system's display metrics, because no context is given.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                Resources.getSystem().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Centres the text vertically within the bounds.
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: ascent -15, descent 4 and a centre of 20 give a baseline of 25.5, so the glyphs
        // span 10.5 to 29.5 around 20.
        float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, bounds.left, baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so that no fractional pixel of the text is cut off.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: descent 4 minus ascent -15 gives a height of 19.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because anti-aliased text leaves partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
