/*
 * Wraps each screen in a shared toolbar frame. onCreate clears the window content, fills a
 * vertical LinearLayout with activity_basic and looks up the toolbar widgets. It then inflates the
 * subclass layout from getLayoutId below them through the overridden setContentView. The title
 * view shows the activity title while the action bar's own title is hidden, and onStart wires a
 * back button unless showBackButton returns false.
 */
package net.telnelix.app.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telnelix.app.R;
import net.telnelix.app.util.StatusBarUtil;

/**
 * 基本的Activity类,返回按钮和标题的加载
 */

public abstract class BasicActivity extends BaseActivity {
    private final static String TAG = BasicActivity.class.getSimpleName();

    private TextView titleView, subtitleView;
    private Toolbar toolbar;
    /**
     * Parent of both the toolbar frame and the page layout; each setContentView call appends to
     * it.
     */
    private LinearLayout contentContainer;
    private ImageView leftIcon, rightIcon, dividerIcon;
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflateContent must run first because it creates contentContainer, which initViews
        // searches and setContentView attaches into.
        inflateContent(R.layout.activity_basic);
        initViews();
        setContentView(getLayoutId());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbar_title);
        subtitleView = findViewById(R.id.toolbar_subtitle);
        rightIcon = findViewById(R.id.toolbar_iv_right);
        leftIcon = findViewById(R.id.toolbar_iv_left);
        dividerIcon = findViewById(R.id.toolbar_iv_divider);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            StatusBarUtil.with(this)
                    .setTransparentStatusBar(true)
                    .setView(toolbar)
                    .apply();
        }
        if (titleView != null) {
            titleView.setText(getTitle());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // This appends to contentContainer with attach true, so calling it twice stacks both
        // layouts instead of replacing the first.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    protected abstract int getLayoutId();

    private void inflateContent(@LayoutRes int resId) {
        ViewGroup root = findViewById(android.R.id.content);
        // Whatever was already set as content is removed before the container is added.
        root.removeAllViews();
        contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentContainer);
        LayoutInflater.from(this).inflate(resId, contentContainer, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getToolbar looks the view up on every call rather than using the cached field.
        if (getToolbar() != null) {
            if (showBackButton())
                bindBackButton();
        }
    }

    public void setToolbarTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            // dividerIcon is not null-checked, so a layout that has toolbar_title also needs
            // toolbar_iv_divider.
            dividerIcon.setVisibility(View.VISIBLE);
        } else {
            // Without the custom title view this needs the toolbar, whose own title is used before
            // it is set as the action bar again.
            getToolbar().setTitle(title);
            setSupportActionBar(getToolbar());
        }
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    private void bindBackButton() {
        // Only the toolbar is null-checked on the way here, so a layout that has a toolbar also
        // needs toolbar_iv_left.
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy...");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that it replaces the default exit transition: animo_no for
        // the screen coming in and slide_right_out for this one.
        overridePendingTransition(R.anim.animo_no, R.anim.slide_right_out);
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}
