/*
 * Stand-in for the zxing Android client's capture handler, written from the calls of
 * com.libs.zxing.CaptureActivity: starts the preview, asks the camera manager for one frame at
 * a time, decodes each with zxing core and hands a result to CaptureActivity.returnResult.
 */
package com.google.zxing.client.android.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.libs.zxing.CaptureActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.telnelix.app.R;

public final class CaptureActivityHandler extends Handler {

    private static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();

    /** Starts the preview and asks for the first frame; QR codes unless formats are given. */
    public CaptureActivityHandler(CaptureActivity activity, ViewfinderView viewfinderView,
                                  Collection<BarcodeFormat> decodeFormats, String characterSet,
                                  CameraManager cameraManager) {
        // Decoding runs in handleMessage on the main looper, so each frame is decoded on the main
        // thread, unlike zxing's own client handler, which passes frames to a separate decode
        // thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this, R.id.decode);
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.decode_succeeded) {
            Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
            activity.returnResult((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            cameraManager.requestPreviewFrame(this, R.id.decode);
        }
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            sendEmptyMessage(R.id.decode_failed);
            return;
        } finally {
            reader.reset();
        }
        Message message = obtainMessage(R.id.decode_succeeded, result);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }

    /** Stops the preview and drops the frames and results not yet handled. */
    public void quitSynchronously() {
        cameraManager.stopPreview();
        removeMessages(R.id.decode);
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
