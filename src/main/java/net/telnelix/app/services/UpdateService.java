/*
 * Downloads an APK from the URL passed in the starting intent, shows progress in a custom
 * notification and, when the file is signed like the running app, opens the system installer on
 * it. onStartCommand builds the notification, creates a DownloadHandler on the calling thread's
 * looper and starts a worker thread. The worker writes the file, then reports to the handler by
 * message code: 0 shows a toast, 3 redraws the progress bar, 2 installs and stops the service, 4
 * shows a failure toast and removes the notification. The progress field is written by the worker
 * and read by the handler.
 */
package net.telnelix.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import net.telnelix.app.R;
import net.telnelix.app.util.AppInfo;
import net.telnelix.app.util.Logger;
import net.telnelix.app.base.MyApplication;

public class UpdateService extends Service {

    private NotificationManager notificationManager;
    private Notification notification;

    private RemoteViews remoteViews;

    private File downloadFile = null;

    /**
     * Last percent shown; the worker raises it only in steps of five or more, and the handler
     * draws it and resets it after a successful download.
     */
    private int progress = 0;
    private int notificationId = 20070820;

    private DownloadHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = getString(R.string.app_name) + " " + getString(R.string.Update);
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        remoteViews = new RemoteViews(getPackageName(), R.layout.update_progress);

        notification.contentView = remoteViews;

        notificationManager.notify(notificationId, notification);

        // Looper.myLooper() is the looper of the thread running onStartCommand, which for a
        // service is the main thread, so toasts and notification updates run there.
        handler = new DownloadHandler(Looper.myLooper(), this);
        // Draws the bar at the current progress before any bytes arrive.
        handler.sendMessage(handler.obtainMessage(3, 0));
        handler.sendMessage(handler.obtainMessage(0, getString(R.string.Downloading)));
        // A missing extra gives a null URL, which makes new URL throw on the worker and ends in
        // the failure message.
        String updateUrl = intent.getStringExtra("update_url");
        startDownload(updateUrl);

        // a restart after the process was killed would come without the intent and its url
        return START_NOT_STICKY;
    }

    private void startDownload(final String updateUrl) {
        new Thread() {
            public void run() {
                try {
                    long downloadSize = 0;
                    URL url = new URL(updateUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(3000);
                    // getContentLength is -1 when the server sends no length, which makes every
                    // computed percent negative, so the bar never advances.
                    long updateTotalSize = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    if (is != null) {
                        Log.d("Telnelix: ", "update url: " + updateUrl);
                        // The file name is the text after the last slash of the URL, placed in the
                        // public Downloads folder; an earlier file of that name is replaced.
                        downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" +
                                updateUrl.substring(updateUrl.lastIndexOf("/") + 1));
                        Log.d("Telnelix", "download file: " + downloadFile.getAbsolutePath());
                        if (downloadFile.exists()) downloadFile.delete();
                        downloadFile.createNewFile();
                        // closed also when a read or write throws
                        try (BufferedInputStream bis = new BufferedInputStream(is);
                             FileOutputStream fos = new FileOutputStream(downloadFile);
                             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                            byte[] buf = new byte[1024];
                            int len = 0;
                            while ((len = bis.read(buf)) != -1) {
                                bos.write(buf, 0, len);
                                downloadSize += len;
                                // With a total of 4,096 bytes: 256 bytes gives 6, and 6 - 0 >= 5
                                // redraws; 384 gives 9, only 3 above 6, so it is skipped; 512
                                // gives 12 and redraws.
                                int prog = (int) (((double) downloadSize / (double) updateTotalSize) * 100);
                                if ((prog - progress) >= 5) {
                                    progress = prog;
                                    handler.sendMessage(handler.obtainMessage(3, progress));
                                }
                            }

                            bos.flush();
                        }
                    }

                    Message message;
                    // A file whose signatures differ from the installed app's is deleted and
                    // reported as a failure instead of being installed.
                    if (downloadFile != null && !hasSameSignatures(downloadFile)) {
                        downloadFile.delete();
                        message = handler.obtainMessage(4, getString(R.string.DownloadFail));
                    } else {
                        message = handler.obtainMessage(2, downloadFile);
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(4, getString(R.string.DownloadFail)));
                }
            }
        }.start();
    }

    /**
     * Compares the archive's signatures with the installed package's as sets, so order does not
     * matter. A missing or empty set on either side, or an unreadable archive, counts as a
     * mismatch.
     */
    private boolean hasSameSignatures(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File apkFile, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        // From Android N a file Uri cannot be handed to another app, so the file is shared through
        // the FileProvider whose authority is the package name plus .fileprovider, with read
        // access granted to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = AppInfo.getPackageName() + ".fileprovider";
            Logger.debug("authority=" + authority + "  file  " + apkFile.getAbsolutePath());
            uri = FileProvider.getUriForFile(MyApplication.getAppContext(), authority, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    class DownloadHandler extends Handler {
        private Context context;

        public DownloadHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        // Reset so a later download in the same service starts its five-percent
                        // steps from zero.
                        progress = 0;
                        notificationManager.cancel(notificationId);
                        installApk((File) msg.obj, context);
                        stopSelf();
                        break;
                    case 3:
                        // Uses the progress field, not msg.obj, so the text and the bar show the
                        // last value the worker stored.
                        remoteViews.setTextViewText(R.id.update_ptDownload, getString(R.string.Download) + progress + "%");
                        remoteViews.setProgressBar(R.id.update_pbDownload, 100, progress,
                                false);
                        notification.contentView = remoteViews;
                        notificationManager.notify(notificationId, notification);
                        break;
                    case 4:
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
                                .show();
                        // On failure the progress notification is removed.
                        notificationManager.cancel(notificationId);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
