/*
 * Shows a list of Network objects in a RecyclerView and reports taps to a single
 * OnItemClickListener. onCreateViewHolder inflates an item_list_network row and wraps it in a
 * NetViewHolder whose fields Butter Knife fills. onBindViewHolder sets the row's bottom margin as
 * a divider, then bindNetwork writes the name and owner and sets the switch state for the network
 * at that position. Taps on the row or on its switch both pass the bound network to the listener
 * current at tap time.
 */
package net.telnelix.app.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.telnelix.app.R;
import net.telnelix.app.util.DimenUtil;
import net.telnelix.app.listener.OnItemClickListener;
import net.valnerel.cmapi.Network;

/**
 * RecycleView Adapter to show Networks list
 */

public class NetworkRVAdapter extends RVBasicAdapter<Network> {
    private Context context;
    private OnItemClickListener<Network> listener = null;

    public NetworkRVAdapter(Context context, List<Network> networkList) {
        this.context = context;
        // The caller's list becomes the item list itself, so RVBasicAdapter's setItems and
        // appendItems later change this same list object.
        items = networkList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_network, parent, false);  // create ViewHolder
        // Inflating against the parent gives the row RecyclerView.LayoutParams, which
        // onBindViewHolder casts when it sets margins. attachToRoot is false because the
        // RecyclerView adds the row itself.
        return new NetViewHolder(itemLayoutView);
    }

    /**
     * ViewHolder class
     */
    static class NetViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_networks_operate_name)
        TextView mItemNetworksOperateName;
        @BindView(R.id.item_networks_operate_owner)
        TextView mItemNetworksOperateOwner;
        @BindView(R.id.item_networks_operate_switch)
        ImageButton mItemNetworksOperateSwitch;
        @BindView(R.id.item_net_icon)
        ImageView mItemNetIcon;

        public NetViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            // Fills the four @BindView fields through NetworkRVAdapter$NetViewHolder_ViewBinding.
            ButterKnife.bind(this, itemLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //set divider
        if (position == items.size() - 1) {
            // last item with margin 0
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView
                    .getLayoutParams();
            // Both branches set the margin because a recycled row keeps whatever margin it had
            // before. With three items, positions 0 and 1 get a 1dp gap below them and position 2
            // gets none.
            layoutParams.bottomMargin = DimenUtil.dpToPx(0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            //margin 1dp for item
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView
                    .getLayoutParams();
            layoutParams.bottomMargin = DimenUtil.dpToPx(1);
            holder.itemView.setLayoutParams(layoutParams);
        }
        // The cast holds because onCreateViewHolder only ever creates NetViewHolder instances.
        final Network network = items.get(position);
        bindNetwork((NetViewHolder) holder, network);
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor shows as an empty list here.
        return items == null ? 0 : items.size();
    }

    // bind network data to view
    public void bindNetwork(NetViewHolder holder, final Network network) {
        holder.mItemNetworksOperateName.setText(network.getName());
        holder.mItemNetworksOperateOwner.setText(network.getOwner());
        // The current network's switch is disabled and shown selected, and its row is disabled
        // too, while every other network is enabled and unselected.
        boolean active = network.getIsCurrent();
        holder.mItemNetworksOperateSwitch.setEnabled(!active);
        holder.mItemNetworksOperateSwitch.setSelected(active);
        holder.mItemNetworksOperateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (listener != null) {
                    listener.onItemClick(view, network);
                }
            }
        });
        holder.itemView.setEnabled(!active);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, network);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener, and passing null stops taps from being reported.
     */
    public void setOnItemClickListener(OnItemClickListener<Network> listener) {
        this.listener = listener;
    }

}
