/*
 * Lists the user's orders in a RecyclerView, one row per order plus one trailing footer that shows
 * either a loading or a no-more message. The caller supplies the orders, a parallel list of
 * per-row bottom margins and the loading flag. getItemViewType splits positions into type 1 order
 * rows and the type 2 footer, and onCreateViewHolder and onBindViewHolder switch on those types.
 * The context field is captured in onCreateViewHolder and read by the OrderViewHolder constructor
 * and during binding. Each order row gets its game icon from one ImageDownloader shared by all
 * rows of the adapter.
 */
package com.telvovex.sdk.payment.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.CoinFormatter;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.widget.DownloadImageView;
import com.telvovex.sdk.share.ui.widget.ImageDownloader;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSMyOrderEntity;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Taken from the parent view in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;
    private List<KSMyOrderEntity> orders;
    /**
     * Bottom margin for each order row, read at the same position as orders; it needs at least as
     * many entries as orders, or binding a row past its end throws IndexOutOfBoundsException.
     */
    private List<Integer> bottomMargins;
    
    /**
     * One downloader for the whole adapter, given each row's icon URL and target view on bind.
     */
    private ImageDownloader imageDownloader = 
        new ImageDownloader();
    /**
     * Selects the footer's loading or no-more state when the footer is bound.
     */
    private boolean loading;
    
    private static final String logTag =
        OrderAdapter.class.getName();
    
    public OrderAdapter() 
    {
    }
    
    /**
     * True for indices 0 to orders.size() - 1; the index right after the last order is the footer.
     */
    private boolean isValidPosition(int position)
    {
        return position < orders.size() && 
               position >= 0;
    }

    /**
     * Stores the reference only; the caller triggers the RecyclerView notification and keeps
     * bottomMargins in step with this list.
     */
    public void setOrders(List<KSMyOrderEntity> orders) 
    {
        this.orders = orders;
    }
    
    /**
     * Number of orders, without the footer.
     */
    public int getDataCount()
    {
        return orders.size();
    }
    
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }
    
    /**
     * Stores the reference; indexes in this list must line up with the order positions.
     */
    public void setBottomMargins(
        List<Integer> bottomMargins)
    {
        this.bottomMargins = bottomMargins;
    }
    
    /**
     * With 5 orders this returns 6 and position 5 is the footer; an empty list still yields 1, so
     * the footer is always present.
     */
    @Override
    public int getItemCount()
    {
        //当前数据数量 + 一个用来显示信息的footer
        return orders.size() + 1;
    }
    
    /**
     * Type 1 for positions holding an order, type 2 for the footer position; both bind and create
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
     * An inner class, so its constructor can read the adapter's context field, which
     * onCreateViewHolder sets before building it.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder
    {
        private TextView name;
        private TextView time;
        private TextView goods;
        private TextView price;
        private TextView orderId;
        private TextView status;
        /**
         * Kept to reach the row's layout params when its bottom margin is changed.
         */
        private View itemView;
        private DownloadImageView image;

        public OrderViewHolder(View itemView)
        {
            super(itemView);
            
            this.itemView = itemView;
            
            image = (DownloadImageView) itemView.findViewById(
                ResourceUtils.getViewId(
                    context, "iv_game"));
            
            name = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_game"));
            time = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_time"));
            goods = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_goods"));
            price = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_price"));
            orderId = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_order_id"));
            status = (TextView) itemView.findViewById(ResourceUtils.getViewId(
                    context, "tv_status"));
        }
        
        public DownloadImageView getImage()
        {
            return image;
        }
        
        /**
         * The cast holds because the row was inflated against the RecyclerView parent, which gives
         * it RecyclerView layout params; the margin is written into the existing params object and
         * takes effect at the row's next layout.
         */
        public void setBottomMargin(int bottomMargin)
        {
            //通过布局参数来设置
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutParams;

            params.bottomMargin = bottomMargin;
        }

        public TextView getName()
        {
            return name;
        }

        public TextView getTime()
        {
            return time;
        }

        public TextView getGoods()
        {
            return goods;
        }
        
        public TextView getPrice()
        {
            return price;
        }
        
        public TextView getOrderId()
        {
            return orderId;
        }

        public TextView getStatus()
        {
            return status;
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        //此处根据不同的Item类型以及它们的逻辑，来填充各ViewHolder的数据
        switch (getItemViewType(position))
        {
            // Binds every field of the row again, since the holder may still show the order it
            // held before being reused.
            case 1:
                Logger.log(logTag, "nox_order item show!");
                KSMyOrderEntity info = orders.get(position);
                Resources resources = context.getResources();
                
                OrderViewHolder holder = (OrderViewHolder) viewHolder;
                // Resets to the default game icon first so a reused holder does not keep the
                // previous order's icon while the new one downloads.
                holder.getImage().setImageResource(ResourceUtils.getDrawableId(context, "nox_icon_game_default"));
                
                imageDownloader.download(
                        info.getAppIcon(), 
                        holder.getImage());
                
                holder.getName().setText(info.getAppName());
                
                holder.getTime().setText(TimeFormatter.format(info.getOrderTime()));
                holder.getGoods().setText(info.getGoodsTitle());
                // Price and order id are placed into string templates looked up by name, the price
                // first formatted by CoinFormatter.
                holder.getPrice().setText(
                    resources.getString(ResourceUtils.getStringId(context, "nox_money_of"), 
                        CoinFormatter.formatCoin(info.getGoodsPrice())));
                holder.getOrderId().setText(
                    resources.getString(ResourceUtils.getStringId(context, "nox_order_of"), 
                        info.getOrderId()));
                holder.getStatus().setText(info/*的状态信息字段*/.getOrderNote());
                
                // The margin comes from the caller's list at the same position, so rows can have
                // different spacing.
                holder.setBottomMargin(bottomMargins.get(position));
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
                holder = new OrderViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(
                        ResourceUtils.getLayoutId(
                            context, "nox_recycler_order_item"), 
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
