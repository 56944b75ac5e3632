/*
 * Stand-in for the BGAQRCode library (cn.bingoogolapple.qrcode, not served by any registry here):
 * the scanner view. The camera is a device, so there is no preview here: the view is a dark
 * placeholder with the scan box, and startCamera / startSpotAndShowRect / stopCamera only keep
 * their state (no camera on the device: the view just stays a placeholder, no error is reported).
 * decodeQRCode decodes a picture file with ZXing and reports a decoded text to the delegate.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public abstract class QRCodeView extends FrameLayout {
    private static final String TAG = "QRCodeView";
    /**
     * Larger pictures are scaled down to about this many pixels on their longer side.
     */
    private static final int MAX_DECODE_SIDE = 1600;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected final ScanBoxView scanBoxView;
    protected Delegate delegate;
    private boolean cameraOpen = false;
    private boolean spotting = false;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0x1A, 0x1A, 0x1A));
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /**
     * Opens the (back) camera for preview. Without a camera the view stays a placeholder.
     */
    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Log.i(TAG, "No camera on this device; the scanner stays a placeholder.");
            return;
        }
        cameraOpen = true;
    }

    /**
     * Shows the scan box and starts recognising (opening the camera first if needed).
     */
    public void startSpotAndShowRect() {
        startCamera();
        spotting = cameraOpen;
        showScanRect();
    }

    /**
     * Stops recognising, closes the camera and hides the scan box.
     */
    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
        scanBoxView.setVisibility(View.GONE);
    }

    public void showScanRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Decodes the barcode in the picture file and reports its text to the delegate's
     * onScanQRCodeSuccess. When the file cannot be read or holds no barcode nothing is reported.
     */
    public void decodeQRCode(String picturePath) {
        String text = decode(picturePath);
        if (text == null) {
            Log.w(TAG, "No barcode decoded from " + picturePath);
            return;
        }
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(text);
        }
    }

    private static String decode(String picturePath) {
        if (picturePath == null) {
            return null;
        }
        Bitmap bitmap = loadBitmap(picturePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            reader.reset();
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static Bitmap loadBitmap(String picturePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, bounds);
        int sampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (sampleSize * 2) >= MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(picturePath, options);
    }
}
