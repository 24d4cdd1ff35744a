/*
 * Fills ListView rows with devices, showing an icon, name and IP for each, plus a collapsible auth
 * row with an account label, password field and authenticate button. getView reuses rows through a
 * holder stored in the view's tag, calls bindDevice to fill and wire the row, then shows or hides
 * the auth row based on selectedPosition. Tapping a device whose account is empty or matches the
 * signed-in user's account sends a map with "deviceIp" to the registered listener. Tapping any
 * other device selects it and redraws the list so its auth row toggles. The authenticate button
 * sends "deviceIp" and "password".
 */
package net.telnelix.app.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import net.telnelix.app.R;
import net.telnelix.app.listener.OnItemClickListener;
import net.telnelix.app.util.Logger;
import net.telnelix.app.views.adapters.holder.ItemHolder;
import net.valnerel.cmapi.JWDevices;
import net.valnerel.cmapi.SdvnClient;

public class JwdeviceListAdapter extends ListViewAdapter<JWDevices.JWDevice> {

    /**
     * Index of the row whose auth area should toggle on the next redraw, or -1 when none. It is
     * set by tapping a device owned by another account and reset to -1 when getView collapses a
     * visible auth row.
     */
    private int selectedPosition=-1;


    /**
     * Receives every outgoing click map; while it is null, dispatchItemClick drops the clicks.
     */
    private OnItemClickListener<HashMap<String, String>> itemClickListener = null;
    private Context context;
    public JwdeviceListAdapter(Context context, List<JWDevices.JWDevice> items) {
        super(context);
        this.context = context;

    }


    /**
     * Runs on every getView, so all text, colors, icons and listeners are reassigned, and a
     * recycled row carries nothing over from the device it showed before.
     */
    private void bindDevice(final JwdeviceVeiwHolder holder, final int position) {
        final JWDevices.JWDevice device = items.get(position);
        // An empty account counts as offline, and that choice drives both the icon and the text
        // colors below. getAccount() must return non-null here and in the click handlers, or
        // isEmpty/equals throws.
        boolean isOffline = device.getAccount().isEmpty();

        Glide.with(context)
                .load(!isOffline ? R.drawable.icon_smartnode : R.drawable.icon_smartnode_disable)
                .dontAnimate()
                .into(holder.mItemDeviceIcon);
        holder.mItemDeviceTvName.setText(device.getName());
        holder.mItemDeviceTvIp.setText(device.getDeviceIp());
        holder.mRLItem_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Example: a device account "a" while the signed-in account is "a" (or an empty
                // device account) dispatches {"deviceIp": ip}. With the signed-in account "b", the
                // device is selected instead so its auth row opens.
                if (device.getAccount().isEmpty() || device.getAccount().equals(SdvnClient.getInstance().getUserInfo().getAccount())) {
                    HashMap<String, String> stringHashMap = new HashMap<>();

                    stringHashMap.put("deviceIp", device.getDeviceIp());

                    dispatchItemClick(v, stringHashMap);
                }else {
                    // The position is captured when the row is bound. notifyDataSetChanged makes
                    // the ListView call getView again, and getView does the actual toggle.
                    selectedPosition=position;
                    notifyDataSetChanged();
                    Logger.debug(this, "mRLItem_device");//主布局
                }

            }
        });
        // Same ownership test and outcome as a tap on the row body, so both controls behave alike.
        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (device.getAccount().isEmpty() || device.getAccount().equals(SdvnClient.getInstance().getUserInfo().getAccount())) {
                    HashMap<String, String> stringHashMap = new HashMap<>();
                    stringHashMap.put("deviceIp", device.getDeviceIp());

                    dispatchItemClick(v, stringHashMap);
                }else {
                    selectedPosition=position;
                    notifyDataSetChanged();
                    Logger.debug(this, "mImageButton");
                }
            }
        });
        bindAuthRow(holder, device, position);
        // Both color branches set the colors explicitly because a reused row would otherwise keep
        // the colors of its previous device.
        if (isOffline) {
            holder.mItemDeviceTvName.setTextColor(context.getResources().getColor(R.color.color_inactive_text));
            holder.mItemDeviceTvIp.setTextColor(context.getResources().getColor(R.color.color_inactive_secondary_text));
        } else {
            holder.mItemDeviceTvName.setTextColor(context.getResources().getColor(R.color.color_black_text));
            holder.mItemDeviceTvIp.setTextColor(context.getResources().getColor(R.color.color_black_secondary_text));
        }

    }

    /**
     * The click listener is replaced on each bind, so it always reads the password from this
     * holder and the IP of the device now shown in the row.
     */
    private void bindAuthRow(final JwdeviceVeiwHolder holder, final JWDevices.JWDevice device, final int position) {
        holder.mJwsAccount.setText(device.getAccount());
        // a recycled row must not keep the password typed for another device
        holder.mJwsCurrentPassword.setText("");
        holder.mJwsBtnAuthenticate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so "  pw " is sent as "pw". The holder's
                // TextWatcher keeps the button disabled while this trimmed text is empty.
                String password = holder.mJwsCurrentPassword.getText().toString().trim();

                HashMap<String, String> stringHashMap = new HashMap<>();
                stringHashMap.put("deviceIp", device.getDeviceIp());
                stringHashMap.put("password", password);

                dispatchItemClick(v, stringHashMap);
            }
        });
    }

    /**
     * The single exit point for both click maps, whether it holds only the device IP or the IP
     * plus a password.
     */
    private void dispatchItemClick(View target, HashMap<String, String> data) {
        if (null != itemClickListener) {
            itemClickListener.onItemClick(target, data);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<HashMap<String, String>> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids are not stable if the list is reordered.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        JwdeviceVeiwHolder holder;
        // A holder is created only for a freshly inflated row and stored in its tag. A reused row
        // gets its holder back from the tag, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_jwdevice, null);
            holder = new JwdeviceVeiwHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder =(JwdeviceVeiwHolder)convertView.getTag();
        }

        bindDevice(holder,position);

        // The selected item toggles its auth row; all others keep it hidden
        if (selectedPosition==position){
            // Example: tapping row 2 sets selectedPosition to 2, and this branch finds the auth
            // row hidden and shows it. Tapping row 2 again sets 2 once more, so it is now found
            // visible, hidden, and the selection is reset to -1.
            if (holder.mRLItem_auth.getVisibility()== View.VISIBLE){
                holder.mRLItem_auth.setVisibility(View.GONE);
                selectedPosition=-1;
                Log.e("listview","if执行");
            }else {
                holder.mRLItem_auth.setVisibility(View.VISIBLE);
                Log.e("listview","else执行");
            }
        }else {
            // Unselected rows are forced hidden, which also clears any auth row left visible in a
            // reused view.
            holder.mRLItem_auth.setVisibility(View.GONE);
            Log.e("listview","状态改变");
        }
        return convertView;
    }

    @Override
    protected ItemHolder createHolder(int position) {
        return null;
    }

    static class JwdeviceVeiwHolder {
        private final View rootView;
        @BindView(R.id.item_auth)
        LinearLayout mRLItem_auth;
        @BindView(R.id.item_rl_device)
        RelativeLayout mRLItem_device;
        @BindView(R.id.item_device_icon)
        ImageView mItemDeviceIcon;
        @BindView(R.id.item_device_tv_name)
        TextView mItemDeviceTvName;
        @BindView(R.id.item_device_tv_ip)
        TextView mItemDeviceTvIp;
        @BindView(R.id.imageButton)
        ImageButton mImageButton;
        @BindView(R.id.jws_account)
        TextView mJwsAccount;
        @BindView(R.id.jws_current_password)
        EditText mJwsCurrentPassword;
        @BindView(R.id.jws_btn_authenticate)
        Button mJwsBtnAuthenticate;

        JwdeviceVeiwHolder(View view) {
            this.rootView = view;
            ButterKnife.bind(this, view);
            // bindAuthRow's setText("") fires this watcher, so every bind leaves the button
            // disabled until something other than spaces is typed. For example, "   " keeps it
            // disabled.
            mJwsCurrentPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String password = mJwsCurrentPassword.getText().toString().trim();
                    if (password.isEmpty()) {
                        mJwsBtnAuthenticate.setEnabled(false);
                    } else {
                        mJwsBtnAuthenticate.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
