/*
 * Binds the screen to ConnectionManagerService and routes connection codes to one main-thread
 * handler. Once bound, reconnectTask gives the service replyMessenger so it can answer on
 * messageHandler. Codes 2 and 4 send the user back to LoginActivity, and code 3 calls
 * onConnectionReady. onResume also reads the tunnel state from SdvnClient, posts the matching code
 * itself and, on state 3, asks for VPN permission. A granted permission is then passed to the
 * service as message 114.
 */
package net.telnelix.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import net.telnelix.app.R;
import net.telnelix.app.activities.LoginActivity;
import net.telnelix.app.services.ConnectionManagerService;
import net.telnelix.app.util.Logger;
import net.telnelix.app.views.notifications.LoadingDialog;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.SdvnClient;

public class BaseActivity extends AppCompatActivity {
    /**
     * Read in onCreate and on every onResume, so a subclass must call setAutoConnect before
     * super.onCreate to change whether the service is bound.
     */
    private boolean autoConnect = true;
    /**
     * Created on the first showLoading(true) and reused after that, so later calls only change its
     * message.
     */
    private LoadingDialog loadingDialog;

    protected void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoConnect)
            bindService(new Intent(this, ConnectionManagerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        else
            // never bound, so onDestroy has nothing to unbind
            serviceConnection = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Set on connect and cleared on disconnect; onResume and onActivityResult check it for null
     * before sending.
     */
    private Messenger serviceMessenger;
    private Messenger replyMessenger;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(messageHandler);
            // Posting rather than calling run directly puts the first send on the same handler
            // that its retries use.
            messageHandler.post(reconnectTask);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Message.obtain leaves what at 0, so the service gets a what-0 message with a null
            // replyTo before the messenger is dropped.
            Message msg = Message.obtain();
            msg.replyTo = null;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // a retry still queued would send on the cleared messenger
            messageHandler.removeCallbacks(reconnectTask);
            serviceMessenger = null;
        }
    };
    /**
     * Sends a what-0 message whose replyTo is replyMessenger, so the service's answers arrive at
     * messageHandler; it is posted on connect and on each resume while bound.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.replyTo = replyMessenger;
            try {
                // On RemoteException the send is retried every 10 ms until it succeeds or the service
                // disconnects; it is only posted once serviceMessenger has been set.
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                messageHandler.postDelayed(this, 10);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 2 and 4 both hide the dialog and replace this screen with LoginActivity; any
            // other code is ignored.
            switch (msg.what){
                case 2:
                case 4:
                    showLoading(false, "");
                    backToLogin();
                    break;
                case 3:
                    onConnectionReady();
                    break;
            }

        }
    };

    /**
     * Hook for subclasses, run on the main thread each time code 3 is handled, whether it came
     * from the service or from onResume, so it can run many times for one screen.
     */
    protected void onConnectionReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoConnect) {
            if (serviceMessenger != null)
                messageHandler.post(reconnectTask);
            // Example: state 3 queues code 3 and then asks for permission, so onConnectionReady
            // runs after this method returns. State 2 queues code 2, and any other value queues
            // code 4; both lead to backToLogin.
            int status = SdvnClient.getInstance().getTunnelStatus().getState();
            if (status == 3) {
                messageHandler.sendEmptyMessage(3);
                requestVpnPermission();
            } else if (status == 2) {
                messageHandler.sendEmptyMessage(2);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when autoConnect was off or after an earlier onDestroy, so each binding is released
        // at most once.
        if (serviceConnection != null)
            unbindService(serviceConnection);
        serviceConnection = null;
    }

    /**
     * True while the consent screen is open, so repeated resumes in state 3 launch it only once;
     * onActivityResult clears it on either outcome.
     */
    private boolean authorizing;

    private void requestVpnPermission() {
        // A null Intent is treated as already granted: RESULT_OK is passed straight into
        // onActivityResult. Otherwise the returned Intent is launched with request code 100.
        Intent it = ConnectionService.prepare(this);
        Logger.debug(this, it == null ? " 已授权 " : " 未授权 ");
        if (it != null) {
            if (!authorizing) {
                startActivityForResult(it, 100);
                authorizing = true;
            }
        } else {
            onActivityResult(100, Activity.RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100, the one requestVpnPermission uses, is handled here; every other
        // code goes to the superclass.
        if (requestCode == 100) {
            // On success message 114 is sent only while bound and is silently skipped otherwise; a
            // refusal logs the session out through disconnect.
            if (resultCode == Activity.RESULT_OK) {
                Message msg = Message.obtain();
                msg.what = 114;
                try {
                    if (serviceMessenger != null)
                        serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                authorizing = false;
            } else {
                authorizing = false;
                disconnect();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // The dialog stays up until showLoading(false) is called, which in this class happens when
        // code 2 or 4 is handled.
        showLoading(true, getString(R.string.Disconnecting));
        SdvnClient.getInstance().logout();
        Logger.debug(this, "disconnect");
    }

    private void backToLogin() {
        showLoading(false, "");
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        // Finishing after starting login takes this screen off the back stack, so Back does not
        // return to it.
        finish();
        Logger.debug(this, "backToLogin");
    }

    public void showLoading(boolean show, String msg) {
        if (show) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(this, false, msg);
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        } else {
            // Hiding before any dialog was created does nothing.
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }
}
