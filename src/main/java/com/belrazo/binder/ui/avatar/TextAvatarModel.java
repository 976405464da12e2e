package com.belrazo.binder.ui.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A cover made of a text: the initials of its first two words, in white on a colour that the text
 * picks from a palette, so that each name keeps its colour.
 */
public class TextAvatarModel extends Drawable {
    private static final int[] PALETTE = {
            0xFF1F6FD0, 0xFF2EB84B, 0xFFF5A623, 0xFF7E57C2, 0xFF26A69A, 0xFFE53935, 0xFF5C6BC0, 0xFF8D6E63
    };

    private final String initials;
    private final boolean circle;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextAvatarModel(String text) {
        this(text, false);
    }

    protected TextAvatarModel(String text, boolean circle) {
        this.initials = initialsOf(text);
        this.circle = circle;
        background.setColor(colorOf(text));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The upper-case first letters of the first two words, "?" for no text.
     */
    public static String initialsOf(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "?";
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (out.length() == 2) {
                break;
            }
            out.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
        }
        return out.toString();
    }

    /**
     * The colour of the text's cover: the same text always gets the same colour.
     */
    public static int colorOf(String text) {
        int hash = text == null ? 0 : text.hashCode();
        return PALETTE[(hash & 0x7FFFFFFF) % PALETTE.length];
    }

    public String getInitials() {
        return initials;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (circle) {
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, background);
        } else {
            canvas.drawRect(bounds, background);
        }
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.4f);
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(initials, bounds.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
