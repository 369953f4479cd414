/*
 * Lists the user's vouchers in a RecyclerView with a trailing footer, lets the user pick one, and
 * expands one row's rule text at a time. The caller sets the vouchers, the order amount, the
 * selected voucher and an optional click listener; binding marks the selected row and disables
 * vouchers whose minimum coin is above the order amount. Row clicks reach the listener only for
 * usable vouchers, while clicks on a row's rule area toggle that row in expandedPositions and ask
 * the RecyclerView to rebind the rows involved. The context field is captured in
 * onCreateViewHolder before any holder is built and is read by the holder constructor and during
 * binding.
 */
package com.telvovex.sdk.payment.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvovex.sdk.payment.ui.model.VoucherFormatter;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;

import java.util.ArrayList;
import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Taken from the parent view in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;
    /**
     * Starts empty so the adapter shows only the footer until setVouchers is called.
     */
    private List<KSAppActiveVoucherUserEntity> vouchers = new ArrayList<>();
    /**
     * Positions whose rule text is shown; the rule-area click handler keeps it to at most one
     * entry.
     */
    private ArrayList<Integer> expandedPositions = new ArrayList<Integer>();
    private boolean loading;
    
    private static final String logTag =
        VoucherAdapter.class.getName();
    
    /**
     * Compared by reference at bind time, so it must be the same object as the list element for
     * that row to show as selected.
     */
    private KSAppActiveVoucherUserEntity selectedVoucher;
    /**
     * Order total in coins that isUsable compares against each voucher's minCoin; it stays 0 until
     * set.
     */
    private long orderAmount;
    /**
     * Optional; when it is null every row stays enabled and row clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public VoucherAdapter() 
    {
    }

    /**
     * Receives the adapter position of a clicked row whose voucher is usable.
     */
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public void setSelectedVoucher(KSAppActiveVoucherUserEntity selectedVoucher)
    {
        this.selectedVoucher = selectedVoucher;
    }

    /** A voucher asks a least order coin (minCoin); one the order doesn't reach can't be picked. */
    public void setOrderAmount(long orderAmount)
    {
        this.orderAmount = orderAmount;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    /**
     * A voucher with no minCoin is always usable; otherwise it needs minCoin <= orderAmount, so
     * minCoin 500 is unusable for an order of 300 and usable for an order of 500.
     */
    private boolean isUsable(KSAppActiveVoucherUserEntity voucher)
    {
        return voucher.getMinCoin() == null || voucher.getMinCoin() <= orderAmount;
    }

    /**
     * Replaces the list object, which the rule click handler then changes in place.
     */
    public void setExpandedPositions(
        ArrayList<Integer> expandedPositions) 
    {
        this.expandedPositions = expandedPositions;
    }
    
    public int getDataCount()
    {
        return vouchers.size();
    }
    
    /**
     * Stores the reference; notifying the RecyclerView is left to the caller.
     */
    public void setVouchers(
        List<KSAppActiveVoucherUserEntity> vouchers)
    {
        this.vouchers = vouchers;
    }
    
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }
    
    /**
     * Also used by the row click handler to reject positions such as NO_POSITION (-1), which
     * getLayoutPosition returns while the row is not laid out.
     */
    public boolean isValidPosition(int position)
    {
        return position < vouchers.size() && 
               position >= 0;
    }
    
    /**
     * With 4 vouchers this returns 5 and position 4 is the footer; an empty list yields only the
     * footer.
     */
    @Override
    public int getItemCount()
    {
        //当前数据数量 + 一个用来显示信息的footer
        return vouchers.size() + 1;
    }
    
    /**
     * Type 1 for voucher positions, type 2 for the footer; onCreateViewHolder and onBindViewHolder
     * switch on these numbers.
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
     * An inner class, so the constructor and its click handlers can read the adapter's context,
     * vouchers, listener and expandedPositions.
     */
    public class VoucherViewHolder extends RecyclerView.ViewHolder
    {
        private TextView voucher1;
        private TextView voucher2;
        private TextView title;
        private TextView minRule;
        private TextView time;
        private TextView ruleText;
        private LinearLayout voucherLayout;
        private LinearLayout ruleLayout;
        private ToggleButton ruleToggle;
        private View itemView;
        
        public VoucherViewHolder(View itemView)
        {
            super(itemView);
            
            this.itemView = itemView;
            
            voucherLayout = (LinearLayout) itemView.findViewById(ResourceUtils.getViewId(
                    context, "ll_voucher"));
            
            voucher1 = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_voucher_1"));
            voucher2 = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_voucher_2"));
            title = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_title"));
            minRule = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_min_rule"));
            time = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_time"));
            ruleLayout = (LinearLayout) itemView.findViewById(ResourceUtils.getViewId(
                    context, "ll_rule"));
            ruleToggle = (ToggleButton) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tb_rule"));
            ruleText = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_rule"));
            
            // The position is read when the click happens, not when the holder is built, because
            // the holder is reused for different positions.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = getLayoutPosition();
                    // Checks the listener, the position range and usability before reading the
                    // voucher, so a click on an unusable voucher is dropped.
                    if (onItemClickListener != null && isValidPosition(position)
                            && isUsable(vouchers.get(position)))
                    {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });

            //可点击
            ruleLayout.setClickable(true);
            //注册点击事件
            ruleLayout.setOnClickListener(new View.OnClickListener() 
            {
              @Override
              public void onClick(View v) 
              {
                  //获取当前的位置
                  int newExpanded = 
                      getLayoutPosition();
                  Logger.log(logTag, "newExpanded=" + newExpanded);
                  
                  // -1 matches no real position, so when nothing was expanded the clicked row is
                  // always expanded.
                  int oldExpanded = -1;
                  
                  //当前展开的列表项数目
                  int expandedSize = expandedPositions.size();
                  // With row 2 expanded, a click on row 5 clears the list and rebinds row 2, then
                  // adds 5 and rebinds row 5.
                  if (expandedSize > 0)
                  {
                      //将集合中的所有元素取消掉展开
                      oldExpanded = expandedPositions.get(0);
                      expandedPositions.clear();
                      notifyItemChanged(oldExpanded);
                  }
                  
                  //如果当前的位置与之前不同，则添加到集合中
                  if (oldExpanded != newExpanded)
                  {
                      // A click on the row that was already expanded leaves the list empty after
                      // the clear above, so a second click on row 5 collapses it.
                      expandedPositions.add(newExpanded);
                      notifyItemChanged(newExpanded);
                  }
              }
          });
        }
        
        public TextView getVoucher1()
        {
            return voucher1;
        }

        public TextView getTitle()
        {
            return title;
        }
        
        public TextView getMinRule()
        {
            return minRule;
        }
        
        public TextView getTime()
        {
            return time;
        }
        
        public TextView getRuleText()
        {
            return ruleText;
        }
        
        public ToggleButton getRuleToggle()
        {
            return ruleToggle;
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        //此处根据不同的Item类型以及它们的逻辑，来填充各ViewHolder的数据
        switch (getItemViewType(position))
        {
            case 1:
                Logger.log(logTag, "coupon item show!");
                Logger.log(logTag, "position=" + position);
                KSAppActiveVoucherUserEntity data = vouchers.get(position);
                VoucherViewHolder holder = (VoucherViewHolder) viewHolder;
                holder.getVoucher1().setText(VoucherFormatter.formatVoucher(data));
                holder.getTitle().setText(VoucherFormatter.formatTitle(data));
                holder.getMinRule().setText(VoucherFormatter.formatMinRule(data, context));
                holder.getTime().setText(VoucherFormatter.formatTime(data, context));
                holder.getRuleText().setText(VoucherFormatter.formatRule(data));
                // With no listener set, every row is enabled whatever its minCoin, since no
                // picking can happen.
                holder.itemView.setSelected(data == selectedVoucher);
                holder.itemView.setEnabled(onItemClickListener == null || isUsable(data));
                
                // Expansion is applied again on every bind because holders are reused; both
                // branches set the toggle and the rule text so a reused row keeps no other row's
                // state.
                if (expandedPositions.contains(position)) 
                {
                    holder.getRuleToggle().setChecked(true);
                    holder.getRuleText().setVisibility(View.VISIBLE);
                } 
                else 
                {
                    holder.getRuleToggle().setChecked(false);
                    holder.getRuleText().setVisibility(View.GONE);
                }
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
                holder = new VoucherViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(
                        ResourceUtils.getLayoutId(
                            context, "nox_recycler_voucher_item"), 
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
