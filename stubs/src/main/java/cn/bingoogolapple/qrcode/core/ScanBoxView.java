/*
 * Stand-in for the BGAQRCode library (cn.bingoogolapple.qrcode, not served by any registry here):
 * the scan box drawn over the camera area: a square frame with a tip text under it.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class ScanBoxView extends View {
    private static final String DEFAULT_TIP_TEXT = "將二維碼放入框內，即可自動掃描";

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipText = DEFAULT_TIP_TEXT;

    public ScanBoxView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(dp(2));
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /**
     * The tip text, never null.
     */
    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float side = Math.min(width, height) * 0.65f;
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        // Only a plain stroked square and the tip text are drawn in this stub, while the library's
        // scan box also draws corner marks and an animated scan line.
        canvas.drawRect(left, top, left + side, top + side, framePaint);
        canvas.drawText(tipText, width / 2f, top + side + dp(28), tipPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
