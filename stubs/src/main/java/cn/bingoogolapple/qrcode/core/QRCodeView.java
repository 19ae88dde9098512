/*
 * Stand-in for the camera behind BGA QRCode (cn.bingoogolapple.qrcode), which is not served and
 * needs a camera: the "camera" is an image file named by the system property
 * "bleutility.qrcode.image" (or else the environment variable "BLEUTILITY_QRCODE_IMAGE").
 * startCamera() reports onScanQRCodeOpenCameraError() when no such file exists; spotting decodes
 * the file on a background thread and reports a found code once through onScanQRCodeSuccess() on
 * the main thread; an image without a code reports nothing, as a camera that sees no code.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public abstract class QRCodeView extends View {
    public static final String IMAGE_PROPERTY = "bleutility.qrcode.image";
    public static final String IMAGE_ENV = "BLEUTILITY_QRCODE_IMAGE";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate delegate;
    private File image;
    private boolean showRect;
    /** Counts spotting runs; a decode result counts only while its run is the current one. */
    private int spotRun;
    private boolean spotting;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Decodes the image file; returns the code's text, or null when none is found. */
    protected abstract String decode(String path);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (image != null) {
            return;
        }
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            path = System.getenv(IMAGE_ENV);
        }
        if (path == null || !new File(path).isFile()) {
            handler.post(() -> {
                if (delegate != null) {
                    delegate.onScanQRCodeOpenCameraError();
                }
            });
            return;
        }
        image = new File(path);
        invalidate();
    }

    public void startSpotAndShowRect() {
        showRect = true;
        invalidate();
        if (image == null || spotting) {
            return;
        }
        spotting = true;
        int run = ++spotRun;
        String path = image.getPath();
        new Thread(() -> {
            String text = decode(path);
            handler.post(() -> {
                if (run != spotRun || !spotting) {
                    return;
                }
                spotting = false;
                if (text != null && delegate != null) {
                    delegate.onScanQRCodeSuccess(text);
                }
            });
        }).start();
    }

    public void stopCamera() {
        spotting = false;
        spotRun++;
        showRect = false;
        image = null;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        if (showRect) {
            float side = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
