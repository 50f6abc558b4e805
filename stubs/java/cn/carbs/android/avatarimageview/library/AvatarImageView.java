/*
 * Stand-in for the AvatarImageView library, which no registry here serves: draws a filled circle,
 * its colour picked from a small palette by the seed's hashCode, with the text centred in white.
 */
package cn.carbs.android.avatarimageview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarImageView extends ImageView {

    private static final int[] PALETTE = {0xFF1ABC9C, 0xFF3498DB, 0xFF9B59B6, 0xFFE67E22, 0xFFE74C3C, 0xFF34495E};

    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextAndColorSeed(String text, String colorSeed) {
        this.text = text;
        circle.setColor(PALETTE[Math.abs(colorSeed.hashCode() % PALETTE.length)]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, circle);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(r);
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
