/*
 * Wraps android.util.Log behind a static level: debug output needs logLevel of 2 or more, error
 * output 5 or more. Object-tagged overloads prefix LOG_PREFIX to the caller's simple class name.
 */
package net.telnelix.app.util;

import android.util.Log;

/**
 * logger
 */
public class Logger {

  private static String LOG_PREFIX = "CmgShield->";

  /**
   * Starts at 0, which is below both thresholds, so every method here logs nothing until this
   * value is raised.
   */
  private static int logLevel = 0;

  private static long startTime = 0;
  private static final Object lock = new Object();

  public static void debug(String string) {
    if (logLevel >= 2) {
      Log.d(LOG_PREFIX, string);
    }
  }

  public static void error(String string) {
    if (logLevel >= 5)
      Log.e(LOG_PREFIX, string);
  }

  public static void error(Throwable throwable) {
    if (logLevel >= 5)
      Log.e(LOG_PREFIX, "", throwable);
  }

  public static void debug(String tag, String string) {
    if (logLevel >= 2) {
      Log.d(tag, string);
    }
  }

  public static void debug(Object o, String string) {
    debug(LOG_PREFIX + getTag(o), string);
  }

  public static void error(String tag, String string) {
    if (logLevel >= 5)
      Log.e(tag, string);
  }

  public static void error(Object o, String string) {
    error(LOG_PREFIX + getTag(o), string);
  }

  private static String getTag(final Object o) {
    // o must not be null, or getClass throws a NullPointerException.
    return o.getClass().getSimpleName();
  }
}
