/*
 * Shows the signed-in account name from SdvnClient, minus a fixed domain suffix, and sends taps on
 * the settings, about and connect views to the settings screen, the about screen or the host
 * activity's disconnect. ButterKnife binds the same fields twice: once in initViews with unbinder,
 * released in releaseView, and once in onCreateView with rootUnbinder, released in onDestroyView.
 * Because onResume calls onViewReady again, the account label is read again every time the
 * fragment resumes.
 */
package net.telnelix.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.IOException;

import net.telnelix.app.R;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.UiUtils;
import net.telnelix.app.activities.AboutActivity;
import net.telnelix.app.activities.NewMainActivity;
import net.telnelix.app.activities.SettingsActivity;
import net.telnelix.app.base.BaseFragment;
import net.valnerel.cmapi.SdvnClient;

/**
 * me
 */

public class MainMeFragment extends BaseFragment {

    @BindView(R.id.fra_me_tv_account)
    TextView mFraMeTvAccount;
    @BindView(R.id.fra_me_tv_settings)
    TextView mFraMeTvSettings;
    @BindView(R.id.fra_me_tv_about)
    TextView mFraMeTvAbout;
    @BindView(R.id.fra_me_btn_connect)
    Button mFraMeBtnConnect;
    @BindView(R.id.fra_me_rl_personal)
    RelativeLayout mRelativeLayout;
    Unbinder unbinder;

    private int spanCount;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        try {
            // Only logs each asset name under avatar/; an IOException is printed and the account
            // label below is still set.
            String[] list = getContext().getAssets().list("avatar/");
            for (int i = 0; i < list.length; i++) {
                Logger.debug(list[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String name = SdvnClient.getInstance().getUserInfo().getAccount();
        String newName;
        // strip the account domain suffix
        if (name.endsWith("@cmhk")) {
            // The 5 characters cut off are the length of the suffix tested above: an account of
            // five letters plus the suffix, 10 characters, keeps substring(0, 5), the five
            // letters.
            newName = name.substring(0, name.length() - 5);
        } else {
            newName = name;
        }
        mFraMeTvAccount.setText(newName);

        spanCount = 4;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setAutoMeasureEnabled(true);
    }

    @Override
    protected void releaseView() {
        super.releaseView();
        // Releases the bindings made in initViews; the second set, from onCreateView, is released
        // separately in onDestroyView.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        SdvnClient.getInstance().getUserInfo();
        // Running the setup again refreshes the account label each time the fragment comes back to
        // the foreground, for example after the settings screen closes.
        onViewReady();
    }

    @OnClick({R.id.fra_me_tv_settings, R.id.fra_me_btn_connect, R.id.fra_me_tv_file_trans, R.id.fra_me_rl_about})
    public void onClick(View v) {
        SdvnClient.getInstance().getUserInfo();
        // Drops a tap that UiUtils.isRapidClick reports as too close to the previous one, so a
        // double tap does not open a screen twice.
        if (UiUtils.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fra_me_tv_settings:
                UiUtils.startActivityWithSlide(getActivity(), SettingsActivity.class);
                break;
            case R.id.fra_me_rl_about:
                UiUtils.startActivityWithSlide(getActivity(), AboutActivity.class);
                break;
            // Casts the host to NewMainActivity, so this fragment must be hosted by NewMainActivity or
            // the tap throws ClassCastException.
            case R.id.fra_me_btn_connect:
                ((NewMainActivity) getActivity()).disconnect();
                break;
            default:
                break;
        }
    }

    private Unbinder rootUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the same fields onto the root view a second time, with its own unbinder that
        // onDestroyView must release.
        rootUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootUnbinder.unbind();
    }
}
