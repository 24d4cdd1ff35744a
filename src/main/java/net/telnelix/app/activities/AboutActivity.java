/*
 * Shows the app's version and, when the update row is tapped, asks SdvnClient for update info. If
 * an update with a URL is available it shows a confirm dialog; otherwise it shows a toast.
 * Confirming goes through a storage permission check on API 23 and up, where request code 118 ties
 * requestPermissions to onRequestPermissionsResult. It then starts UpdateService with the download
 * URL. The update info is read again just before the download, so the service starts only if an
 * update is still available at that moment.
 */
package net.telnelix.app.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import net.telnelix.app.R;
import net.telnelix.app.base.BasicActivity;
import net.telnelix.app.base.MyApplication;
import net.telnelix.app.services.UpdateService;
import net.telnelix.app.util.AppInfo;
import net.telnelix.app.util.AppToastUtil;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.UpdateInfo;

public class AboutActivity extends BasicActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(getString(R.string.About));

    TextView tvVersionName = findViewById(R.id.about_tv_version_name);
    tvVersionName.setText(AppInfo.getVersionName());
    findViewById(R.id.about_rl_update_container).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            checkUpdate();
          }
        });
  }

  private void checkUpdate() {
    UpdateInfo updateInfo = SdvnClient.getInstance().getUpdateInfo();
    // Both conditions must hold. An update flag without a URL leaves nothing to download, so that
    // case also ends in the no-update toast.
    if (updateInfo.isUpdateAvailable() && null != updateInfo.getUrl()) {
      showUpdateDialog(updateInfo);
    } else {
      AppToastUtil.showToast(getString(R.string.no_update));
    }
  }

  private void showUpdateDialog(final UpdateInfo updateInfo) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.UpdateTitle));
    // String.replace swaps every literal $VERSION$ in the resource text for the reported version
    // string.
    builder.setMessage(
        getString(R.string.UpdateContent).replace("$VERSION$", updateInfo.getVersion()));
    builder.setPositiveButton(getString(R.string.DownloadNow),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startDownloadWithPermission();
          }
        });
    builder.setNegativeButton(getString(R.string.DownloadLater), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // Dialog buttons exist only once the dialog is shown, so their colour is set after show().
    // Before that, getButton returns null.
    AlertDialog dialog = builder.show();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setTextColor(getResources().getColor(R.color.bg_tab_dark_blue));
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        .setTextColor(getResources().getColor(R.color.bg_tab_dark_blue));
  }

  private void startDownloadWithPermission() {

    // Runtime permission checks exist only from API 23 (M). Below that the install-time grant
    // applies and the download starts directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int hasWriteSDPermission = MyApplication.getAppContext().checkSelfPermission(
          Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (hasWriteSDPermission != PackageManager.PERMISSION_GRANTED) {
        // do not have permission
        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            118);
      } else {
        downloadUpdate();
      }
    } else {
      downloadUpdate();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 118:
        // Only the first result is checked because only one permission is requested. An empty
        // array (a cancelled request) or a denial leaves the download unstarted, with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          downloadUpdate();
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void downloadUpdate() {
    // start update service
    UpdateInfo updateInfo = SdvnClient.getInstance().getUpdateInfo();
    if (updateInfo.isUpdateAvailable() && null != updateInfo.getUrl()) {
      Intent intent = new Intent(MyApplication.getAppContext(), UpdateService.class);
      // The URL is passed as the "update_url" extra; renaming this key means renaming it wherever
      // it is read.
      intent.putExtra("update_url", updateInfo.getUrl());
      MyApplication.getAppContext().startService(intent);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_about;
  }
}
