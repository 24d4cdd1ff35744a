/*
 * Stand-in for the zxing Android client's result handling, written from the calls of
 * com.libs.zxing.CaptureActivity: parses a scanned result into zxing core's typed result
 * (text, URI, Wi-Fi settings, ...) and logs its type.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ScanResultParser {

    private ScanResultParser() {
    }

    public static ParsedResult parse(Activity activity, Result rawResult) {
        ParsedResult parsed = ResultParser.parseResult(rawResult);
        Log.d(activity.getClass().getSimpleName(), "Scanned " + rawResult.getBarcodeFormat() + " as " + parsed.getType());
        return parsed;
    }
}
