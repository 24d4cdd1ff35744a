/*
 * Scans for devices and walks the user through signing in and opening one device's settings.
 * Discovery runs on a background AsyncTask at creation, from the refresh icon, from
 * pull-to-refresh, and after a delay carried by a sticky Long event. Found devices replace the
 * adapter's items. Tapping an item passes a map with deviceIp and password to connectDevice. A
 * null password goes straight to SettingsFetchTask; a non-empty one first runs PairingTask, which
 * chains into the fetch on success. A successful fetch opens the settings screen with the primary
 * device posted sticky, unless its status is 2.
 */
package net.telnelix.app.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.telnelix.app.R;
import net.telnelix.app.base.BasicActivity;
import net.telnelix.app.listener.OnItemClickListener;
import net.telnelix.app.util.AppToastUtil;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.UiUtils;
import net.telnelix.app.views.adapters.JwdeviceListAdapter;
import net.valnerel.cmapi.JWDevices;
import net.valnerel.cmapi.SdvnClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JWDeviceActivity extends BasicActivity {
  private ImageView refreshButton;
  @BindView(R.id.jwdevice_listview)
  ListView mListView;
  @BindView(R.id.jwdevice_recycleview)
  RecyclerView mJwdeviceRecycleview;
  @BindView(R.id.jwdevice_swiperefresh)
  SwipeRefreshLayout mJwdeviceSwiperefresh;
  /**
   * Passed to the adapter once in initListView; discovery results go to adapter.replaceItems.
   */
  List<JWDevices.JWDevice> deviceList = new ArrayList<>();
  private JwdeviceListAdapter adapter;
  /**
   * Records the last tapped IP; each task keeps its own copy from its constructor.
   */
  private String deviceIp;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(getString(R.string.main_tab_smartnodes));
    ButterKnife.bind(this);
    refreshButton = getRightIcon();
    refreshButton.setVisibility(View.VISIBLE);
    refreshButton.setImageResource(R.drawable.selector_btn_refresh);
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        discoverDevices();
      }
    });
    initListView();
    initRefreshListener();
    discoverDevices();
  }

  /**
   * Sticky, so a Long posted before registration is still delivered in onStart and schedules a
   * rescan after that many milliseconds. It is never removed here, so each later onStart delivers
   * it again.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(Long delay) {
    // new Handler() binds to the calling thread's looper. ThreadMode.MAIN makes that the main
    // thread, so discoverDevices runs there.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        discoverDevices();
      }
    }, delay);
  }

  @Override protected void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  //设备状态刷新监听
  private void initRefreshListener() {
    mJwdeviceSwiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        discoverDevices();
      }
    });
  }

  private void initListView() {
    adapter = new JwdeviceListAdapter(this, deviceList);
    mListView.setAdapter(adapter);
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemClick(View view, Object object) {
        // The adapter hands over its item data as Object. This unchecked cast throws
        // ClassCastException if it is not a HashMap.
        HashMap<String, String> params = (HashMap<String, String>) object;
        handleItemClick(view, params);
      }

      public void handleItemClick(View view, HashMap<String, String> params) {
        connectDevice(params);
      }
    });
  }

  private void connectDevice(HashMap<String, String> params) {
    deviceIp = params.get("deviceIp");
    String password = params.get("password");
    // There are three cases. Null skips login and fetches settings; non-empty logs in first; an
    // empty string gets the invalid-password toast.
    if (password == null) {
      new SettingsFetchTask(deviceIp).execute();
    } else if (!TextUtils.isEmpty(password)) {
      new PairingTask(deviceIp, password).execute();
      hideKeyboard();
      Logger.debug(this, "ip: " + deviceIp);
    } else {
      // invalid password
      AppToastUtil.showToast(getString(R.string.jws_invalid_password));
    }
  }


  @Override protected int getLayoutId() {
    return R.layout.activity_jwdevice;
  }

  private void hideKeyboard() {
    // Any exception is caught and printed, so a failure to hide the keyboard cannot interrupt
    // pairing.
    try {
      //隐藏键盘
      InputMethodManager imm =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm.isActive()) {
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void openDeviceSettings(JWDevices.JWDevice device) {
    // The settings screen starts before the device is posted. Because the post is sticky, that
    // screen still receives it when it registers later.
    UiUtils.startActivityWithSlide(this, JWDeviceSettingActivity.class);
    EventBus.getDefault().postSticky(device);
  }

  private void discoverDevices() {
    new DiscoverTask().execute();
  }

  private void showToast(String str) {
    AppToastUtil.showToast(str);
  }

  private class PairingTask extends AsyncTask<Void, Void, Boolean> {
    private String ip;
    private String password;

    public PairingTask(String ip, String password) {
      this.ip = ip;
      this.password = password;
    }

    @Override protected void onPreExecute() {
      showLoading(true, getString(R.string.jws_authenticating));
    }

    @Override protected Boolean doInBackground(Void... params) {
      return SdvnClient.getInstance().loginDevice(ip, password);
    }

    /**
     * onPostExecute runs on the main thread, so the result handlers can touch views and start the
     * next task.
     */
    @Override protected void onPostExecute(Boolean succeed) {
      onAuthResult(succeed);
    }

    protected void onAuthResult(Boolean succeeded) {
      showLoading(false, "");
      if (!succeeded) {
        showToast(getString(R.string.jws_invalid_password));
      } else {
        // A successful login chains straight into the settings fetch for the same IP, with its own
        // loading message.
        new SettingsFetchTask(ip).execute();
      }
      Logger.debug(this, "ip: " + ip + " " + succeeded);
    }
  }

  private class SettingsFetchTask extends AsyncTask<Void, Void, Boolean> {
    private String ip;

    public SettingsFetchTask(String ip) {
      this.ip = ip;
    }

    @Override protected void onPreExecute() {
      showLoading(true, getString(R.string.jws_getting_setting));
    }

    @Override protected Boolean doInBackground(Void... params) {
      return SdvnClient.getInstance().queryDevice(ip);
    }

    @Override protected void onPostExecute(Boolean succeed) {
      onSettingsFetched(succeed);
    }

    protected void onSettingsFetched(Boolean succeeded) {
      showLoading(false, "");
      if (!succeeded) {
        showToast(getString(R.string.jws_get_fail));
      } else {
        // After a successful query, the device comes from the client's primary entry rather than
        // from the task's result.
        JWDevices.JWDevice device = SdvnClient.getInstance().getJWDevices().getPrimary();
        // Status 2 shows only the upgrade toast and does not open the settings screen.
        if (2 == device.getStatus()) {
          showToast(getString(R.string.jws_upgrade_succ));
        } else {
          openDeviceSettings(device);
        }
      }
    }
  }

  private class DiscoverTask extends AsyncTask<Void, Void, Boolean> {
    private int foundCount;
    private int scanCount = 0;

    @Override protected void onPreExecute() {
      // When the swipe spinner is already showing, the loading dialog is skipped, so a
      // pull-to-refresh shows one indicator, not two.
      if (!mJwdeviceSwiperefresh.isRefreshing()) {
        showLoading(true, getString(R.string.jws_discovering));
      }
    }

    @Override protected Boolean doInBackground(Void... params) {
      foundCount = SdvnClient.getInstance().scanDevices(JWDeviceActivity.this);
      // Always returns true; the outcome is judged by foundCount, which onDiscoverResult reads on
      // the main thread.
      return true;
    }

    @Override protected void onPostExecute(Boolean result) {
      onDiscoverResult(result);
    }

    protected void onDiscoverResult(Boolean succeeded) {
      if (!mJwdeviceSwiperefresh.isRefreshing()) {
        showLoading(false, "");
      }
      // The spinner is stopped in every case, also when the scan started from the icon or a Long
      // event.
      mJwdeviceSwiperefresh.setRefreshing(false);
      // With zero devices found, the adapter keeps its previous items; only a non-zero count
      // replaces them.
      if (foundCount == 0) {
        showToast(getString(R.string.jws_no_device_found));
      } else {
        ArrayList<JWDevices.JWDevice> devices =
            SdvnClient.getInstance().getJWDevices().getDevices();
        Logger.debug(JWDeviceActivity.this, devices.toString());
        adapter.replaceItems(devices);
      }
    }
  }
}
