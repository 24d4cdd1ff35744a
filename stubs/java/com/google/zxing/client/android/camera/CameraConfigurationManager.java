/*
 * Stand-in for the zxing Android client's camera configuration, written from the calls of
 * com.libs.zxing.CaptureActivity: applies the flash state (FlashState) and the preview
 * settings to the camera that the manager has open.
 */
package com.google.zxing.client.android.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.libs.zxing.FlashState;

import java.util.List;

public final class CameraConfigurationManager {

    private final CameraManager manager;

    CameraConfigurationManager(CameraManager manager) {
        this.manager = manager;
    }

    /**
     * Sets the torch on or off as FlashState says and NV21 preview frames; unless in safe mode,
     * also continuous focus where the camera has it. The parameters then go to the camera.
     */
    public void setDesiredCameraParameters(Camera.Parameters parameters, boolean safeMode) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(FlashState.flashOn
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (!safeMode && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        manager.getCamera().setParameters(parameters);
    }
}
