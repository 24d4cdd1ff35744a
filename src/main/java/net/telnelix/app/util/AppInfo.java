/*
 * Reads the app's version name and package name from the application context, caching the version
 * name in a static field.
 */
package net.telnelix.app.util;

import android.content.pm.PackageManager;

import net.telnelix.app.base.MyApplication;

/**
 * app info
 */
public class AppInfo {

  private static String versionName;

  /**
   * 获取App版本号VersionName
   *
   * @return 本地版本号
   */
  public static String getVersionName() {
    // The cached name is looked up again when it is missing or equal to the fallback, so a failed
    // lookup is retried on the next call.
    if (versionName == null || "1.0.0.1".equals(versionName)) {
      String packageName;
      try {
        packageName = MyApplication.getAppContext().getPackageName();

        versionName = MyApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        versionName = "1.0.0.1";
      }
    }

    return versionName;
  }

  /**
   * Returns an empty string if getting the name throws.
   */
  public static String getPackageName() {
    String packageName = "";
    try {
      packageName = MyApplication.getAppContext().getPackageName();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return packageName;
  }
}
