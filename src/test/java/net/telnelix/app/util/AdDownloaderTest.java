package net.telnelix.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ad image's conditional download from the web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloaderTest {
    private static final String URL = "http://client.example/images/Phone/photo1.png", NAME = "ADPhoto1.png";
    private final Context context = RuntimeEnvironment.getApplication();

    private String etag() {
        // Gives the empty string while no ETag is stored, which the first wait relies on.
        return ConfigPrefs.getConfig(context, "ad_pager_e_tag", "");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds, then fails the test if
        // the condition still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void storedValuesAreSentAndAnUnchangedImageKeepsTheFile() throws Exception {
        File ad = new File(context.getFilesDir(), NAME);
        byte[] served = Files.readAllBytes(Paths.get("stubs/www/client.example/images/Phone/photo1.png"));
        AdDownloader.download(context, URL, NAME);
        await(() -> !etag().isEmpty());
        assertArrayEquals(served, Files.readAllBytes(ad.toPath()));
        assertFalse(ConfigPrefs.getConfig(context, "ad_pager_last_modified", "").isEmpty());

        // the stored values make the server answer 304: the file stays as it is
        Files.write(ad.toPath(), new byte[]{1});
        AdDownloader.download(context, URL, NAME);
        // The second download stores nothing new, so its end is seen only in the log: a line under
        // the tag {SDVN} ending in the response code.
        await(() -> ShadowLog.getLogsForTag("{SDVN}").stream().anyMatch(log -> log.msg.endsWith("response code: 304")));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(ad.toPath()));

        // a stale ETag fetches the image again, with its new values
        String current = etag();
        // The stub server judges by If-None-Match alone when that header is present, so a
        // non-matching ETag forces a 200 even though the stored Last-Modified date would still
        // match.
        ConfigPrefs.putConfig(context, "ad_pager_e_tag", "\"stale\"");
        AdDownloader.download(context, URL, NAME);
        // The server derives its ETag from the content, so getting back the value saved before
        // shows the image was fetched again.
        await(() -> current.equals(etag()));
        assertArrayEquals(served, Files.readAllBytes(ad.toPath()));
    }

    @Test
    public void aBrokenDownloadKeepsTheLastAd() throws Exception {
        File ad = new File(context.getFilesDir(), NAME);
        Files.write(ad.toPath(), new byte[]{1});
        // Port 0 asks for any free port; with a backlog of 1 on loopback, only this test's single
        // connection is expected.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AdDownloader.download(context, "http://127.0.0.1:" + server.getLocalPort() + "/ad.png", NAME);
            try (Socket client = server.accept()) {
                // Discards the request up to the blank line that ends its headers before
                // answering.
                for (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream())); !in.readLine().isEmpty(); ) ;
                // Promises 1000 bytes but sends 4 and closes, so the download ends with a short
                // body.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npart".getBytes());
            }
        }
        await(() -> ShadowLog.getLogsForTag("{SDVN}").stream().anyMatch(log -> log.msg.endsWith("response code: 200")));
        // The 200 is logged when the status is read, before the body fails; the extra half second
        // lets the failed download finish before the old file is checked.
        Thread.sleep(500);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(ad.toPath()));
    }
}
