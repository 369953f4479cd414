/*
 * Lists KSAppUserExclusiveLogEntity records in a RecyclerView, followed by one footer row that
 * shows loading or no-more from footerState. Each record row shows the deal type name, the
 * formatted creation time and a signed coin amount chosen by deal type. setLogs must be called
 * before the adapter is laid out, since the size, the count and the view type all read the list.
 */
package com.telvovex.sdk.payment.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;

import java.util.List;

public class ExclusiveLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ExclusiveLogAdapter.class.getName();
    /**
     * false shows loading in the footer, true shows no more.
     */
    private boolean footerState;
    private List<KSAppUserExclusiveLogEntity> logs;
    /**
     * Captured in onCreateViewHolder for resource lookups by the holders and by binding.
     */
    private Context context;

    public ExclusiveLogAdapter() {
    }

    public int getSize() {
        return this.logs.size();
    }

    /**
     * Keeps the reference and sends no change notification.
     */
    public void setLogs(List<KSAppUserExclusiveLogEntity> logs) {
        this.logs = logs;
    }

    public void setFooterState(boolean change) {
        footerState = change;
    }

    /**
     * Excludes the footer position, which equals the list size.
     */
    private boolean isValidPosition(int position) {
        return position < this.logs.size() && position >= 0;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, at index logs.size().
        return logs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isValidPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isValidPosition(position)) {
            Logger.debug(TAG, "log item show!");
            // Deal item
            KSAppUserExclusiveLogEntity entity = logs.get(position);
            final LogViewHolder logHolder = (LogViewHolder) holder;
            logHolder.getTitleView().setText(entity.getDealTypeName());

            // The lower-left text holds the creation time.
            logHolder.getDetailView().setText(TimeFormatter.format(entity.getCreateTime()));
            String dateString;
            // Deal type 2 uses the minus string and every other type the plus string; both receive
            // the formatted getChangeExCoin value as their format argument.
            if (entity.getDealType() == 2) {
                dateString = context.getResources().getString(ResourceUtils.getStringId(context, "nox_minus_exclusive_of"), CoinFormatter.formatCoin(entity.getChangeExCoin()));
            } else {
                dateString = context.getResources().getString(ResourceUtils.getStringId(context, "nox_plus_exclusive_of"), CoinFormatter.formatCoin(entity.getChangeExCoin()));
            }
            // fromHtml renders any markup in the string resource.
            logHolder.getDateView().setText(Html.fromHtml(dateString));
        } else {
            Logger.debug(TAG, "footer item show!");
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            if (!footerState) {
                footerHolder.showLoading();
            } else {
                footerHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before holders are built, since their constructors resolve view ids through
        // it.
        context = parent.getContext();
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_deal_item"), parent, false);
                return new LogViewHolder(view);
            }
            // Any type other than 1 becomes the footer.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_footer"), parent, false);
                return new FooterViewHolder(context, view);
            }
        }
    }

    /**
     * Holds the row's three texts and a separator view, all found by resource id.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView detailView;
        private View separator;
        private TextView dateView;

        public LogViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_item_left_top"));
            detailView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_item_left_bottom"));
            dateView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_item_right"));
            separator = itemView.findViewById(ResourceUtils.getId(context, "v_sep"));
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDetailView() {
            return detailView;
        }

        public TextView getDateView() {
            return dateView;
        }
    }
}
