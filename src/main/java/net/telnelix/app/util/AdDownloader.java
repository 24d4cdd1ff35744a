/*
 * Fetches an ad archive in the background with a conditional HTTP request and saves it under the
 * app's files directory. The Last-Modified and ETag values from the last saved download are read
 * from ConfigPrefs and sent back as If-Modified-Since and If-None-Match. The body is streamed into
 * a ".tmp" file that is renamed to adZipName, and the new validators are stored only after that
 * rename step.
 */
package net.telnelix.app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告页下载器
 *
 */
public class AdDownloader {

    private static final String SDVN = "{SDVN}";

    public static void download(Context context, String url, final String adZipName) {
        // Both default to an empty string when nothing has been stored yet.
        String last_modified = ConfigPrefs.getConfig(context, "ad_pager_last_modified", "");
        String e_tag = ConfigPrefs.getConfig(context, "ad_pager_e_tag", "");
        Log.e(SDVN, "If-Modified-Since: " + last_modified);
        Log.e(SDVN, "ETag: " + e_tag);
        OkHttpClient client = new OkHttpClient();
        // Conditional request based on the stored Last-Modified / ETag values
        Request request = new Request.Builder()
                .url(url)
                .addHeader("If-Modified-Since", last_modified)
                .addHeader("If-None-Match", e_tag)
                .build();

        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread rather
        // than the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(SDVN, "DownloadNewAD failure: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e(SDVN, "DownloadNewAD response code: " + response.code());

                // isSuccessful covers only 2xx codes, so a 304 Not Modified reply also ends here,
                // leaving the saved file and stored validators unchanged.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                Headers responseHeaders = response.headers();
                String new_last_modified = "";
                String new_e_tag = "";
                // Names are compared with exact case, and a header that is missing leaves an empty
                // string, which is then stored as the new validator.
                for (int i = 0; i < responseHeaders.size(); i++) {
                    if ("Last-Modified".equals(responseHeaders.name(i))) {
                        new_last_modified = responseHeaders.value(i);
                        Log.e(SDVN, "DownloadNewAD response Last-Modified: " + new_last_modified);
                    }
                    if ("ETag".equals(responseHeaders.name(i))) {
                        new_e_tag = responseHeaders.value(i);
                        Log.e(SDVN, "DownloadNewAD response ETag: " + new_e_tag);
                    }
                }

                // written aside and moved in place when complete, so a broken download keeps the last ad
                File file = new File(context.getFilesDir(), adZipName + ".tmp");
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024 * 100];
                    int ch = 0;
                    // Copies the body in chunks of up to 100 KB, writing only the ch bytes that
                    // each read returned.
                    while ((ch = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, ch);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The validators are saved after the file is in place, so the next request
                    // asks only for something newer than this file.
                    file.renameTo(new File(context.getFilesDir(), adZipName));
                    ConfigPrefs.putConfig(context, "ad_pager_last_modified", new_last_modified);
                    ConfigPrefs.putConfig(context, "ad_pager_e_tag", new_e_tag);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
