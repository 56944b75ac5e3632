/*
 * A plain view that draws one filled rectangle from its left edge, covering progress percent of
 * its width at full height in the paint colour. setColor and setProgress both call invalidate, so
 * the bar redraws after either change.
 */
package com.welnonex.pushapp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load bar: fills progress percent of its width in one colour.
 */
public class WebProgress extends View {
    private final Paint paint = new Paint();
    private int progress = 0;

    public WebProgress(Context context) {
        super(context);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a width of 400 and progress 25 put the right edge at 400 * 25 / 100f = 100
        // pixels, and the float division keeps fractional edges.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
