/*
 * Shows the exclusive-coin list in a RecyclerView. onCreateViewHolder inflates the item layout by
 * resource name and records the parent's context. The holder's constructor and onBindViewHolder
 * then use that context to resolve ids and strings. Each holder's click listener looks up the
 * entity at its current position and passes it to the item listener.
 */
package com.telvovex.sdk.payment.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppUserExclusiveEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's exclusive coins, one card per game (name and coins); a tap opens that coin's log.
 */
public class ExclusiveAdapter extends RecyclerView.Adapter<ExclusiveAdapter.ExclusiveViewHolder> {
    /**
     * Starts empty so getItemCount works before setItems; setItems keeps the given list itself
     * rather than a copy.
     */
    private List<KSAppUserExclusiveEntity> items = new ArrayList<>();
    private ItemListener itemListener;
    /**
     * Assigned in onCreateViewHolder before the holder is constructed, and both the holder
     * constructor and binding depend on that order. It stays null until the first view is created.
     */
    private Context context;

    public void setItems(List<KSAppUserExclusiveEntity> items) {
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ExclusiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_exclusive_item"), parent, false);
        return new ExclusiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExclusiveViewHolder holder, int position) {
        KSAppUserExclusiveEntity entity = items.get(position);
        holder.nameView.setText(entity.getAppName());
        // The coin count is formatted by CoinFormatter, then placed as the format argument into
        // the nox_a_of string resource.
        holder.coinView.setText(context.getString(ResourceUtils.getStringId(context, "nox_a_of"), CoinFormatter.formatCoin(entity.getExCoin())));
    }

    public interface ItemListener {
        void onItemClick(KSAppUserExclusiveEntity exclusive);
    }

    public class ExclusiveViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView coinView;

        public ExclusiveViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_exclusive_name"));
            coinView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_exclusive_coin"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position can be RecyclerView.NO_POSITION (-1) during layout
                    // changes, and the list may since have been replaced by a shorter one. Both
                    // bounds are therefore checked before the item is read, and a tap with no
                    // listener set is dropped.
                    int position = getLayoutPosition();
                    if (itemListener != null && position >= 0 && position < items.size()) {
                        itemListener.onItemClick(items.get(position));
                    }
                }
            });
        }
    }
}
