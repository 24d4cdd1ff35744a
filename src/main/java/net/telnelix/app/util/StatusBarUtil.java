package net.telnelix.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 状态栏工具类(带垫片view高度修改,状态栏文字颜色修改)
 */
public final class StatusBarUtil {

    /**
     * The Window to use.
     */
    private final Window mWindow;
    /**
     * The padding view is used to add paddingTop which height equals status bar's height when FLAG_TRANSLUCENT_STATUS
     * be set.
     */
    private final View mPaddingView;
    /**
     * The SDK version of current device.
     */
    private final int mSdkInt = Build.VERSION.SDK_INT;

    private final boolean mLightStatusBar;
    private final boolean mTransparentStatusBar;
    private final boolean mTransparentNavBar;

    private StatusBarUtil(Window window, boolean lightStatusBar, boolean transparentStatusBar, boolean transparentNavBar,
                          View paddingView) {
        mLightStatusBar = lightStatusBar;
        mTransparentStatusBar = transparentStatusBar;
        mWindow = window;
        mTransparentNavBar = transparentNavBar;
        mPaddingView = paddingView;
    }

    /**
     * @return true if SDK version < KITKAT
     */
    public static boolean isBelowKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * build a StatusBarUtil
     *
     * @param activity the Activity to use
     */
    public static Builder with(Activity activity) {
        return new Builder().setWindow(activity);
    }

    @IntRange(from = 0, to = 75)
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        if (!isBelowKitKat()) {
            Context appContext = context.getApplicationContext();
            int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = appContext.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusHeight;
    }

    /**
     * Add paddingTop which height equals status bar's height when FLAG_TRANSLUCENT_STATUS be set.
     */
    private void addStatusBarPadding(final View view) {
        if (view != null && mTransparentStatusBar && !isBelowKitKat()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                            view.getPaddingRight(), view.getPaddingBottom());
                    // match_parent and wrap_content (negative constants) grow with the padding
                    if (view.getLayoutParams().height >= 0) {
                        view.getLayoutParams().height += getStatusBarHeight(view.getContext());
                    }
                }
            });
        }
    }

    private void setLightStatusBar() {
        try {
            setMeizuStatusBarDarkMode(mLightStatusBar);
        } catch (Exception e) {
            try {
                setMiuiStatusBarDarkMode(mLightStatusBar);
            } catch (Exception e2) {
                // ignore
            }
        }
    }

    private void apply() {
        setLightStatusBar();
        addStatusBarPadding(mPaddingView);
        if (mSdkInt == Build.VERSION_CODES.KITKAT) {
            setKitKatTranslucent();
        } else if (mSdkInt >= Build.VERSION_CODES.LOLLIPOP && mSdkInt < Build.VERSION_CODES.M) {
            setLollipopTranslucent();
        } else if (mSdkInt >= Build.VERSION_CODES.M) {
            setMarshmallowStyle();
        }
    }

    /**
     * Set translucent status bar for Lollipop above device.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setLollipopTranslucent() {
        int decorViewSystemUiVisibility = mWindow.getDecorView().getSystemUiVisibility();
        if (mTransparentStatusBar) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorViewSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        if (mTransparentNavBar) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorViewSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mWindow.setNavigationBarColor(Color.TRANSPARENT);
        }
        mWindow.getDecorView().setSystemUiVisibility(decorViewSystemUiVisibility);
    }

    /**
     * Set translucent status bar for KITKAT above device.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setKitKatTranslucent() {
        WindowManager.LayoutParams params = mWindow.getAttributes();
        if (mTransparentStatusBar) {
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mWindow.setAttributes(params);
    }

    /**
     * Set status bar black font
     */
    private void setMiuiStatusBarDarkMode(boolean darkmode) throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<? extends Window> clazz = mWindow.getClass();
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        int darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        extraFlagField.invoke(mWindow, darkmode ? darkModeFlag : 0, darkModeFlag);
    }

    /**
     * Set status bar black font
     */
    private void setMeizuStatusBarDarkMode(boolean darkmode) throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
        int data = clazz.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(lp);
        Field field = clazz.getDeclaredField("meizuFlags");
        field.setAccessible(true);
        int origin = field.getInt(lp);
        if (darkmode) {
            field.set(lp, origin | data);
        } else {
            field.set(lp, (~data) & origin);
        }
    }

    /**
     * Set translucent status bar and light status bar font when FLAG_TRANSLUCENT_STATUS be set above device.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setMarshmallowStyle() {
        if (mSdkInt < Build.VERSION_CODES.M) {
            return;
        }

        int decorViewSystemUiVisibility = mWindow.getDecorView().getSystemUiVisibility();
        if (mLightStatusBar) {
            decorViewSystemUiVisibility |=
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | 0x80000000);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        if (mTransparentStatusBar) {
            decorViewSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            mWindow.setStatusBarColor(Color.TRANSPARENT);
        }
        if (mTransparentNavBar) {
            decorViewSystemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mWindow.setNavigationBarColor(Color.TRANSPARENT);
        }
        mWindow.getDecorView().setSystemUiVisibility(decorViewSystemUiVisibility);
    }

    public static final class Builder {

        /**
         * The padding view is used to add paddingTop which height equals status bar's height when
         * FLAG_TRANSLUCENT_STATUS be set.
         */
        private View mView;
        private Window mWindow;
        private boolean mLightStatusBar = false;
        private boolean mTransparentStatusBar = false;
        private boolean mTransparentNavBar = false;

        /**
         * Set the View to add paddingTop which height equals status bar's height when
         * FLAG_TRANSLUCENT_STATUS be set.
         */
        public Builder setView(@Nullable View view) {
            mView = view;
            return this;
        }

        /**
         * Set the Window to use.
         *
         * @param activity the Activity to use.
         */
        private Builder setWindow(@NonNull Activity activity) {
            mWindow = activity.getWindow();
            return this;
        }

        /**
         * If you set true the status bar font turns dark, for a light status bar.
         */
        public Builder setLightStatusBar(boolean light) {
            mLightStatusBar = light;
            return this;
        }

        /**
         * If you set true the paddingView will add paddingTop which height equals status bar's height.
         */
        public Builder setTransparentStatusBar(boolean transparent) {
            mTransparentStatusBar = transparent;
            return this;
        }

        /**
         * Apply status bar settings to the Window of activity.
         */
        public void apply() {
            new StatusBarUtil(mWindow, mLightStatusBar, mTransparentStatusBar, mTransparentNavBar, mView).apply();
        }
    }
}
