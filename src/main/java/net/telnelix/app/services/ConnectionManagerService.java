/*
 * Follows the tunnel state reported through the SdvnClient state listener. It forwards that state
 * to a bound activity through a Messenger, or shows a notification when the app is in the
 * background. onCreate registers the listener and keeps a static reference for getInstance; onBind
 * replays the current tunnel state through the same listener before returning the binder. Incoming
 * messages set the reply Messenger used for later state reports and ask either to close the
 * progress screen or to start ConnectionService. The connected flag is shared by the three
 * callbacks: it decides whether a background drop shows a notification and whether a new tunnel
 * starts CheckNetpService.
 */
package net.telnelix.app.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import net.telnelix.app.R;
import net.telnelix.app.util.Logger;
import net.telnelix.app.activities.LoginActivity;
import net.telnelix.app.activities.ProgressActivity;
import net.telnelix.app.base.MyApplication;
import net.telnelix.app.base.TopActivityTracker;
import net.telnelix.app.checknetp.CheckNetpService;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.callback.StateListener;

public class ConnectionManagerService extends Service {

    /**
     * Set in onCreate; getInstance returns null until the service has been created.
     */
    private static ConnectionManagerService instance;

    private NotificationManager notificationManager;

    /**
     * Taken from the replyTo of the latest incoming message, so a message sent without replyTo
     * clears it and state reports stop until the next message.
     */
    private Messenger mActivityMessenger;
    private Messenger mServiceMessenger;

    /**
     * True after a tunnel came up while the app was in front, or came up in the background without
     * needing preparation; reset to false at the end of every disconnect callback.
     */
    private boolean connected;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mActivityMessenger = msg.replyTo;
            Logger.debug(this, "mActivityMessenger >> " + mActivityMessenger);
            switch (msg.what) {
                // 111 closes the progress screen and 114 starts ConnectionService; any other code
                // only updates the reply Messenger.
                case 111:
                    // cancel ProgressActivity
                    finishProgressActivity();
                    break;
                case 114:
                    startConnectionService();
                    break;
            }
        }
    };

    // connection state callbacks: connecting, established, disconnected
    private StateListener connectionListener = new StateListener() {
        @Override
        public void onReconnecting() {
            Logger.error(this, "onConecting!!!");

            if (((MyApplication) getApplication()).isAppInForeground()) {
                //  set the current message type
                Message msg = Message.obtain();
                try {
                    // Reports are numbered by callback: 2 reconnecting, 3 established, 4
                    // disconnected.
                    msg.what = 2;
                    if (mActivityMessenger != null) {
                        mActivityMessenger.send(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // In the background a notification appears only if the tunnel had been up, so a
                // reconnect attempt from a never-connected state stays silent.
                if (connected) {
                    showNotification(getString(R.string.string_notification_ticker),
                            getString(R.string.string_notification_text));
                }
            }
        }

        @Override
        public void onTunnelEstablished() {
            Logger.error(this, "onEstablished!!!");

            // Clears the notification that showNotification posts under the same id, since the
            // tunnel is back.
            notificationManager.cancel(110);

            finishProgressActivity();

            // Kept before the flag may change: a second established callback with connected
            // already true starts no probe.
            boolean wasConnected = connected;
            if (((MyApplication) getApplication()).isAppInForeground()) {
                connected = true;

                //  set the current message type
                Message msg = Message.obtain();
                try {
                    msg.what = 3;
                    if (mActivityMessenger != null) {
                        mActivityMessenger.send(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // check the ConnectionService prepare status
                Intent prepIntent = ConnectionService.prepare(ConnectionManagerService.this);
                // A non-null result is not launched here; the client is logged out and connected
                // keeps its previous value.
                if (prepIntent == null) {
                    connected = true;

                    //  start ConnectionService without user intervention
                    startConnectionService();
                } else {
                    SdvnClient.getInstance().logout();
                }
            }

            // newly connected: one probe loop by the probe server's policy, not one per tunnel build
            if (!wasConnected && connected) {
                startService(new Intent(ConnectionManagerService.this, CheckNetpService.class));
            }
        }

        @Override
        public void onDisconnected(int code) {
            Logger.error(this, "onDisconnected!!! disconnect reason:" + code);

            if (!((MyApplication) getApplication()).isAppInForeground()) {
                if (connected) {
                    showNotification(getString(R.string.string_notification_ticker),
                            getString(R.string.string_notification_text));
                }
            } else {
                //  set the current message type
                Message msg = Message.obtain();
                try {
                    msg.what = 4;
                    if (mActivityMessenger != null) {
                        mActivityMessenger.send(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Cleared only after the notification check above, which needs the value from before
            // the disconnect.
            connected = false;
        }
    };

    public static ConnectionManagerService getInstance() {
        return instance;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mServiceMessenger = new Messenger(messageHandler);


        // Known states map onto the callbacks: 3 to established, 2 to reconnecting, anything else
        // to disconnected with code -1, so the flag, notification and probe handling catch up with
        // the current state.
        int currentStatus = SdvnClient.getInstance().getTunnelStatus().getState();

        Logger.debug(this, "currentStatus " + currentStatus);

        if (currentStatus == 3) {
            connectionListener.onTunnelEstablished();
        } else if (currentStatus == 2) {
            connectionListener.onReconnecting();
        } else {
            connectionListener.onDisconnected(-1);
        }


        Logger.debug(this, " onStartCommand ");
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(this, "manager service onCreate");

        instance = this;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // set CMAPI state listener
        SdvnClient.getInstance().setStateListener(connectionListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void startConnectionService() {
        startService(new Intent(this, ConnectionService.class));
    }

    public void finishProgressActivity() {
        Activity topActivity = TopActivityTracker.getInstance().getTopActivity();
        // Only a progress screen on top is closed; the zero transitions make it disappear without
        // animation.
        if (topActivity instanceof ProgressActivity) {
            topActivity.finish();
            topActivity.overridePendingTransition(0, 0);
        }
    }

    private void showNotification(String title, String msg) {

        Context context = this;

        // Checked again here, so a call made while the app is in front posts nothing.
        if (!((MyApplication) getApplication()).isAppInForeground()) {
            Intent notificationIntent = new Intent(context, LoginActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Tapping opens LoginActivity without keeping it in history, and the notification
            // cancels itself on tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(context).setAutoCancel(true).setTicker(title)
                    .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
                    .setContentText(msg).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE).build();

            // Posting under the same id replaces any earlier notification instead of stacking.
            notificationManager.notify(110, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the client calling into a destroyed service; cancelAll
        // removes every notification this app has shown.
        SdvnClient.getInstance().setStateListener(null);
        notificationManager.cancelAll();
    }


}
