/*
 * Shows a timed image carousel at launch and, for a logged-in user with network, starts a tunnel
 * connection through SdvnClient before moving on to NewMainActivity or LoginActivity. One Handler
 * carries all the timing: the skip countdown, the fallback navigation runnables and the messages
 * that ConnectionManagerService sends back through clientMessenger. The fields state and
 * connecting are shared by these paths. Every path that starts another screen goes through
 * openNextScreen, which picks NewMainActivity only when state is 1 and the tunnel state is 3, then
 * clears the handler and finishes.
 */
package net.telnelix.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.R;
import net.telnelix.app.util.AdDownloader;
import net.telnelix.app.util.AppToastUtil;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.NetworkUtil;
import net.telnelix.app.util.PrefsUtil;
import net.telnelix.app.bean.ErrorCodeToResId;
import net.telnelix.app.receiver.DevNetworkBroadcastReceiver;
import net.telnelix.app.services.ConnectionManagerService;
import net.telnelix.app.views.widgets.CarouselView;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.TunnelInfo;
import net.valnerel.cmapi.callback.ResultCallback;

/**
 * Registered as a network listener in onCreate and removed in onStop, so network changes are only
 * seen while the activity is started.
 */
public class SlideShowActivity extends AppCompatActivity implements DevNetworkBroadcastReceiver.NetworkChangeListener {

    /**
     * Wall-clock milliseconds taken in onCreate; both the skip countdown and the 9.9 s network
     * window measure from it.
     */
    private long startTime;
    private Runnable countdownRunnable;
    /**
     * Stays false until showSkipRunnable runs about 1 s after onCreate, so earlier taps on the
     * skip view do nothing.
     */
    private boolean skipEnabled;
    private TextView skipView;
    /**
     * The layout's original label for the skip view; the countdown number is appended to it and it
     * is restored when the countdown ends.
     */
    private CharSequence skipText;
    private CarouselView carouselView;
    private boolean networkAvailable;
    /**
     * Wraps handler, so anything the service sends to this messenger arrives in handleMessage.
     */
    private Messenger clientMessenger;
    private Messenger serviceMessenger;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
            clientMessenger = new Messenger(handler);

            // Registration is posted as a runnable rather than sent inline, so a failed send can
            // reschedule the same runnable.
            handler.post(registerRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // a retry still queued would send on the cleared messenger
            handler.removeCallbacks(registerRunnable);
            serviceMessenger = null;
        }
    };

    /**
     * Codes 2, 3 and 4 are never sent from this class; they arrive through clientMessenger, which
     * the service receives as replyTo.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Arms a 10 s check: the activity disconnects and leaves only if, by then, the
                    // tunnel state is still 2 and a login is still pending.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (SdvnClient.getInstance().getTunnelStatus().getState() == 2 && connecting) {
                                SdvnClient.getInstance().disconnect();
                                openNextScreen();
                            }
                        }
                    }, 10000);
                    break;
                case 3:
                    // state is set before openNextScreen so that it can choose NewMainActivity
                    // when the tunnel state is also 3.
                    state = 1;
                    openNextScreen();
                    Logger.debug(SlideShowActivity.this, "停留时间满足");
                    break;
                case 4:
                    // Navigation is only scheduled while a login is pending; state is cleared
                    // either way, so any later openNextScreen picks LoginActivity.
                    if(connecting){
                        handler.postDelayed(navigateRunnable, 50);
                    }
                    state = 0;
                    break;
            }
        }
    };

    private Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty message whose only content is replyTo, which gives the service a way to
            // reply to this activity.
            Message msg = Message.obtain();
            msg.replyTo = clientMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed send is retried every 10 ms until it goes through or the service
                // disconnects.
                handler.postDelayed(registerRunnable, 10);
            }
        }
    };

    /**
     * True from a successful login request in startConnection until a login result, a cancelled
     * result or openNextScreen; message codes 2 and 4 check it.
     */
    private boolean connecting = false;
    private int[] imageResIds;
    /**
     * 1 means openNextScreen may go to NewMainActivity; any other value sends it to LoginActivity.
     */
    private int state = 0;

    private final Runnable showSkipRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            skipEnabled = true;
            skipView.setVisibility(View.VISIBLE);
            refreshSkipView();
        }
    };
    /**
     * -1 is the marker for a countdown that has not been computed yet; refreshSkipView computes it
     * once from startTime.
     */
    private int countdownSeconds = -1;
    private void refreshSkipView() {
        if (countdownSeconds == -1) {
            // The division is done on longs before the float conversion, so it truncates. With
            // 1004 ms elapsed, 1996 / 1000 gives 1: "skip 1" is shown, then 0 leaves the screen.
            // With 3500 ms elapsed, -500 / 1000 gives 0 and the activity leaves at once.
            float times = (3000 - (System.currentTimeMillis() - startTime)) / 1000;
            countdownSeconds = (int) times;
            Logger.debug(this,"times... refreshSkipView " + times + " " + System.currentTimeMillis());
        }
        if (countdownSeconds > 0) {
            skipView.setText(skipText + " " + countdownSeconds);
            // Created once and reused so that skipClickListener can cancel it with
            // removeCallbacks.
            if (countdownRunnable == null) {
                countdownRunnable = new Runnable() {
                    @Override
                    public void run() {
                        --countdownSeconds;
                        refreshSkipView();
                    }
                };
            }
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            skipView.setVisibility(View.GONE);
            skipView.setText(skipText);
            openNextScreen();
        }
    }

    /**
     * A single shared instance, so every scheduled fallback navigation can be cancelled with one
     * removeCallbacks call.
     */
    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
        }
    };

    private final View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.debug(this, "slide show mSkipClick");
            if (skipEnabled) {
                handler.removeCallbacks(navigateRunnable);
                handler.removeCallbacks(countdownRunnable);
                openNextScreen();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);
        // Pairs with removeListener in onStop.
        DevNetworkBroadcastReceiver.getInstance().addListener(this);
        imageResIds = new int[]{R.drawable.zsd_bg_slide_show_00, R.drawable.zsd_bg_slide_show_01};
        startTime = System.currentTimeMillis();
        Logger.debug(this, "times...  onCreate " + startTime);

        skipEnabled = false;
        skipView = findViewById(R.id.act_slide_show_tv_skip);
        skipView.setOnClickListener(skipClickListener);
        skipText = skipView.getText();
        skipView.setVisibility(View.GONE);
        // The connection callbacks start the messenger registration once the service is bound.
        bindService(new Intent(this, ConnectionManagerService.class), serviceConnection, BIND_AUTO_CREATE);

        setupCarousel();
        handler.postDelayed(showSkipRunnable, 1000);

        boolean login = PrefsUtil.getBoolean(this, "status_logined", false);
        networkAvailable = NetworkUtil.isNetworkConnected(this);
        Logger.debug(this, "网络可用: " + networkAvailable + "  是否已登录: " + login);
        // The tunnel check is posted, not run inline, so it happens after onCreate returns. An
        // existing tunnel state of 3 sets state to 1 and leaves after 500 ms.
        if (networkAvailable && login) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SdvnClient.getInstance().getTunnelStatus().getState() != 3) {
                        startConnection();
                    } else {
                        state = 1;
                        Logger.debug(SlideShowActivity.this, "已连接");
                        handler.postDelayed(navigateRunnable, 500);
                    }
                }
            });

        } else {
            // With no network or no saved login, the activity leaves after 1 s, which will be
            // LoginActivity unless state is set to 1 first.
            handler.postDelayed(navigateRunnable, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        DevNetworkBroadcastReceiver.getInstance().removeListener(this);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        networkAvailable = connected;
        //启动后9.9秒内网络断开，直接打开下一页
        if (!networkAvailable && 9900 > System.currentTimeMillis() - startTime) {
            handler.postDelayed(navigateRunnable, 100);
        }
    }

    //幻灯片的实现事件
    private void setupCarousel() {
        carouselView = findViewById(R.id.act_slide_show_carousel);
        carouselView.setScrollInterval(3100);
        File saved = new File(getFilesDir(), "ADPhoto1.png");
        // An image stored under the same name that the download below uses replaces the two
        // bundled drawables as a single slide.
        if (saved.exists()) {
            List<File> images = new ArrayList<>();
            images.add(saved);
            carouselView.setImageList(images);
            carouselView.setImageBinder(new CarouselView.ImageBinder<File>() {
                @Override
                public void bindImage(ImageView imageView, File file) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        } else {
            List<Integer> images = new ArrayList<>();
            for (int resId : imageResIds) {
                images.add(resId);
            }
            carouselView.setImageList(images);
            carouselView.setImageBinder(new CarouselView.ImageBinder<Integer>() {
                @Override
                public void bindImage(ImageView imageView, Integer resId) {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }

        // The image list is already chosen at this point, so a file this download produces does
        // not change the slides shown now.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdDownloader.download(SlideShowActivity.this, "http://client.example/images/Phone/photo1.png", "ADPhoto1.png");
            }
        }, 1000);
    }

    private void startConnection() {
        TunnelInfo tunnelInfo = SdvnClient.getInstance().getUserInfo();
        // A connect attempt needs a non-empty account and at least one user; otherwise the user
        // is treated as not logged in.
        if (tunnelInfo != null && !tunnelInfo.getAccount().isEmpty()
                && tunnelInfo.getUsers().size() > 0) {
            skipView.setText(getString(R.string.connecting));
            skipView.setVisibility(View.VISIBLE);
            // Request code 110 is the value that onActivityResult forwards back to SdvnClient.
            SdvnClient.getInstance().login(this, tunnelInfo.getAccount(), "", 110,
                    new ResultCallback() {
                        @Override
                        public void onResult(int errorCode) {
                            // Any result leaves the screen. If the posted navigation runs, it
                            // finds state at 0 and opens LoginActivity.
                            AppToastUtil.showToast(getString(ErrorCodeToResId.dr2String(errorCode)));
                            connecting = false;
                            state = 0;
                            carouselView.stopScroll();
                            handler.post(navigateRunnable);
                        }
                    });
            // Cancels a navigation queued earlier, for example by onConnectionChanged, so that the
            // screen waits for the login outcome instead.
            handler.removeCallbacks(navigateRunnable);
            connecting = true;
        } else {
            //登录信息不全，表示未登录
            handler.postDelayed(navigateRunnable, 100);
            Logger.debug(this, "to login");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110) {
            SdvnClient.getInstance().onActivityResult(requestCode, resultCode);
            // A result other than RESULT_OK ends the pending login and leaves after 100 ms without
            // changing state.
            if (resultCode != RESULT_OK) {
                connecting = false;
                carouselView.stopScroll();
                handler.postDelayed(navigateRunnable, 100);
            }
        }
    }

    private void openNextScreen() {
        connecting = false;
        // Clearing every callback and message stops the countdown, the fallback runnables and the
        // 10 s check, so none of them calls this method a second time.
        handler.removeCallbacksAndMessages(null);
        carouselView.stopScroll();
        Class<?> targetClass = LoginActivity.class;
        int tunnelState = SdvnClient.getInstance().getTunnelStatus().getState();
        // Both conditions are required; for example, a tunnel state of 3 with state still at 0
        // opens LoginActivity.
        if ((state == 1 && tunnelState == 3)) {
            targetClass = NewMainActivity.class;
        }

        Intent intent = new Intent(SlideShowActivity.this, targetClass);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // Finishing removes the splash screen, so going back from the next screen does not return
        // here.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(this,"times... onDestroy " + System.currentTimeMillis());
        // Drops anything still queued before the binding is released, so no pending registration
        // retry runs against the service afterwards.
        handler.removeCallbacksAndMessages(null);
        unbindService(serviceConnection);
        serviceConnection = null;
    }
}
