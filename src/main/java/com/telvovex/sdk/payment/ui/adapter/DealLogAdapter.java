/*
 * Shows a list of coin deal log rows followed by one footer row in a RecyclerView. The caller
 * hands in the entries and a loading flag, and onCreateViewHolder and onBindViewHolder choose the
 * row kind from getItemViewType: type 1 for each entry, type 2 for the trailing footer. The
 * context field is captured in onCreateViewHolder and then read by the DealViewHolder constructor
 * and during binding, so it is set only once the RecyclerView has created a holder. setEntries has
 * to be called before the adapter is attached, because the item count reads entries.size().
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
import com.telvovex.sdk.payment.ui.model.CoinLogModel;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSDealLogEntity;

import java.util.List;

public class DealLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Taken from the parent view in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;
    private List<KSDealLogEntity> entries;
    /**
     * When true the footer shows its loading state, otherwise its no-more state; it is read at
     * bind time, so a change shows only after the footer is rebound.
     */
    private boolean loading;
    
    private static final String logTag =
        DealLogAdapter.class.getName();
    
    public DealLogAdapter() 
    {
    }
    
    /**
     * True for indices 0 to entries.size() - 1; the single index past the end belongs to the
     * footer.
     */
    private boolean isValidPosition(int position)
    {
        return position < entries.size() && 
               position >= 0;
    }
    
    /**
     * Keeps the list reference as given and does not notify the RecyclerView, so the caller has to
     * do that after changing the data.
     */
    public void setEntries(
        List<KSDealLogEntity> entries)
    {
        this.entries = entries;
    }
    
    /**
     * Number of real entries, without the footer.
     */
    public int getDataCount()
    {
        return entries.size();
    }
    
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * With 3 entries this returns 4, positions 0 to 2 being deal rows and position 3 the footer;
     * with an empty list only the footer is shown.
     */
    @Override
    public int getItemCount()
    {
        //当前数据数量 + 一个用来显示信息的footer
        return entries.size() + 1;
    }
    
    /**
     * Type 1 for data rows and type 2 for any position outside the data range, which is the last
     * one, the footer; onCreateViewHolder and onBindViewHolder switch on these same numbers.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (isValidPosition(position))
        {
            return 1;
        }
        return 2;
    }
    
    /**
     * An inner class, so its constructor can read the adapter's context field, which
     * onCreateViewHolder sets before building the holder.
     */
    public class DealViewHolder extends RecyclerView.ViewHolder
    {
        private TextView leftTop;
        private TextView leftBottom;
        private TextView right;
        private View separator;
        
        public DealViewHolder(View itemView)
        {
            super(itemView);
            
            // View ids are looked up by name at run time through ResourceUtils rather than through
            // generated constants.
            leftTop = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_item_left_top"));
            leftBottom = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_item_left_bottom"));
            right = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_item_right"));
            separator = itemView.findViewById(ResourceUtils.getViewId(
                    context, "v_sep"));
            
        }
        
        public TextView getLeftTop()
        {
            return leftTop;
        }
        
        public TextView getLeftBottom()
        {
            return leftBottom;
        }
        
        public TextView getRight()
        {
            return right;
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        //此处根据不同的Item类型以及它们的逻辑，来填充各ViewHolder的数据
        switch (getItemViewType(position))
        {
            case 1:
                Logger.log(logTag, "log item show!");
                
                KSDealLogEntity info = entries.get(position);
                
                DealViewHolder holder = (DealViewHolder) viewHolder;
                holder.getLeftTop().setText(CoinLogModel.getDescription(info, context));
                holder.getLeftBottom().setText(TimeFormatter.format(
                        info.getCreateTime().getTime()));
                // Deal type 2 uses the minus template and every other type the plus template; both
                // receive the coin change formatted by CoinFormatter as the format argument.
                String id88Text = null;
                if (info.getDealType() == 2)
                {
                    //负数
                    id88Text = context.getResources().getString(
                        ResourceUtils.getStringId(context, "nox_minus_yeshen_coin_of"),
                        CoinFormatter.formatCoin(info.getChangeCoin()));
                }
                else
                {
                    id88Text = context.getResources().getString(
                        ResourceUtils.getStringId(context, "nox_plus_yeshen_coin_of"),
                        CoinFormatter.formatCoin(info.getChangeCoin()));
                }
                // The filled template is parsed as HTML, so markup in the string resources is
                // rendered as styled text.
                holder.getRight().setText(Html.fromHtml(id88Text));
                break;
            case 2:
                // The footer shows the no-more message unless loading is set.
                Logger.log(logTag, "footer item show!");
                if (!loading)
                {
                    ((FooterViewHolder) viewHolder).showNoMore();
                }
                else
                {
                    ((FooterViewHolder) viewHolder).showLoading();
                }
                break;
        }
        
    }
    
    /**
     * Context is assigned before any holder is built because the holder constructors resolve their
     * view ids through this field.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType)
    {
        //首先在此处获取Context
        context = parent.getContext();
        
        //此处根据不同的Item类型来创建ViewHolder
        RecyclerView.ViewHolder holder = null;
        // Unknown view types fall through to the footer case, so a holder is returned for every
        // type.
        switch (viewType) 
        {
            case 1:
                // Inflated against the parent but not attached (attachToRoot false); the
                // RecyclerView attaches the row itself.
                holder = new DealViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(
                    ResourceUtils.getLayoutId(
                        context, "nox_recycler_deal_item"), 
                        parent, false));
                break;
                
            case 2:
            default:
                holder = new FooterViewHolder(context, LayoutInflater.from(
                    parent.getContext()).inflate(
                    ResourceUtils.getLayoutId(
                        context, "nox_recycler_footer"), 
                        parent, false));
                break;
        }
        return holder;
    }
}
