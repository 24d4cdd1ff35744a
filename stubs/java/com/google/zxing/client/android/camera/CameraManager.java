/*
 * Stand-in for the zxing Android client's camera manager, written from the calls of
 * com.libs.zxing.CaptureActivity: opens the back camera, shows its preview on the surface and
 * hands single NV21 preview frames to a handler.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private final Context context;
    private final CameraConfigurationManager configuration = new CameraConfigurationManager(this);
    private final FrameCallback frameCallback = new FrameCallback();
    private Camera camera;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public CameraConfigurationManager getConfigManager() {
        return configuration;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /** Opens the back camera, configures it and shows its preview on the surface. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = Camera.getNumberOfCameras() - 1;
        while (id >= 0) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            id--;
        }
        if (id < 0) {
            throw new IOException("No back-facing camera");
        }
        camera = Camera.open(id);
        int rotation = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY).getRotation() * 90;
        camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
        camera.setPreviewDisplay(holder);
        configuration.setDesiredCameraParameters(camera.getParameters(), false);
    }

    /** Stops the preview and releases the camera. */
    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Starts the preview. */
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Stops the preview; a requested frame is no longer delivered. */
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            frameCallback.handler = null;
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame: it is sent to the handler as message what, with the
     * NV21 bytes in obj and the frame's width and height in arg1 and arg2.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            frameCallback.handler = handler;
            frameCallback.what = what;
            camera.setOneShotPreviewCallback(frameCallback);
        }
    }

    private static final class FrameCallback implements Camera.PreviewCallback {

        private Handler handler;
        private int what;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                handler = null;
            }
        }
    }
}
