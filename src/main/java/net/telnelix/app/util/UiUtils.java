/*
 * Static UI helpers for rotation animations, keyword highlighting, screen metrics and slide
 * navigation. Alongside them sits one click throttle whose last-click time is shared by every
 * caller in the process. The helpers hold no other state.
 */
package net.telnelix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telnelix.app.R;
import net.telnelix.app.base.MyApplication;

public class UiUtils {

  /**
   * Shared by all callers of isRapidClick, so a tap on one view can make a tap on another count as
   * rapid.
   */
  private static long lastClickTime;

  /**
   * 检查两次点击的间隔，如果小于800ms，则认为是重复快速点击
   */
  public static boolean isRapidClick() {
    // uptimeMillis counts from boot and does not jump with wall-clock changes, so the gap is not
    // skewed by the user changing the time.
    final long thisClickTime = SystemClock.uptimeMillis();
    final long timeGap = thisClickTime - lastClickTime;
    // Example: clicks at 1000 and 1500 ms give a gap of 500, so the second is rapid and
    // lastClickTime stays 1000. A click at 1900 then gives 900, is not rapid, and becomes the new
    // reference.
    if (timeGap > 0 && timeGap < 800) {
      return true;
    } else {
      lastClickTime = thisClickTime;
      return false;
    }
  }

  public static SpannableString highlightMatches(String source, String keyword) {
    SpannableString spannableString = new SpannableString(source);
    // The keyword is matched literally, ignoring case, as the device search filters.
    String regex = "(?i)" + Pattern.quote(String.valueOf(keyword));
    StringBuffer sbs = new StringBuffer();
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(source);
    // Each non-overlapping match gets its own green span. For example, keyword "ab" in "Abcab"
    // colours indices 0–2 and 3–5.
    while (m.find()) {
      int start = m.start();
      int end = m.end();
      spannableString.setSpan(new ForegroundColorSpan(MyApplication.getAppContext().getResources()
              .getColor(R.color.color_green_dark)), start, end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    m.appendTail(sbs);
    sbs.toString();
    return spannableString;
  }

  public static int getScreenWidth(Context ctx) {
    return ctx.getResources().getDisplayMetrics().widthPixels;
  }

  public static void rotateArrowUp(View arrow) {
    // Turns from -180 to 0 degrees around the view's centre (0.5 of its own width and height) over
    // 300 ms. fillAfter keeps the final angle instead of snapping back.
    final RotateAnimation rotateAnimation = new RotateAnimation(-180, 0,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    rotateAnimation.setDuration(300);
    rotateAnimation.setFillAfter(true);
    arrow.startAnimation(rotateAnimation);
  }

  public static void rotateArrowDown(View arrow) {
    // The reverse of rotateArrowUp: it turns from 0 to 180 and leaves the arrow flipped.
    final RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 180.0f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    rotateAnimation.setDuration(300);
    rotateAnimation.setFillAfter(true);
    arrow.startAnimation(rotateAnimation);
  }

  public static void startActivityWithSlide(Activity host, Class class_) {
    Intent intent = new Intent(host, class_);
    host.startActivity(intent);
    // This must follow startActivity so the slide animation applies to that transition.
    host.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
  }

  public static void rotateView(View view, float start, float end, int duration) {
    // Uses the same centre pivot and fillAfter as the arrow helpers, but with caller-given angles,
    // duration and the default interpolator.
    RotateAnimation rotateAnimation = new RotateAnimation(start, end,
        RotateAnimation.RELATIVE_TO_SELF,
        0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(duration);
    rotateAnimation.setFillAfter(true);
    view.startAnimation(rotateAnimation);
  }

}
