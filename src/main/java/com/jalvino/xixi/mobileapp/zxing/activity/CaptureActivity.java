/*
 * Runs a camera preview and turns its frames into barcode text. Frames are requested one at a time
 * through a one-shot preview callback and decoded on a dedicated handler thread. Each outcome is
 * posted back to the main thread, where an empty result re-arms the callback for the next frame.
 * The camera opens once the surface exists and the activity is resumed, whichever comes later, and
 * it is released on pause.
 */
package com.jalvino.xixi.mobileapp.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.events.CaptureEvent;

import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * 扫描二维码/条形码界面
 *
 * Camera preview frames are decoded one at a time on a background thread until one holds a code.
 * The text is then returned as result code 1 with the extra "result", posted as a CaptureEvent,
 * and the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int RESULT_CODE_OK = 1;

    private Camera camera;
    /**
     * Kept after opening so getDisplayOrientation reads the info of the camera that was actually
     * opened.
     */
    private int cameraId = 0;
    private boolean hasSurface = false;
    private SurfaceHolder surfaceHolder;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Created during construction on the main thread, so runnables posted to it run where the
     * camera and activity state are touched.
     */
    private Handler mainHandler = new Handler();
    /**
     * Shared by every decode but used only on the decode thread, and the one-shot callback keeps
     * at most one frame in flight.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the surface is not ready yet, surfaceCreated opens the camera instead; on a later
        // resume the surface may still exist, and this reopens what onPause released.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // openCamera returns at once when a camera is already held, so this call and onResume
        // cannot open it twice.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // The first back-facing camera, else whatever camera 0 is.
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Counting down means the last match assigned is the lowest-numbered back camera; with
            // none, cameraId keeps its earlier value, 0 at first.
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Registered after startPreview; only one frame arrives per registration, and
            // onDecoded registers again when that frame held nothing.
            camera.setOneShotPreviewCallback(this);
        } catch (RuntimeException | IOException e) {
            // A RuntimeException from the camera calls or an IOException from setPreviewDisplay
            // releases whatever was opened and ends the screen.
            closeCamera();
            Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // onDecoded checks this null to ignore a result that arrives after the camera was
            // closed.
            camera = null;
        }
    }

    /**
     * The rotation that shows the back camera's image upright on the current screen.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the difference non-negative before the modulo: a sensor mounted at 90
        // gives 90 in natural rotation, and (90 - 90 + 360) % 360 = 0 with the screen turned to
        // 90.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Read now, while the camera is open, so the decode task needs no camera access of its
        // own.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(text);
                    }
                });
            }
        });
    }

    /**
     * Reads a code from an NV21 preview frame; null when there is none.
     */
    private String decode(byte[] data, int width, int height) {
        // The luminance comes from the frame's first width*height bytes; the crop covers the whole
        // frame and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, found or not, so no reader state carries over to the next
            // frame.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Drops a result that was posted before onPause closed the camera, or one that arrives
        // while the screen is ending.
        if (camera == null || isFinishing()) {
            return;
        }
        if (text == null) {
            // Nothing found in this frame: try the next one.
            camera.setOneShotPreviewCallback(this);
            return;
        }
        closeCamera();
        setResult(RESULT_CODE_OK, new Intent().putExtra("result", text));
        EventBus.getDefault().post(new CaptureEvent(text));
        finish();
    }
}
