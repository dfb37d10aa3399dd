/*
 * Opens the camera while the activity is in the foreground, shows its preview on a SurfaceView
 * built in code, and passes each preview frame to a ZXing reader. onResume opens the camera and
 * registers the frame callback, surfaceCreated attaches the surface and starts the preview, and
 * onPause detaches the callback before stopping and releasing the camera. The first frame that
 * decodes sets RESULT_OK with the barcode text and finishes the activity; a frame with no barcode
 * is dropped and the next one is tried.
 */
package com.projects.kluster.cncqatarscan.activirty;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames until one holds a barcode. The barcode text is
 * returned as the extra SCAN_RESULT.
 */
public class SimpleScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Held from onResume to onPause and null outside that span, which is why onPause checks it
     * before releasing.
     */
    private Camera camera;
    /**
     * One reader serves every frame; decodeWithState keeps the readers it has already set up
     * between calls, and the reset after each frame clears their per-frame state.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open returns null when the device has no back-facing camera, and then the
        // activity closes without a result.
        camera = Camera.open();
        if (camera == null) {
            finish();
            return;
        }
        camera.setPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed first so that no frame reaches onPreviewFrame while the
            // camera is being stopped and released; nulling the field afterwards makes a second
            // onPause do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview can start only once the surface exists, so it starts here rather than in
            // onResume.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera on every frame so that the luminance source matches the
        // buffer's layout.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop covers the whole frame (left 0, top 0, full width and height) and is not
            // mirrored; only the first width*height bytes, the luminance plane, are read.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            finish();
        } catch (ReaderException e) {
            // no barcode in this frame: the next one is tried
        } finally {
            reader.reset();
        }
    }
}
