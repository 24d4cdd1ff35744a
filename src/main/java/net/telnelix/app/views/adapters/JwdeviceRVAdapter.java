/*
 * Fills RecyclerView items with devices using the same row layout as the ListView adapter: icon,
 * name, IP and a collapsible auth row. Tapping a row or its arrow button changes showingPosition
 * and redraws every item, and bindDevice then opens or closes the auth row for the matching
 * position while rotating the button. Only the authenticate button reaches the listener, sending
 * "deviceIp" and the trimmed "password". Device taps only expand or collapse rows and never
 * dispatch.
 */
package net.telnelix.app.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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

import net.telnelix.app.R;
import net.telnelix.app.listener.OnItemClickListener;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.UiUtils;
import net.valnerel.cmapi.JWDevices;

public class JwdeviceRVAdapter extends RVBasicAdapter<JWDevices.JWDevice> {
    /**
     * Set in onCreateViewHolder and read by bindDevice for Glide and colors. Binding therefore
     * depends on at least one holder having been created first.
     */
    private Context context;
    /**
     * Position whose auth row should be open, or -1 when every row is collapsed.
     */
    private int showingPosition = -1;
    private OnItemClickListener<HashMap<String, String>> itemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent without being attached, so its layout params
        // come from the RecyclerView. Binding reads the same context.
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_list_jwdevice, parent, false);
        return new JwdeviceVeiwHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindDevice((JwdeviceVeiwHolder) holder, position);
    }

    private void bindDevice(final JwdeviceVeiwHolder holder, final int position) {
        final JWDevices.JWDevice device = items.get(position);
        // As in the ListView adapter, an empty account counts as offline; the icon and text colors
        // follow from it.
        boolean isOffline = device.getAccount().isEmpty();

        Glide.with(context)
                .load(isOffline ? R.drawable.smartnode_g : R.drawable.smartnode_y)
                .dontAnimate()
                .into(holder.mItemDeviceIcon);
        holder.mItemDeviceTvName.setText(device.getName());
        holder.mItemDeviceTvIp.setText(device.getDeviceIp());
        holder.mRLItem_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Example: with nothing open, tapping 3 sets 3. Tapping 3 again keeps 3, and the
                // redraw finds the row visible and closes it. Tapping 5 while 3 is open resets to
                // -1, which closes everything, and a second tap on 5 is needed to open it.
                if (showingPosition == -1) {

                    showingPosition = position;
                } else if (showingPosition != position) {
                    showingPosition = -1;
                }

                notifyDataSetChanged();
                Logger.debug(this, "mRLItem_device");//主布局

            }
        });
        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same state change as a tap on the row body, so the arrow and the row stay in
                // step.
                if (showingPosition == -1) {

                    showingPosition = position;
                } else if (showingPosition != position) {
                    showingPosition = -1;
                }
                notifyDataSetChanged();

                Logger.debug(this, "mImageButton");
            }
        });
        bindAuthRow(holder, device, position);
        if (isOffline) {
            holder.mItemDeviceTvName.setTextColor(context.getResources().getColor(R.color.color_inactive_text));
            holder.mItemDeviceTvIp.setTextColor(context.getResources().getColor(R.color.color_inactive_secondary_text));
        } else {
            holder.mItemDeviceTvName.setTextColor(context.getResources().getColor(R.color.color_black_text));
            holder.mItemDeviceTvIp.setTextColor(context.getResources().getColor(R.color.color_black_secondary_text));
        }
        // Compared against the holder's position as RecyclerView reports it, not the position
        // captured for the click listeners.
        if (showingPosition == holder.getPosition()) {
            Logger.debug(this, "notify mShowingPosition : " + position + " p");
            Logger.debug(this, "notify mShowingPosition : " + position + " p" + (holder.mRLItem_auth.getVisibility() == View.VISIBLE ? "true" : "false"));
            // A visible auth row means this is a second tap on the open item, so it collapses and
            // showingPosition returns to -1.
            if (holder.mRLItem_auth.getVisibility() == View.VISIBLE) {
                holder.mRLItem_auth.setVisibility(View.GONE);
                showingPosition = -1;
                // The rotation runs the reverse of the opening call (-270 to 0 instead of 0 to
                // -270) with the same 150 argument.
                UiUtils.rotateView(holder.mImageButton, -270, 0, 150);
            } else {
                holder.mRLItem_auth.setVisibility(View.VISIBLE);
                UiUtils.rotateView(holder.mImageButton, 0, -270, 150);
            }

            Logger.debug(this, "notify mShowingPosition : " + position + " p" + (holder.mRLItem_auth.getVisibility() == View.VISIBLE ? "true" : "false"));
            Logger.debug(this, "notify mShowingPosition : " + showingPosition);

        } else {
            // Every row other than the showing one is forced closed, including recycled holders
            // that were last open.
            holder.mRLItem_auth.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is replaced on each bind, so it reads from this holder and sends the IP of the
     * device now bound. The existing comment explains why the field is cleared.
     */
    private void bindAuthRow(final JwdeviceVeiwHolder holder, final JWDevices.JWDevice device, final int position) {
        holder.mJwsAccount.setText(device.getAccount());
        // a recycled row must not keep the password typed for another device
        holder.mJwsCurrentPassword.setText("");
        holder.mJwsBtnAuthenticate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed before sending, so " pw " goes out as "pw"; unlike the ListView holder,
                // nothing here disables the button for blank input.
                String password = holder.mJwsCurrentPassword.getText().toString().trim();


                HashMap<String, String> stringHashMap = new HashMap<>();
                stringHashMap.put("deviceIp", device.getDeviceIp());
                stringHashMap.put("password", password);

                dispatchItemClick(v, stringHashMap);
            }
        });
    }

    /**
     * Clicks are dropped while no listener is set.
     */
    private void dispatchItemClick(View target, HashMap<String, String> data) {
        if (null != itemClickListener) {
            itemClickListener.onItemClick(target, data);
        }
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if items is null, where the ListView adapter would return 0.
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener<HashMap<String, String>> listener) {
        this.itemClickListener = listener;
    }

    static class JwdeviceVeiwHolder extends RecyclerView.ViewHolder {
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
            super(view);
            ButterKnife.bind(this, view);
        }


    }
}
