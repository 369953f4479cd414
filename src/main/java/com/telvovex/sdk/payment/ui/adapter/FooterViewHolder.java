package com.telvovex.sdk.payment.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvovex.sdk.utils.ResourceUtils;

/**
 * The last row of the payment lists (nox_recycler_footer): a spinner with "loading" while more
 * pages may come, the "no more" text once the list is complete.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar progressBar;
    private TextView hintView;
    private Context context;

    public FooterViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        progressBar = (ProgressBar) itemView.findViewById(ResourceUtils.getId(context, "pb_footer"));
        hintView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_footer"));
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(context.getString(ResourceUtils.getStringId(context, "nox_payui_loading")));
    }

    public void showNoMore() {
        progressBar.setVisibility(View.GONE);
        hintView.setText(context.getString(ResourceUtils.getStringId(context, "nox_payui_no_more")));
    }
}
