/*
 * Adapts a list of devices for a RecyclerView, placing devices of type 50 first. When the list is
 * empty, it shows one placeholder row sized to a third of the screen. setItems reorders the list
 * and records the type-50 devices, and onBindViewHolder uses that record to set row spacing.
 * bindDevice fills each row, highlighting filterText in the name and IP and picking icons. It
 * routes taps on the row and on its button to a single listener, with a rapid-click guard.
 */
package net.telnelix.app.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import net.telnelix.app.R;
import net.telnelix.app.util.DimenUtil;
import net.telnelix.app.util.Logger;
import net.telnelix.app.util.UiUtils;
import net.telnelix.app.bean.IconOsTypeHelper;
import net.telnelix.app.listener.OnItemClickListener;
import net.valnerel.cmapi.SdvnClient;
import net.valnerel.cmapi.Device;

public class DevicesSnodesRVAdapter extends RVBasicAdapter<Device> {
    /**
     * getItemViewType returns TYPE_DEVICE or TYPE_EMPTY for the whole list, never per row.
     */
    public final int TYPE_NONE = 0;
    public final int TYPE_DEVICE = 1;
    public final int TYPE_EMPTY = 2;

    /**
     * Type-50 devices from the latest setItems call, in input order; its size locates the last of
     * them in the list.
     */
    private List<Device> smartNodes = new ArrayList<>();
    private OnItemClickListener<Device> itemClickListener = null;
    private List<Device> others = new ArrayList<>();
    /**
     * Only stored; rows show a new filter once they are bound again.
     */
    private String filterText;
    private Context context;

    public DevicesSnodesRVAdapter(Context context, List<Device> items) {

        this.context = context;
        // items must not be null, since setItems iterates it.
        setItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_NONE;

        // Any device in the list makes every position a device row; empty or null gives the single
        // placeholder.
        if (items != null && !items.isEmpty()) {
            viewType = TYPE_DEVICE;
        } else {
            viewType = TYPE_EMPTY;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_DEVICE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_device, parent, false) ;

                holder =new DeviceViewHolder(view);
                break;
            case TYPE_EMPTY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_device, parent, false) ;
                holder =new NoDeviceViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        Device device;
        switch (type) {
            case TYPE_DEVICE:
                // The last type-50 row gets an 8 dp bottom margin and every other row 1 dp. With 2
                // such devices, position 1 gets 8 dp; with none, size-1 is -1 and no row matches.
                if (position==smartNodes.size()-1) {
                    // Both branches set the margin because holders are recycled and would
                    // otherwise keep an earlier row's margin.
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    lp.bottomMargin = DimenUtil.dpToPx(8);
                    holder.itemView.setLayoutParams(lp);
                } else {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    lp.bottomMargin = DimenUtil.dpToPx(1);
                    holder.itemView.setLayoutParams(lp);
                }
                device = items.get(position);
                bindDevice((DeviceViewHolder) holder, device);
                break;
            case TYPE_EMPTY:
                ((NoDeviceViewHolder) holder).resizeToThirdOfScreen();
                break;
            default:
                break;
        }
    }



    @Override
    public int getItemCount() {
        int count=0;
        if (items != null && !items.isEmpty()) {
            count=items.size();
        } else {
            // empty view
            count=1;
        }
        return count;
    }

    /**
     * Not static because resizeToThirdOfScreen reads the adapter's context.
     */
    class NoDeviceViewHolder extends RecyclerView.ViewHolder{

        public NoDeviceViewHolder(View itemView) {
            super(itemView);
        }

        public void resizeToThirdOfScreen(){
            int screenH = DimenUtil.getScreenHeight(context);
            ViewGroup.LayoutParams lp=itemView.getLayoutParams();
            // Example: on a 1920 px screen the placeholder is 640 px tall.
            lp.height=screenH/3;
            itemView.setLayoutParams(lp);
        }
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_device_icon)
        ImageView mItemDeviceIcon;
        @BindView(R.id.item_device_tv_name)
        TextView mItemDeviceTvName;
        @BindView(R.id.item_device_tv_ip)
        TextView mItemDeviceTvIp;
        @BindView(R.id.imageButton)
        ImageButton mImageButton;
        @BindView(R.id.item_rl_device)
        RelativeLayout mItemRLContainer;
        public DeviceViewHolder(View view) {
            super(view);
            // Fills the annotated fields through the generated ViewBinding for this holder.
            ButterKnife.bind(this, view);
        }
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void bindDevice(DeviceViewHolder holder, final Device device) {
        // Both the name and the virtual IP are matched against the current filterText.
        SpannableString name = UiUtils.highlightMatches(device.getName(), filterText);
        SpannableString ip = UiUtils.highlightMatches(device.getVip(), filterText);
        holder.mItemDeviceTvName.setText(name);
        holder.mItemDeviceTvIp.setText(ip);

        // type
        int type = device.getDeviceType();
        boolean isSn = false;
        // Same type test setItems uses to move devices to the front of the list.
        if (type == 50) {
            isSn = true;
        }

        // os
        int osType = device.getOsType();
        int iconId = IconOsTypeHelper.get_device_icon(osType, isSn);

        // 路由器
        if (100 == type) {
            // Type 100 overrides the OS-based icon chosen above.
            iconId = R.drawable.icon_gateway;
        }

        if (isSn) {
            holder.mItemRLContainer.setBackgroundResource(R.color.color_bg_sn);
            // Compared ignoring case; with no current node curSn is null, equalsIgnoreCase returns
            // false, and the row shows the chevron.
            Device curNode = SdvnClient.getInstance().getCurrentSmartNode();
            String curSn = curNode == null ? null : curNode.getId();
            Logger.debug(this, "cur_smartnode id " + curSn);
            int buttonIconId;
            if (device.getId() != null && device.getId().equalsIgnoreCase(curSn)) {
                buttonIconId = R.drawable.icon_selected;
            } else {
                buttonIconId = R.drawable.ic_chevron_right_grey600_24dp;
            }
            Glide.with(context).load(buttonIconId).dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mImageButton);
        } else {
            holder.mItemRLContainer.setBackgroundResource(R.drawable.selector_bg_white_grey);
        }

        Glide.with(context).load(iconId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mItemDeviceIcon);




        // The device is captured at bind time; binding the holder again replaces this listener, so
        // taps always report the row's current device.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped, and taps are ignored while no listener is set.
                if(UiUtils.isRapidClick())return;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, device);
                }
            }
        });

        // The button reports the same device to the same listener as a tap on the row.
        holder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UiUtils.isRapidClick())return;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, device);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener<Device> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setItems(List<Device> items) {
        super.setItems(items);
        // Cleared so smartNodes reflects only the list passed in this call.
        smartNodes.clear();
        for (Device device: items) {
            boolean isSn = device.getDeviceType() == 50;
            if (isSn) {
                smartNodes.add(device);
            }
        }

        // Rebuilt as type-50 devices then the rest, each in input order: [A, B(50), C] becomes [B,
        // A, C]. removeAll also strips the type-50 devices from the caller's list.
        this.items.clear();
        this.items.addAll(smartNodes);
        items.removeAll(smartNodes);
        this.items.addAll(items);
        // Rebinds every row, since both order and the last-smart-node margin may have changed.
        notifyDataSetChanged();
    }
}
