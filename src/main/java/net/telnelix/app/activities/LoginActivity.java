/*
 * Runs a login screen that signs an account in either with a typed password plus an SMS code, or
 * with a stored account and a fixed placeholder password. On creation it binds to
 * ConnectionManagerService and registers a reply Messenger. Tunnel state from SdvnClient is read
 * on start, on each network change and every 50 ms while connecting, and each reading becomes a
 * handler message that shows a loading dialog or opens the main screen. The code button sends the
 * RC4-transformed password over a raw socket on a background thread while a countdown runs. The
 * fields account, password, loginMode and countdownSeconds are shared by the text watchers, the
 * click handlers and that thread.
 */
package net.telnelix.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import net.telnelix.app.R;
import net.telnelix.app.bean.ErrorCodeToResId;
import net.telnelix.app.receiver.DevNetworkBroadcastReceiver;
import net.telnelix.app.services.ConnectionManagerService;
import net.telnelix.app.util.AppToastUtil;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.NetworkUtil;
import net.telnelix.app.util.PrefsUtil;
import net.telnelix.app.util.Rc4Cipher;
import net.telnelix.app.util.StringBytes;
import net.telnelix.app.util.ToastUtil;
import net.telnelix.app.views.notifications.LoadingDialog;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.callback.ResultCallback;

/**
 * Implements NetworkChangeListener, so DevNetworkBroadcastReceiver calls onConnectionChanged while
 * the activity is registered, which is between onStart and onStop.
 */
public class LoginActivity extends Activity implements DevNetworkBroadcastReceiver.NetworkChangeListener {
    @BindView(R.id.et_login_username)
    EditText mEtLoginUsername;
    @BindView(R.id.iv_user_clear)
    ImageView mIvUserClear;
    @BindView(R.id.ll_login_username)
    LinearLayout mLlLoginUsername;
    @BindView(R.id.et_login_password)
    EditText mEtLoginPassword;
    @BindView(R.id.iv_password_clear)
    ImageView mIvPasswordClear;
    @BindView(R.id.ll_login_password)
    LinearLayout mLlLoginPassword;
    @BindView(R.id.ll_login_code)
    LinearLayout mLlLoginCode;
    @BindView(R.id.et_login_code)
    EditText mEtLoginCode;
    @BindView(R.id.btn_get_code)
    Button mBtnGetCode;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    private String account;
    private String password;
    private String smsCode;
    /**
     * Placeholder put into the disabled password field when a stored account is reused; login()
     * compares it case-insensitively and sends an empty password in its place.
     */
    private final String passbyPassword = "ACCOUNT%PASSBY";
    /**
     * Set when the code button is pressed while the network is up; the text watcher enables login
     * in mode 1 only after this.
     */
    boolean codeRequested;

    /**
     * Set to 0 by onResume when SdvnClient holds a stored account, which hides the code row, and
     * set to 1 when fields are typed by hand; the value is passed to loginWithAuth.
     */
    private int loginMode = 1;
    private String authCode = "";
    /**
     * Time of the last back press that showed the exit tip, used by onBackPressed for the
     * two-second window.
     */
    private long lastBackPressTime = 0l;

    //region ================= Service Connection =====================
    private Messenger serviceMessenger;
    /**
     * Wraps messageHandler, so any reply the service sends to this replyTo is handled on the main
     * thread.
     */
    private Messenger replyMessenger;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(messageHandler);
            // Registration runs on the handler rather than inline, so bindRunnable can repost
            // itself when the send fails.
            messageHandler.post(bindRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On disconnect, a message with no replyTo is sent to the old messenger; a
            // RemoteException is only printed.
            Message msg = Message.obtain();
            msg.replyTo = null;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers replyMessenger with the service; if the send throws RemoteException it reposts
     * itself after 10 ms and keeps retrying until a send succeeds.
     */
    private Runnable bindRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                messageHandler.postDelayed(bindRunnable, 10L);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // While the network is up, shows the loading dialog and re-reads the state after
                // 50 ms; refreshLoginState sends 2 again as long as the state stays 2, which forms
                // the polling loop.
                case 2:
                    if (networkAvailable) {
                        showLoadingDialog(true);
                        messageHandler.postDelayed(statusRunnable, 50);
                    }
                    break;
                case 3:
                    showLoadingDialog(false);
                    // The logged-in flag is stored before the main screen opens.
                    PrefsUtil.putBoolean(LoginActivity.this, "status_logined", true);
                    Intent intent = new Intent(LoginActivity.this, NewMainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    // Finishing removes this screen, so back from the main screen does not return
                    // here.
                    finish();
                    break;
                case 4:
                    showLoadingDialog(false);
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLoginState();
        }
    };

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Lets the layout draw behind the status bar, which is then made transparent on newer
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Views must be bound before bindListeners attaches listeners to them.
        ButterKnife.bind(this);
        bindListeners();
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then registers the
        // reply messenger.
        bindService(new Intent(this, ConnectionManagerService.class), serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * Marks the row holding the focused field as selected and clears the other two; any view other
     * than the username or password field selects the code row.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v == mEtLoginUsername) {
                    mLlLoginUsername.setSelected(true);
                    mLlLoginPassword.setSelected(false);
                    mLlLoginCode.setSelected(false);
                } else if (v == mEtLoginPassword) {
                    mLlLoginUsername.setSelected(false);
                    mLlLoginPassword.setSelected(true);
                    mLlLoginCode.setSelected(false);
                } else {
                    mLlLoginUsername.setSelected(false);
                    mLlLoginPassword.setSelected(false);
                    mLlLoginCode.setSelected(true);
                }
            }
        }
    };
    /**
     * Seconds left before the code button may be used again; 0 means no countdown, and the text
     * watcher re-enables the button only then.
     */
    int countdownSeconds = 0;
    Handler countdownHandler = new Handler();

    /**
     * Shared by the password and code fields, so each change re-reads both fields whichever one
     * fired.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            password = mEtLoginPassword.getText().toString().trim();
            smsCode = mEtLoginCode.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                mIvPasswordClear.setVisibility(View.VISIBLE);
            } else {
                mIvPasswordClear.setVisibility(View.GONE);
            }
            // account is kept by the username watcher; with either account or password empty, both
            // buttons are disabled.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                mBtnGetCode.setEnabled(false);
                mBtnLogin.setEnabled(false);
            } else {
                // Login needs a code, a prior code request and mode 1; in mode 0 this watcher
                // always disables it, so onResume enables it afterwards.
                if (!TextUtils.isEmpty(smsCode) && codeRequested && loginMode == 1) {
                    mBtnLogin.setEnabled(true);
                } else {
                    mBtnLogin.setEnabled(false);
                }
                if (countdownSeconds == 0)
                    mBtnGetCode.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void bindListeners() {
        mEtLoginUsername.setOnFocusChangeListener(focusListener);
        mEtLoginPassword.setOnFocusChangeListener(focusListener);
        mEtLoginCode.setOnFocusChangeListener(focusListener);
        mEtLoginUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The account is lower-cased and trimmed, and an eight-digit number gets the fixed
                // suffix, e.g. "12345678" becomes "12345678@cmhk".
                account = mEtLoginUsername.getText().toString().trim().toLowerCase();
                account = isLocalPhoneNumber(account) ? account + "@cmhk" : account;
                if (!TextUtils.isEmpty(account)) {
                    mIvUserClear.setVisibility(View.VISIBLE);
                } else {
                    mIvUserClear.setVisibility(View.GONE);
                }
                // Every username edit re-applies the code row visibility for the current mode.
                if (loginMode == 0) {
                    mLlLoginCode.setVisibility(View.GONE);
                } else {
                    mLlLoginCode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtLoginPassword.addTextChangedListener(textWatcher);
        mEtLoginCode.addTextChangedListener(textWatcher);
        // Both editor action listeners return false, so the keyboard's action key keeps its
        // default handling.
        mEtLoginUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        mEtLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        // Registers for network changes and reads connectivity at once, since no broadcast may
        // come while the state is unchanged.
        super.onStart();
        DevNetworkBroadcastReceiver.getInstance().addListener(this);
        networkAvailable = NetworkUtil.isNetworkConnected(this);
        updateNetworkHint(networkAvailable);
        // The service binding outlives onStop, so on a later start the reply messenger is
        // registered again with the already bound service.
        if (serviceMessenger != null) {
            messageHandler.post(bindRunnable);
        }
        refreshLoginState();
    }

    /**
     * Maps tunnel state 3 to message 3, state 2 to message 2 and any other state to message 4;
     * sending through messageHandler keeps the UI work on the main thread.
     */
    private void refreshLoginState() {
        int status = SdvnClient.getInstance().getTunnelStatus().getState();
        if (status == 3) {
            messageHandler.sendEmptyMessage(3);
        } else if (status == 2) {
            messageHandler.sendEmptyMessage(2);
        } else {
            messageHandler.sendEmptyMessage(4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills only when the username field is empty, so text the user typed survives a resume.
        if (mEtLoginUsername.getText().toString().trim().isEmpty()) {
            String account = SdvnClient.getInstance().getUserInfo().getAccount();
            if (!account.isEmpty()) {
                // Strips the suffix so the field shows the bare number; the username watcher
                // appends it again when account is recomputed.
                if (account.endsWith("@cmhk")) {
                    account = account.split("@cmhk")[0];
                }
                mEtLoginUsername.setText(account);
                // Setting this text fires the text watcher, which stores the placeholder as
                // password.
                mEtLoginPassword.setText(passbyPassword);
                mEtLoginUsername.setEnabled(false);
                mEtLoginPassword.setEnabled(false);
                mIvUserClear.setVisibility(View.VISIBLE);
                mIvPasswordClear.setVisibility(View.GONE);
                // The username watcher ran during setText while loginMode still held its old value
                // and may have shown the code row, so the row is hidden here and the mode set
                // afterwards.
                mLlLoginCode.setVisibility(View.GONE);
                loginMode = 0;
                mEtLoginCode.requestFocus();
                // The text watcher disabled login because no code was requested, so it is enabled
                // directly for the stored account.
                mBtnLogin.setEnabled(true);
            } else {
                mEtLoginUsername.setText("");
                mEtLoginPassword.setText("");
                mBtnLogin.setEnabled(false);
                mEtLoginUsername.setEnabled(true);
                mEtLoginPassword.setEnabled(true);
                mLlLoginCode.setVisibility(View.VISIBLE);
                loginMode = 1;
                mEtLoginUsername.requestFocus();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the addListener call in onStart.
        DevNetworkBroadcastReceiver.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stops the state polling a connecting session started
        messageHandler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
        serviceConnection = null;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        networkAvailable = isConnected;
        updateNetworkHint(isConnected);
        refreshLoginState();
    }

    /**
     * Gates the code button, the login button and the loading dialog of message 2.
     */
    private boolean networkAvailable;

    private void updateNetworkHint(boolean isConnected) {
        if (isConnected) {
            showHint(false, null);
        } else {
            // The hint text is the resource ErrorCodeToResId maps from code 3.
            showHint(true, getString(ErrorCodeToResId.dr2String(3)));
        }

    }

    private void showHint(boolean show, String hint) {
        if (show) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(hint);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space in the layout.
            tvHint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * tv_privacy and tv_terms are routed here but fall into default and do nothing.
     */
    @OnClick({R.id.btn_get_code, R.id.btn_login, R.id.iv_password_clear, R.id.iv_user_clear, R.id.tv_privacy, R.id.tv_terms})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                if (networkAvailable) {
                    codeRequested = true;
                    mBtnGetCode.setEnabled(false);
                    // The first tick runs at once and decrements, so the label shows (60) first,
                    // then counts down one per second to (0); the next tick takes the else branch,
                    // restores the label and re-enables the button.
                    countdownSeconds = 61;
                    countdownHandler.postDelayed(new Runnable() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void run() {
                            if (countdownSeconds > 0) {
                                countdownSeconds--;
                                mBtnGetCode.setText(getString(R.string.get_code) + " (" + countdownSeconds + ")");
                                countdownHandler.postDelayed(this, 1000);
                            } else {
                                mBtnGetCode.setText(getString(R.string.get_code));
                                mBtnGetCode.setEnabled(true);
                            }
                        }
                    }, 0);
                    // The request starts after the countdown; its failure paths cancel or replace
                    // the countdown on the UI thread.
                    requestVerifyCode();
                }
                break;
            case R.id.btn_login:
                if (networkAvailable) {
                    login();
                }
                break;
            case R.id.iv_password_clear:
                mEtLoginPassword.setText("");
                mBtnLogin.setEnabled(false);
                break;
            case R.id.iv_user_clear:
                // In mode 1 the clear icon empties the username; in mode 0 it asks whether to
                // remove the stored account.
                if (loginMode == 1) {
                    mEtLoginUsername.setText("");
                    mBtnLogin.setEnabled(false);
                } else {
                    showLogoutDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * On confirm, clears the stored logged-in flag, removes the account from SdvnClient and
     * returns the form to mode 1 with editable, empty fields; the other button only dismisses.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogNoBg);
        View view = View.inflate(this, R.layout.dialog_go_back, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_back = view.findViewById(R.id.tv_back);
        TextView tv_continue = view.findViewById(R.id.tv_continue);
        tv_title.setText(R.string.DeleteAccountPrompt);
        tv_back.setText(R.string.Yes);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtil.putBoolean(LoginActivity.this, "status_logined", false);
                String username = SdvnClient.getInstance().getUserInfo().getAccount();
                SdvnClient.getInstance().removeUser(username);
                mEtLoginUsername.setEnabled(true);
                mEtLoginPassword.setEnabled(true);
                mEtLoginUsername.setText("");
                mEtLoginPassword.setText("");
                mLlLoginCode.setVisibility(View.VISIBLE);
                loginMode = 1;
                dialog.dismiss();
            }
        });
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog is made 80 pixels narrower than the screen, after show() so the window
            // exists.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels - 80;
            window.setAttributes(layoutParams);
        }
    }

    private void requestVerifyCode() {
        // Network I/O runs on a new thread because Android does not allow it on the main thread;
        // it reads account and password as the watchers last set them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pwBytes = StringBytes.toBytes(password);
                // A new 16-byte key is drawn for each request; nextInt(255) gives each byte a
                // value from 0 to 254.
                Random r = new SecureRandom();
                byte[] key = new byte[16];
                for (int i = 0; i < key.length; i++) {
                    key[i] = (byte) r.nextInt(255);
                }
                byte[] encrypted = Rc4Cipher.getInstance().transform(key, pwBytes);
                String hex_encrypted = Rc4Cipher.getInstance().toHex(encrypted);
                // The key goes in hex in the verifycode field and the transformed password in hex
                // in encryptcode.
                String json = "{\"id\":\"" + account + "\", " +
                        "\"authmode\":1, " +
                        "\"verifycode\":\"" + Rc4Cipher.getInstance().toHex(key) + "\", " +
                        "\"encryptcode\":\"" + hex_encrypted + "\"}";

                // 6-byte request header; bytes 3 and 4 carry the body length
                byte[] requestHeader = new byte[6];
                requestHeader[0] = (byte) 1;
                requestHeader[1] = (byte) 0;
                requestHeader[2] = (byte) 1;
                byte[] bytesOfJson = StringBytes.toBytes(json);
                int lenOfParams = bytesOfJson.length;
                // The body length is stored big-endian in bytes 3 and 4, e.g. a 300-byte body
                // gives 0x01 and 0x2C; only the low 16 bits fit.
                requestHeader[3] = (byte) (lenOfParams >> 8 & 0xff);
                requestHeader[4] = (byte) (lenOfParams & 0xff);
                requestHeader[5] = (byte) 0;

                Logger.error("bytes  " + Arrays.toString(requestHeader));

                Socket socket = null;
                OutputStream outputStream = null;
                DataInputStream inputStream = null;
                try {
                    socket = new Socket("verify.service.example", 8110);
                    // a server that never answers ends in the timeout branch below
                    socket.setSoTimeout(10000);
                    outputStream = socket.getOutputStream();
                    outputStream.write(requestHeader);
                    // The header is written as is, while the JSON body goes through
                    // Rc4Cipher.encrypt.
                    outputStream.write(Rc4Cipher.getInstance().encrypt(bytesOfJson));
                    byte[] header = new byte[6];

                    inputStream = new DataInputStream(socket.getInputStream());
                    // readFully blocks until six bytes arrive; end of stream or the 10-second
                    // timeout throws into the catch branch.
                    inputStream.readFully(header);
                    // Byte 5 of the reply is the status: 0 leaves the UI untouched, 101 to 108
                    // pick a message, and other values give no message.
                    int errCode = header[5];
                    String errMsg = "";
                    int retryAfter = 0;
                    switch (errCode) {
                        case 101:
                            errMsg = "用户不存在";
                            break;
                        case 102:
                            errMsg = "服务器内部错误";
                            break;
                        case 103:
                            errMsg = "发送短信失败";
                            break;
                        case 104:
                            errMsg = "用户未绑定手机";
                            break;
                        case 105:
                            errMsg = "无效请求";
                            break;
                        case 106:
                            errMsg = "密码错误";
                            break;
                        case 107:
                            errMsg = "操作过于频繁,请稍后再试";
                            break;
                        case 108:
                            errMsg = "密码错误次数过多,请稍后再试";
                            // For 108 the reply carries a body whose length is in bytes 3 and 4;
                            // its bytes are folded big-endian into retryAfter, e.g. {0x01, 0x2C}
                            // gives 300 seconds.
                            int len = (((header[3] & 0xff) << 8) | (header[4] & 0xff));
                            byte[] retryBytes = new byte[len];
                            inputStream.readFully(retryBytes);
                            for (int j = 0; j < retryBytes.length; j++) {
                                retryAfter |= ((retryBytes[j] & 0xff) << (8 * (retryBytes.length - j - 1)));
                            }
                            break;
                        default:
                            break;
                    }
                    // Any nonzero status is handled on the UI thread; an unknown status shows no
                    // toast but still resets the button.
                    if (errCode != 0) {
                        String finalErrMsg = errMsg;
                        int finalRetryAfter = retryAfter;
                        String finalErroCode = errCode+"";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.error("finalErroCode "+finalErroCode);
                                if (!TextUtils.isEmpty(finalErrMsg)) {
                                    ToastUtil.showToast(LoginActivity.this, finalErrMsg);
                                }
                                // For 108 the running countdown keeps ticking but continues from
                                // the server's retryAfter value instead of its own.
                                if ("108".equals(finalErroCode)) {
                                    countdownSeconds = finalRetryAfter;
                                } else {
                                    // Every other error cancels the countdown and restores the
                                    // button at once.
                                    countdownHandler.removeCallbacksAndMessages(null);
                                    countdownSeconds = 0;
                                    mBtnGetCode.setEnabled(true);
                                    mBtnGetCode.setText("获取验证码");
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any exception, including timeout, lookup failure or early end of stream,
                    // shows the same message and resets the countdown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(LoginActivity.this, "连接超时");
                            countdownHandler.removeCallbacksAndMessages(null);
                            countdownSeconds = 0;
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText("获取验证码");
                        }
                    });
                    Logger.error(e);
                    e.printStackTrace();
                } finally {
                    // Streams are closed before the socket; a failure while closing is only
                    // printed.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Disables the button until the callback runs; the callback re-enables it and shows the
     * message that ErrorCodeToResId maps from errorCode.
     */
    private void login() {
        mBtnLogin.setEnabled(false);
        // Fields are re-read here with the same normalising as the username watcher, so account
        // matches the field at the moment of the click.
        account = mEtLoginUsername.getText().toString().trim().toLowerCase();
        account = isLocalPhoneNumber(account) ? account + "@cmhk" : account;
        password = mEtLoginPassword.getText().toString().trim();
        authCode = mEtLoginCode.getText().toString().trim();
        Logger.error("mAccount", account);
        // For a stored account the placeholder is replaced by an empty password before calling
        // loginWithAuth.
        if (password.equalsIgnoreCase(passbyPassword)) {
            password = "";
        }
        hideKeyboard();
        SdvnClient.getInstance().loginWithAuth(
                this,
                account,
                password,
                loginMode,
                authCode,
                1,
                new ResultCallback() {
                    @Override
                    public void onResult(int errorCode) {
                        Log.e("{SDVN}", "login fail reason: " + errorCode);
                        mBtnLogin.setEnabled(true);
                        AppToastUtil.showToast(getString(ErrorCodeToResId.dr2String(errorCode)));
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to SdvnClient; super is not called.
        SdvnClient.getInstance().onActivityResult(requestCode, resultCode);
    }

    /**
     * Returns true only when the whole string is exactly eight digits, e.g. "12345678" is true
     * while "1234567" and "123456789" are false; a null argument throws.
     */
    public static boolean isLocalPhoneNumber(String phoneNumberStr) {
        if (phoneNumberStr.matches("\\d{8}")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the keyboard of the focused view; any exception is printed and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive() && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog loadingDialog;

    /**
     * The dialog is created once and reused, and show() is skipped when it is already showing, so
     * message 2 arriving every 50 ms does not stack dialogs.
     */
    public void showLoadingDialog(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, false, getString(R.string.connecting_message));
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a tip; a second press within 2000 ms opens the home screen instead
        // of finishing, so this activity stays alive.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showToast(this, getString(R.string.back_to_desktop_tip));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }
}
