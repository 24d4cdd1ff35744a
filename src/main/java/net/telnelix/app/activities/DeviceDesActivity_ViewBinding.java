/*
 * Connects DeviceDesActivity's annotated fields and click handlers to views in a layout, and
 * undoes that in unbind. The constructor looks up each view by id, casts it to the field's type
 * and stores it in the activity. The five detail text views route clicks to onClick(View), and the
 * button routes to onClick(). Each view given a listener is also kept here, so unbind can remove
 * that listener. unbind clears all seven activity fields and may succeed only once.
 */
package net.telnelix.app.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.telnelix.app.R;

/**
 * Bind DeviceDesActivity.
 */

public class DeviceDesActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind sees null and throws.
     */
    private DeviceDesActivity target;

    /**
     * These six references exist only so unbind can remove the listeners set in the constructor.
     */
    private View nameView;
    private View domainView;
    private View ipView;
    private View ownerView;
    private View appVersionView;
    private View btnView;

    @UiThread
    public DeviceDesActivity_ViewBinding(final DeviceDesActivity target, View source) {
        this.target = target;

        View view;
        // The ButterKnife lookup throws if the id is missing from source or the view has another
        // type; the string describes the field in that error.
        target.mDeviceDesIc = Utils.findRequiredViewAsType(source, R.id.device_des_ic, "field 'mDeviceDesIc'", ImageView.class);
        // The view is fetched once as a plain View, so the same object is both cast into the field
        // and given the click listener.
        view = Utils.findRequiredView(source, R.id.device_des_tv_name, "field 'mDeviceDesTvName' and method 'onClick'");
        target.mDeviceDesTvName = Utils.castView(view, R.id.device_des_tv_name, "field 'mDeviceDesTvName'", TextView.class);
        nameView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps reaches
        // onClick(View) once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_des_tv_domain, "field 'mDeviceDesTvDomain' and method 'onClick'");
        target.mDeviceDesTvDomain = Utils.castView(view, R.id.device_des_tv_domain, "field 'mDeviceDesTvDomain'", TextView.class);
        domainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_des_tv_ip, "field 'mDeviceDesTvIp' and method 'onClick'");
        target.mDeviceDesTvIp = Utils.castView(view, R.id.device_des_tv_ip, "field 'mDeviceDesTvIp'", TextView.class);
        ipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_des_tv_owner, "field 'mDeviceDesTvOwner' and method 'onClick'");
        target.mDeviceDesTvOwner = Utils.castView(view, R.id.device_des_tv_owner, "field 'mDeviceDesTvOwner'", TextView.class);
        ownerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_des_tv_app_version, "field 'mDeviceDesTvAppVersion' and method 'onClick'");
        target.mDeviceDesTvAppVersion = Utils.castView(view, R.id.device_des_tv_app_version, "field 'mDeviceDesTvAppVersion'", TextView.class);
        appVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.device_des_btn, "field 'mDeviceDesBtn' and method 'onClick'");
        target.mDeviceDesBtn = Utils.castView(view, R.id.device_des_btn, "field 'mDeviceDesBtn'", Button.class);
        btnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The button calls the no-argument onClick, which acts on the stored device, not
                // the copy handler.
                target.onClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceDesActivity target = this.target;
        // The target is cleared right after this check, so any repeated unbind fails here instead
        // of nulling fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this the activity holds no views, and any later access to these fields meets null.
        target.mDeviceDesIc = null;
        target.mDeviceDesTvName = null;
        target.mDeviceDesTvDomain = null;
        target.mDeviceDesTvIp = null;
        target.mDeviceDesTvOwner = null;
        target.mDeviceDesTvAppVersion = null;
        target.mDeviceDesBtn = null;

        // Each listener captures target, so removing them stops the views from keeping the
        // activity reachable.
        nameView.setOnClickListener(null);
        nameView = null;
        domainView.setOnClickListener(null);
        domainView = null;
        ipView.setOnClickListener(null);
        ipView = null;
        ownerView.setOnClickListener(null);
        ownerView = null;
        appVersionView.setOnClickListener(null);
        appVersionView = null;
        btnView.setOnClickListener(null);
        btnView = null;
    }
}
