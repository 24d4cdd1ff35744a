package net.telnelix.app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.r;
import okhttp3.u;
import okhttp3.w;
import okhttp3.y;

/**
 * 广告页下载器
 *
 */
public class AdDownloader {

    private static final String SDVN = "{SDVN}";

    public static void download(Context context, String url, final String adZipName) {
        String last_modified = ConfigPrefs.getConfig(context, "ad_pager_last_modified", "");
        String e_tag = ConfigPrefs.getConfig(context, "ad_pager_e_tag", "");
        Log.e(SDVN, "If-Modified-Since: " + last_modified);
        Log.e(SDVN, "ETag: " + e_tag);
        u client = new u();
        // Conditional request based on the stored Last-Modified / ETag values
        w request = new w.a()
                .a(url)
                .b("If-Modified-Since", last_modified)
                .b("If-None-Match", e_tag)
                .a();

        client.a(request).a(new okhttp3.f() {
            @Override
            public void a(okhttp3.e call, IOException e) {
                Log.e(SDVN, "DownloadNewAD failure: " + e.toString());
            }

            @Override
            public void a(okhttp3.e call, y response) throws IOException {
                Log.e(SDVN, "DownloadNewAD response code: " + response.b());

                if (!response.c()) {
                    throw new IOException("Unexpected code " + response);
                }

                r responseHeaders = response.e();
                String new_last_modified = "";
                String new_e_tag = "";
                for (int i = 0; i < responseHeaders.a(); i++) {
                    if ("Last-Modified".equals(responseHeaders.a(i))) {
                        new_last_modified = responseHeaders.b(i);
                        Log.e(SDVN, "DownloadNewAD response Last-Modified: " + new_last_modified);
                    }
                    if ("ETag".equals(responseHeaders.a(i))) {
                        new_e_tag = responseHeaders.b(i);
                        Log.e(SDVN, "DownloadNewAD response ETag: " + new_e_tag);
                    }
                }

                try {
                    InputStream is = response.f().c();
                    File file = new File(context.getFilesDir(), adZipName);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024 * 100];
                    int ch = 0;
                    while ((ch = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, ch);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    ConfigPrefs.putConfig(context, "ad_pager_last_modified", new_last_modified);
                    ConfigPrefs.putConfig(context, "ad_pager_e_tag", new_e_tag);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
