/*
 * Launch screen that sizes its logo from the display width. After a 500 ms delay it starts the
 * connection service, opens either the main or the login screen depending on the tunnel state, and
 * closes itself. The delayed step runs through a Handler on the main thread.
 */
package net.telnelix.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.telnelix.app.R;
import net.telnelix.app.services.ConnectionManagerService;
import net.valnerel.cmapi.SdvnClient;

/**
 * 闪屏Activity
 */

public class SplashActivity extends Activity {
    @BindView(R.id.img_logo)
    ImageView mImgLogo;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        updateLogoSize();
        navigateNext();
    }

    private void updateLogoSize() {
        ViewGroup.LayoutParams params = mImgLogo.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels / 2;
        // The logo takes half the screen width, and its height scales that by 242/1180 in integer
        // math, evaluated left to right: 1080 px gives 540 wide and 540*242/1180 = 110 high.
        params.height = getResources().getDisplayMetrics().widthPixels / 2 * 242 / (590 * 2);
        mImgLogo.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void navigateNext() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(SplashActivity.this, ConnectionManagerService.class));
                int currentState = SdvnClient.getInstance().getTunnelStatus().getState();
                // Only a tunnel state equal to 3 leads straight to the main screen; any other
                // value opens the login screen.
                if (currentState == 3) {
                    startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                finish();
                // Custom enter and exit animations replace the default transition for the switch
                // just started.
                overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a screen left within the 500 ms starts neither the service nor the next screen
        handler.removeCallbacksAndMessages(null);
    }
}
