/*
 * Lists message records in a RecyclerView, with one trailing footer row whose loading or no-more
 * state comes from footerState. Each message row shows the title, the formatted creation time, an
 * icon picked by message type and a dot driven by the read flag. Taps on a row's item layout look
 * up the record at that position and pass it to OnNewsClickListener, guarded by clickLocked.
 * setNews must be called before the adapter is laid out, since the counts read the list.
 */
package com.telvovex.sdk.payment.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppMsgEntity;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = NewsAdapter.class.getName();
    /**
     * Null until setNews is called; getItemCount, getSize and isValidPosition all read it.
     */
    private List<KSAppMsgEntity> news;
    private boolean footerState;
    private Context context;
    /**
     * True only while onNewsClick is running.
     */
    private boolean clickLocked;
    private OnNewsClickListener listener;

    public NewsAdapter() {
    }

    public int getSize() {
        return this.news.size();
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the reference and sends no change notification.
     */
    public void setNews(List<KSAppMsgEntity> records) {
        this.news = records;
    }

    public void setFooterState(boolean change) {
        footerState = change;
    }

    private boolean isValidPosition(int position) {
        return position < this.news.size() && position >= 0;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer: five messages give six rows.
        return news.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a message and type 2 the footer; onCreateViewHolder uses the same numbers.
        if (isValidPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isValidPosition(position)) {
            Logger.debug(TAG, "news item show!");
            // News item
            KSAppMsgEntity entity = news.get(position);
            final NewsViewHolder newsHolder = (NewsViewHolder) holder;
            newsHolder.getTitleView().setText(entity.getMsgTitle());
            newsHolder.getTimeView().setText(TimeFormatter.format(entity.getCreateTime()));

            // Type 1 gets the system icon, type 3 the message-notice icon, and every other type
            // the activity icon.
            if (entity.getMsgType() == 1) {
                newsHolder.getIconView().setImageDrawable(this.context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "nox_icon_notice_system")));
            } else if (entity.getMsgType() == 3) {
                newsHolder.getIconView().setImageDrawable(this.context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "nox_icon_msg_notice")));
            } else {
                newsHolder.getIconView().setImageDrawable(this.context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "nox_icon_notice_activity")));
            }

            // An isRead value of 1 shows the dot; any other value hides it with INVISIBLE, which
            // keeps its space so the row layout does not shift.
            int status = entity.getIsRead();
            if (status == 1) {
                newsHolder.getDotView().setVisibility(View.VISIBLE);
            } else {
                newsHolder.getDotView().setVisibility(View.INVISIBLE);
            }
        } else {
            Logger.debug(TAG, "footer item show!");
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // false shows loading, true shows no more.
            if (!footerState) {
                footerHolder.showLoading();
            } else {
                footerHolder.showNoMore();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set before any holder is built, since the holder constructors resolve view ids through
        // it.
        context = parent.getContext();
        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_news_item"), parent, false);
                return new NewsViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_footer"), parent, false);
                return new FooterViewHolder(context, view);
            }
        }
    }

    /**
     * Receives the tapped record itself, not its position.
     */
    public interface OnNewsClickListener {
        void onNewsClick(KSAppMsgEntity record);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder  {
        private LinearLayout itemLayout;
        private ImageView iconView;
        private ImageView dotView;
        private TextView titleView;
        private TextView timeView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            // The click listener goes on the ll_item layout, not on itemView.
            itemLayout = (LinearLayout) itemView.findViewById(ResourceUtils.getId(context, "ll_item"));
            iconView = (ImageView) itemView.findViewById(ResourceUtils.getId(context, "iv_news"));
            dotView = (ImageView) itemView.findViewById(ResourceUtils.getId(context, "iv_news_dot"));
            titleView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_title"));
            timeView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_time"));

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is cleared as soon as the listener returns, so it only turns away a
                    // click delivered while onNewsClick is still running.
                    if (clickLocked) {
                        // 锁定点击
                        return;
                    }

                    clickLocked = true;
                    // The layout position indexes news directly; this holder is built only for
                    // message rows.
                    int position = getLayoutPosition();
                    KSAppMsgEntity entity = news.get(position);
                    if (listener != null) {
                        listener.onNewsClick(entity);
                    }
                    clickLocked = false;
                }
            });
        }

        public ImageView getIconView() {
            return iconView;
        }

        public ImageView getDotView() {
            return dotView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getTimeView() {
            return timeView;
        }
    }
}
