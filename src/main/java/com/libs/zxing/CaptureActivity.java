/*
 * Runs a barcode-scanning screen. Each resume builds a fresh CameraManager and opens the camera
 * once the preview surface exists, either right away or from surfaceCreated, then hands decoding
 * to a CaptureActivityHandler. A decoded result reaches returnResult, which beeps for live scans
 * and finishes the activity with the text in the "result" extra under result code 2. hasSurface
 * records whether the preview surface survived a pause, and handler is null whenever the camera
 * pipeline is stopped. The flash button flips the shared FlashState flag, then restarts the
 * pipeline by calling onPause and onResume.
 */
package com.libs.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.decode.BeepManager;
import com.google.zxing.client.android.decode.CaptureActivityHandler;
import com.google.zxing.client.android.decode.InactivityTimer;
import com.google.zxing.client.android.decode.ViewfinderView;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ScanResultParser;

import java.io.IOException;
import java.util.Collection;

import net.telnelix.app.R;

/**
 * This activity opens the camera, scans for a barcode and returns the
 * decoded text to the caller as the activity result.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    private CaptureActivityHandler handler;

    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private CameraManager cameraManager;
    ImageView backButton;
    ImageView flashButton;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Keeps the display awake for as long as this window is shown, so a slow scan is not cut
        // off by the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        backButton = findViewById(R.id.button_back);
        flashButton = findViewById(R.id.button_openorcloseClick);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flashButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // cameraManager is first assigned in onResume, so taps before then do nothing.
                if (cameraManager != null) {
                    FlashState.flashOn = !FlashState.flashOn;

                    if (FlashState.flashOn){
                        flashButton.setImageResource(R.drawable.mzw_camera_close);
                    }else{
                        flashButton.setImageResource(R.drawable.mzw_camera_open);
                    }
                    cameraManager.getConfigManager().setDesiredCameraParameters(cameraManager.getCamera().getParameters(), false);
                    // onPause closes the driver and quits the handler; onResume then builds a new
                    // CameraManager and, because hasSurface is still true, reopens the camera
                    // through initCamera.
                    onPause();
                    onResume();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is made on every resume; the one closed in onPause is never reused.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Cleared so that initCamera builds a fresh CaptureActivityHandler for the new camera
        // manager.
        handler = null;
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are needed for camera preview on old Android versions; newer
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        beepManager.updatePrefs();
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // The handler is quit before the driver is closed, so decoding stops before the camera it
        // reads from goes away.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // While the surface is alive the callback stays registered, and onResume will not add it
        // again because hasSurface is true.
        if (!hasSurface) {
            SurfaceView surfaceView = findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and unlisted keys get default handling. Focus, camera and both volume keys are
        // consumed by returning true, with focus and camera falling through to the volume-down
        // case.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            // 拍照
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // 屏蔽聚焦
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 屏蔽音量- doNothing
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 屏蔽音量+ doNothing
                return true;
            default:
                return super.onKeyDown(keyCode, event);

        }

    }

    /**
     * Holds a result that arrived while no handler existed, until a later decodeSucceeded call can
     * post it.
     */
    private Result lastResult;

    /**
     * Handler scan result
     *
     * @param barcode
     * @param result
     */
    private void decodeSucceeded(Bitmap barcode, Result result) {
        // Example: a result that arrives while handler is null is stored here. After initCamera
        // builds a handler it calls decodeSucceeded(null, null), which finds lastResult set, posts
        // it as a decode_succeeded message and clears it.
        if (handler == null) {
            lastResult = result;
            return;
        }
        if (result != null) {
            lastResult = result;
        }
        if (lastResult != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, lastResult);
            handler.sendMessage(message);
        }
        lastResult = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Guards against starting the camera twice if the callback fires while a surface is
        // already recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With this false, the next onResume registers the callback and waits for a new surface.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void returnResult(final Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        ScanResultParser.parse(this, rawResult);
        // Only a live scan passes a barcode bitmap, so only live scans beep.
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            beepManager.playBeepSound();
        }
        final String text = rawResult.getText();

        Intent intent = new Intent();
        intent.putExtra("result", text);
        // The caller reads the text from the "result" extra and must expect result code 2.
        setResult(2, intent);
        finish();

    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder
     *            The surface object which the camera will draw preview frames
     *            into.
     */

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback can arrive after the camera is already open; reopening is
        // skipped.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, viewfinderView, decodeFormats,
                        characterSet, cameraManager);
            }
            // Delivers any result that was stored while the handler did not yet exist.
            decodeSucceeded(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            Toast.makeText(this, R.string.camera_problem, Toast.LENGTH_SHORT).show();
            // A camera I/O failure closes the screen, while the RuntimeException branch below only
            // shows a toast and leaves it open.
            finish();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            Toast.makeText(this, R.string.framwork_problem, Toast.LENGTH_SHORT).show();
        }
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
}
