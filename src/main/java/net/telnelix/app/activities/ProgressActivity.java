/*
 * Full-screen progress screen driven by two Intent extras: a tip text and a flag that turns it
 * into a cancellable login dialog. onCreate sets up the window, inflates the layout and reads the
 * extras. readIntent then calls initViews, so views are looked up only after setContentView. The
 * static instance refers to the live screen from onCreate until onDestroy.
 */
package net.telnelix.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.telnelix.app.R;
import net.valnerel.cmapi.SdvnClient;

/**
 * Progress screen showing an optional tip and, for the login dialog, a cancel button
 */

public class ProgressActivity extends AppCompatActivity {
    private TextView tvTip;
    private ImageButton btnCancel;
    private boolean isLoginDialog;
    private String tip;
    private static ProgressActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // On API 16 and up the content is laid out behind the status bar, and on API 21 and up
        // that bar is made transparent, so the screen covers the whole display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_progress);
        readIntent();
    }


    private void readIntent() {
        Intent intent = getIntent();
        // A missing flag defaults to false, which gives the plain, non-cancellable form. A missing
        // tip is null.
        isLoginDialog = intent.getBooleanExtra("isLoginDialog", false);
        tip = intent.getStringExtra("tip");
        initViews();

    }

    private void initViews() {
        tvTip = findViewById(R.id.progress_tv_tip);
        btnCancel = findViewById(R.id.progress_btn_cancel);
        // With a null or empty tip, the layout's own text stays.
        if (!TextUtils.isEmpty(tip)) {
            tvTip.setText(tip);
        }
        if (isLoginDialog) {

            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel disconnects the client before closing, and the zero arguments to
                    // overridePendingTransition suppress the exit animation.
                    SdvnClient.getInstance().disconnect();
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);

        }

    }

    @Override
    public void onBackPressed() {
        // back is ignored while progress is shown
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps a destroyed activity from staying reachable through
        // it.
        instance = null;
    }

}
