/*
 * Tests CaptureActivity under Robolectric by handing it NV21 preview frames through the shadow
 * camera. `start` registers one back camera or none, builds the activity with the given intent,
 * and fires `surfaceCreated` on the preview's fake holder so the activity opens the camera.
 * `frame` builds a white buffer with an optional QR code drawn into it. After each frame the tests
 * idle the main looper so that the posted decode result is handled. The cases are: a frame without
 * a code keeps scanning; a decoded text finishes the activity with result code 2; the scan round
 * trip from NewMainActivity to its web view; no camera; and the flash toggle.
 */
package com.libs.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import net.telnelix.app.R;
import net.telnelix.app.TestApplication;
import net.telnelix.app.activities.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** The scan screen with a back camera or none, its preview surface created. */
    private static CaptureActivity start(boolean backCamera, Intent intent) {
        // Starts from an empty camera list, so that `backCamera` false leaves the activity with no
        // camera at all.
        ShadowCamera.clearCameraInfo();
        if (backCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, info);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Loops over a copy of the callback list, so a callback that changes the holder's list
        // during `surfaceCreated` cannot disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            // The fake holder does not report a surface by itself; this call is what lets the
            // activity open the camera and start the preview that the first test checks.
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** A 640x480 NV21 preview frame: white with the QR code of text (if any) in the luminance plane, chroma 128. */
    private static byte[] frame(String text) throws Exception {
        // Full-resolution luminance followed by interleaved chroma at a quarter of the samples:
        // 640*480 = 307200 plus 153600 gives 460800 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        // 128 is the neutral chroma value, so the frame carries no colour and only luminance
        // matters to the decoder.
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // The 300x300 code is centred: (640-300)/2 = 170 columns and (480-300)/2 = 90
                    // rows of margin; set modules become black (0) on white.
                    nv21[(y + 90) * WIDTH + x + 170] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }

    @Test
    public void frameWithoutCodeAsksForNextOneWhoseTextIsReturned() throws Exception {
        CaptureActivity activity = start(true, new Intent());
        Camera camera = activity.getCameraManager().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        // A blank frame decodes to nothing, and the activity must stay open.
        shadowOf(camera).invokePreviewCallback(frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // This frame is decoded only because the activity asked for another preview frame after
        // the failed one.
        shadowOf(camera).invokePreviewCallback(frame("vpn://join?net=42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("vpn://join?net=42", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void scanFromMainScreenReachesTheWebPage() throws Exception {
        // NewMainActivity is opened with a live session, so log in first.
        TestApplication.logIn(Robolectric.setupActivity(Activity.class), "91234567@cmhk", "Sky-2048");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.img_scan_qr_code).performClick();
        // The scan button's request is reused when building CaptureActivity and again in
        // `receiveResult`, so main gets the result under the request it started.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity capture = start(true, scan);
        shadowOf(capture.getCameraManager().getCamera()).invokePreviewCallback(frame("join net 7"));
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Main passes the scanned text to the page as a quoted JavaScript argument.
        assertEquals("javascript:setScanResult(\"join net 7\")",
                shadowOf((WebView) main.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void noBackCameraShowsCameraProblemAndCloses() {
        CaptureActivity activity = start(false, new Intent());
        // With no back camera registered, the activity shows the `camera_problem` toast and
        // finishes instead of scanning.
        assertEquals(activity.getString(R.string.camera_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashButtonTogglesTorchAndIcon() {
        // `flashOn` is a static, so it is reset here so that the first click always switches the
        // torch on, whatever an earlier test left.
        FlashState.flashOn = false;
        CaptureActivity activity = start(true, new Intent());
        // The camera is made to list torch among its supported flash modes before the button is
        // pressed.
        shadowOf(activity.getCameraManager().getCamera().getParameters()).setSupportedFlashModes(
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        ImageView flash = activity.findViewById(R.id.button_openorcloseClick);

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.getCameraManager().getCamera().getParameters().getFlashMode());
        // While the torch is on, the button shows `mzw_camera_close`; the second click restores
        // `FLASH_MODE_OFF` and `mzw_camera_open`.
        assertEquals(R.drawable.mzw_camera_close, shadowOf(flash.getDrawable()).getCreatedFromResId());

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.getCameraManager().getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.mzw_camera_open, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }
}
