/*
 * Lists SdvnClient's networks inside a collapsible app bar and its devices of types 1 and 50 in a
 * list that a search box filters by name or getVip value. onViewReady registers with EventBus and
 * builds both lists. onStart subscribes a StatusObserver that reloads them on change, and onStop
 * removes it. Between onResume and onPause the fragment takes raw touches from NewMainActivity and
 * watches the search text. The app bar's offset, tracked in a shared field, drives the arrow, the
 * net list's enabled state, tap toggling and snapping on touch release. Tapping a network switches
 * to it behind a loading dialog, and tapping a device opens its detail screen.
 */
package net.telnelix.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.telnelix.app.R;
import net.telnelix.app.util.DimenUtil;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.AppToastUtil;
import net.telnelix.app.util.UiUtils;
import net.telnelix.app.activities.DeviceDesActivity;
import net.telnelix.app.activities.NewMainActivity;
import net.telnelix.app.base.BaseFragment;
import net.telnelix.app.bean.ErrorCodeToResId;
import net.telnelix.app.listener.OnItemClickListener;
import net.telnelix.app.views.adapters.DevicesSnodesRVAdapter;
import net.telnelix.app.views.adapters.NetworkRVAdapter;
import net.telnelix.app.views.notifications.LoadingDialog;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.Network;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.callback.ResultCallback;
import net.valnerel.cmapi.callback.StatusObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the networks in a collapsible app bar and the devices in a searchable list, and receives
 * raw touch events from NewMainActivity.
 */
public class MainNetDeviceFragment extends BaseFragment implements NewMainActivity.TouchEventListener {
    @BindView(R.id.fra_devices_net_list)
    RecyclerView mRVNetList;
    @BindView(R.id.fra_devices_devices_list)
    RecyclerView mRVDevicesList;
    @BindView(R.id.fra_devices_iv_netMore)
    ImageButton mFraDevicesIvNetMore;
    @BindView(R.id.fra_devices_tv_network)
    TextView mFraDevicesTvNetwork;
    @BindView(R.id.fra_devices_tv_devices)
    TextView mFraDevicesTvDevices;
    @BindView(R.id.fra_devices_ib_filter_all)
    ImageButton mFraDevicesIbFilterAll;

    @BindView(R.id.fra_devices_ib_filter_my)
    ImageButton mFraDevicesIbFilterMy;
    @BindView(R.id.fra_devices_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.fra_devices_rl_search)
    RelativeLayout mLayoutSearchContainer;
    @BindView(R.id.fra_devices_et_search)
    EditText mETSearch;
    @BindView(R.id.fra_devices_iv_cancel)
    ImageView mIVCancel;
    @BindView(R.id.fra_devices_rl_devices_header)
    RelativeLayout mRLDevicesHeaderContainer;

    private NetworkRVAdapter networkAdapter;
    private boolean appBarExpanded;
    private float touchDownY;
    private DevicesSnodesRVAdapter devicesAdapter;
    private ProgressDialog progressDialog;
    private int verticalOffset;
    private LoadingDialog loadingDialog;
    private TextWatcher searchWatcher;
    private View.OnFocusChangeListener searchFocusListener;
    private StatusObserver networkListener;

    private int touchAction;
    Unbinder unbinder;
    private ArrayList<Network> networkList = new ArrayList<>();
    private ArrayList<Device> deviceList = new ArrayList<>();

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        progressDialog = new ProgressDialog(getContext());
        appBarExpanded = true;
        // The flag starts true and setExpanded(false) drives the absolute offset to the full
        // scroll range, which matches that flag, so once the bar settles the runnable leaves the
        // state as it is.
        mAppBarLayout.setExpanded(false);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // AppBarLayout reports offsets from 0 down to minus the total scroll range; taking
                // the absolute value turns, for example, -300 into 300, which the runnable,
                // toggleAppBar and onTouchEvent all compare against.
                verticalOffset = Math.abs(offset);

                // Built once and reused; it reads verticalOffset when it runs, so it always acts
                // on the latest stored offset.
                if (offsetRunnable == null) {
                    offsetRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(this, "(verticalOffset) : " + verticalOffset);
                            // Only the two end positions change state: a full-range offset sets
                            // the flag, turns the arrow up and enables the net list, and offset 0
                            // does the reverse. Checking the flag keeps the arrow from rotating
                            // twice at the same end.
                            if (verticalOffset == mAppBarLayout.getTotalScrollRange() && !appBarExpanded) {
                                appBarExpanded = true;
                                UiUtils.rotateArrowUp(mFraDevicesIvNetMore);
                                mRVNetList.setEnabled(true);
                            } else if (verticalOffset == 0 && appBarExpanded) {
                                appBarExpanded = false;
                                UiUtils.rotateArrowDown(mFraDevicesIvNetMore);
                                mRVNetList.setEnabled(false);
                            }

                        }
                    };
                }

                getActivity().runOnUiThread(offsetRunnable);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_devices_collapse;
    }


    private Runnable offsetRunnable;

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Unregistered in onDestroyView; EventBus rejects registering the same subscriber twice,
        // so this must run at most once per view.
        EventBus.getDefault().register(this);
        SdvnClient.getInstance().getUserInfo();
        updateNetworkName();

        // Order matters: loadNetworks and loadDevices create the adapters on their first call, and
        // the setup methods use those adapters right after.
        setupNetworkList();
        setupDeviceList();
        setupSearch();


    }

    private void updateNetworkName() {
        setTextOrDefault(mFraDevicesTvNetwork, getCurrentNetworkName());
    }

    /**
     * The first network marked current wins; with none, the empty string makes setTextOrDefault
     * show R.string.na.
     */
    private String getCurrentNetworkName() {
        String name = "";
        for (Network network : SdvnClient.getInstance().getNetworks()) {
            if (network.getIsCurrent()) {
                name = network.getName();
                break;
            }
        }
        return name;
    }

    private void setupSearch() {
        searchFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 如果搜索的时候列表处于展开状态, 则收起
                    if (appBarExpanded) {
                        mAppBarLayout.setExpanded(false);
                    }
                    // While focused, the cancel icon is shown and clickable only if the trimmed
                    // search text is not empty; losing focus always hides it.
                    if (mETSearch.getText().toString().trim().isEmpty()) {
                        mIVCancel.setVisibility(View.INVISIBLE);
                        mIVCancel.setClickable(false);
                    } else {
                        mIVCancel.setVisibility(View.VISIBLE);
                        mIVCancel.setClickable(true);
                    }
                } else {
                    mIVCancel.setVisibility(View.INVISIBLE);
                    mIVCancel.setClickable(false);
                }

            }
        };
        mETSearch.setOnFocusChangeListener(searchFocusListener);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so text of only spaces counts as empty and restores the full device
                // list.
                String filteredText = mETSearch.getText().toString().trim();
                filterDevices(filteredText);
                if (TextUtils.isEmpty(filteredText)) {
                    mIVCancel.setVisibility(View.GONE);
                } else {
                    mIVCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mIVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires onTextChanged with empty text, which restores the full
                // list, but only while the watcher is attached between onResume and onPause.
                mETSearch.setText("");
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new observer is made on each start and unsubscribed in onStop, so SdvnClient callbacks
        // reach the fragment only while it is started.
        networkListener = new StatusObserver() {

            @Override
            public void onNetworksChanged() {
                // A showing dialog means a switch started by enterNetwork has completed, so the
                // dialog is closed and the bar collapsed before the lists reload.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    showLoading(false, "");
                    mAppBarLayout.setExpanded(false);
                }
                updateNetworkName();
                loadNetworks();
            }

            @Override
            public void onDevicesChanged() {
                loadDevices();
            }
        };
        SdvnClient.getInstance().subscribe(networkListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((NewMainActivity) getActivity()).addTouchListener(this);
        mETSearch.addTextChangedListener(searchWatcher);

    }

    @Override
    public void onPause() {
        super.onPause();
        ((NewMainActivity) getActivity()).removeTouchListener(this);
        mETSearch.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        SdvnClient.getInstance().unsubscribe(networkListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @OnClick({R.id.fra_devices_iv_netMore, R.id.fra_devices_ib_filter_my, R.id.fra_devices_ib_filter_all, R.id.fra_devices_rl_net_header})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fra_devices_iv_netMore:
            case R.id.fra_devices_rl_net_header:
                // The rapid-click guard applies only to these two ids; other bound ids fall to
                // default and do nothing.
                if (UiUtils.isRapidClick()) {
                    return;
                }
                toggleAppBar();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchAction = MotionEvent.ACTION_DOWN;
                Logger.debug(this, "ACTION_DOWN");
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - touchDownY;
                break;
            case MotionEvent.ACTION_UP:
                touchAction = MotionEvent.ACTION_UP;
                // Snaps the bar to the full offset when a touch ends near it: if dpToPx(48) gives
                // 144 and the range is 600, the threshold is 600 - 144*5/6 = 480, so a release at
                // 500 calls setExpanded(false).
                if (verticalOffset > mAppBarLayout.getTotalScrollRange() - DimenUtil.dpToPx(48) * 5 / 6) {
                    mAppBarLayout.setExpanded(false);
                } else {
                    Logger.debug(this, "Math.abs(verticalOffset) : " + verticalOffset);
                    Logger.debug(this, "ACTION_UP");
                }
                break;
        }
    }

    private void toggleAppBar() {
        // At offset 0 this collapses the bar to its full range; at any offset above 0, including
        // part way, it expands back to 0.
        mAppBarLayout.setExpanded(verticalOffset > 0);
    }


    private void setupDeviceList() {
        loadDevices();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRVDevicesList.setLayoutManager(layoutManager);

        // devicesAdapter exists here because loadDevices, called first, creates it on its first
        // run.
        mRVDevicesList.setAdapter(devicesAdapter);
        devicesAdapter.setOnItemClickListener(new OnItemClickListener<Device>() {
            @Override
            public void onItemClick(View view, Device data) {
                openDeviceDetail(data);
            }
        });
    }

    private void openDeviceDetail(Device device) {
        UiUtils.startActivityWithSlide(getActivity(), DeviceDesActivity.class);
        // Sticky, because the detail screen subscribes only when it starts, after this post.
        EventBus.getDefault().postSticky(device);
    }


    private void loadDevices() {
        List<Device> localDevices = SdvnClient.getInstance().getLocalDevices();
        List<Device> smartNodes = SdvnClient.getInstance().getSmartNodes();
        Logger.debug(this, localDevices.size() + " size ");
        List<Device> combinedDevices = new ArrayList<>();
        // only device types 1 and 50 are listed
        for (Device device : localDevices) {
            // Local devices are kept ahead of smart nodes, and nothing removes a device that
            // appears in both lists.
            if (device.getDeviceType() == 1 || device.getDeviceType() == 50) {
                combinedDevices.add(device);
            }
        }
        for (Device smartNode : smartNodes) {
            if (smartNode.getDeviceType() == 1 || smartNode.getDeviceType() == 50) {
                combinedDevices.add(smartNode);
            }
        }
        // deviceList is the unfiltered set that searchDevices scans, so it is refilled before any
        // filtering below.
        deviceList.clear();
        deviceList.addAll(combinedDevices);
        Logger.debug(this, "mDevicesDatas size __" + combinedDevices.size());
        if (devicesAdapter == null) {
            // The first call only builds the adapter; setupDeviceList attaches it to the list.
            devicesAdapter = new DevicesSnodesRVAdapter(getContext(), combinedDevices);
        } else {
            // while search text is entered, the adapter keeps showing only the matches
            String filterText = mETSearch.getText().toString().trim();
            devicesAdapter.setItems(filterText.isEmpty() ? combinedDevices : searchDevices(filterText));
        }
    }


    private void setupNetworkList() {
        loadNetworks();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRVNetList.setLayoutManager(layoutManager);
        // networkAdapter was created by the loadNetworks call above; this method relies on that
        // order.
        networkAdapter.setOnItemClickListener(new OnItemClickListener<Network>() {
            @Override
            public void onItemClick(View view, Network data) {
                enterNetwork(data);
            }
        });
        mRVNetList.setAdapter(networkAdapter);
    }

    private void enterNetwork(Network data) {
        // Dismissed either by onNetworksChanged after a switch or by this callback when the switch
        // is refused.
        showLoading(true, getString(R.string.Entering));
        SdvnClient.getInstance().switchNetwork(data.getId(), new ResultCallback() {
            @Override
            public void onResult(int code) {
                // Only a refused switch calls back (a done one refreshes the list and closes the
                // dialog in onNetworksChanged), so the dialog is closed here and the error shown.
                showLoading(false, "");
                AppToastUtil.showToast(getString(ErrorCodeToResId.error2String(code)));
            }
        });
    }


    private void loadNetworks() {
        List<Network> newList = new ArrayList<>();
        // The adapter is given newList and networkList is filled with copies of the same elements,
        // so the two are separate list objects.
        newList.addAll(SdvnClient.getInstance().getNetworks());
        networkList.clear();
        networkList.addAll(newList);
        if (networkAdapter == null) {
            networkAdapter = new NetworkRVAdapter(getContext(), newList);
        } else {
            networkAdapter.setItems(newList);
        }
    }


    /**
     * EventBus delivers on the main thread, which the list update in loadDevices needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer event) {

        // Only the Integer event 12 reloads the devices; any other Integer posted is ignored.
        if (event == 12) {
            loadDevices();
        }
    }


    public void setTextOrDefault(TextView textView, String value) {
        if (textView != null) {
            CharSequence textViewText = textView.getText();
            if (textViewText == null) {
                textViewText = "";
            }
            // setText is skipped when the trimmed current text already equals value. For an empty
            // value the label showing R.string.na never equals "", so it is set to R.string.na
            // again each time.
            if (!textViewText.toString().trim().equals(value)) {
                if (value == null || (value != null && value.isEmpty())) {
                    textView.setText(getString(R.string.na));
                } else {
                    textView.setText(value);
                }

            }
        }

    }

    /**
     * The dialog is created once with the first message; later calls only replace its message
     * before showing it.
     */
    private void showLoading(boolean show, String msg) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), false, msg);
            }
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Empty text reattaches the adapter and reloads the full list through loadDevices, which sets
     * every combined device because the search box is then empty. Other text replaces the items
     * with matches from deviceList. Both paths refresh the adapter's filter text and redraw the
     * list.
     */
    public void filterDevices(String text) {
        if (TextUtils.isEmpty(text)) {
            mRVDevicesList.setAdapter(devicesAdapter);
            loadDevices();
            devicesAdapter.setFilterText(text);
        } else {
            ArrayList<Device> searchedDevices = searchDevices(text);
            devicesAdapter.setItems(searchedDevices);
            devicesAdapter.setFilterText(text);
        }
        devicesAdapter.notifyDataSetChanged();
    }


    private ArrayList<Device> searchDevices(String pattern) {
        ArrayList<Device> searchedDevices = new ArrayList<>();
        // Scans deviceList, the last unfiltered load, so narrowing or widening the search always
        // starts from all devices.
        for (Device device : deviceList) {
            Logger.debug(this, device.getName());
            // match the typed text literally, ignoring case
            Pattern p = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
            if (p.matcher(device.getName()).find()) {
                searchedDevices.add(device);
            } else if (device.getVip() != null && device.getVip().contains(pattern)) {
                searchedDevices.add(device);
            }
        }
        return searchedDevices;
    }


}
