/*
 * Feeds a RecyclerView with coupon rows followed by one footer row. Positions inside the list get
 * type 1 and a coupon holder; the extra last position gets type 2 and a footer that shows loading
 * or no-more from footerState. The display mode picks both the row layout and the time formatter.
 * The row holding the very object passed as selectedCoupon is drawn selected, and
 * expandedPositions holds the row whose rule text is open. Row taps go to the tracker and
 * OnItemClickListener, while rule taps toggle expansion and notify only the rows that changed.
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

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.payment.ui.model.CouponDescriptionFormatter;
import com.telvovex.sdk.payment.ui.model.CouponListModel;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CouponAdapter.class.getName();
    /**
     * Normal uses the regular row layout and CouponListModel's time text; Disable uses the
     * disabled layout and CouponDescriptionFormatter's time text.
     */
    public enum DisplayMode {
        Normal,
        Disable
    }

    private List<KSAppActiveDiscountUserEntity> items;
    private boolean footerState;
    private boolean hasMore;
    /**
     * Positions whose rule text is shown; the rule tap handler keeps at most one entry in it.
     */
    private ArrayList<Integer> expandedPositions;
    /**
     * Captured in onCreateViewHolder and used by the holders and by binding to resolve resources.
     */
    private Context context;
    private DisplayMode mode;

    /**
     * Defaults to Normal mode.
     */
    public CouponAdapter() {
        this(DisplayMode.Normal);
    }

    public CouponAdapter(DisplayMode mode) {
        this.mode = mode;
        this.items = new ArrayList<>();
        expandedPositions = new ArrayList<>();
    }

    /**
     * Compared by reference during binding, so it must be the same object as in items, not an
     * equal copy.
     */
    private KSAppActiveDiscountUserEntity selectedCoupon;
    private long orderAmount;
    private SensorsTracker tracker;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** The picker of the pay screen: the order's coupons, the one in use (shown selected). */
    public void setCoupons(List<KSAppActiveDiscountUserEntity> coupons) {
        setItems(coupons);
    }

    public void setSelectedCoupon(KSAppActiveDiscountUserEntity selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setTracker(SensorsTracker tracker) {
        this.tracker = tracker;
    }

    /** Makes coupon rows tappable; the tapped position goes to the listener. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Coupon count without the footer.
     */
    public int getSize() {
        return this.items.size();
    }

    /**
     * The adapter keeps the passed object and the rule handler mutates it in place.
     */
    public void setExpandedPositions(ArrayList<Integer> expandedPositions) {
        this.expandedPositions = expandedPositions;
    }

    /**
     * Keeps the list reference and sends no change notification; the view refreshes only when the
     * caller notifies.
     */
    public void setItems(List<KSAppActiveDiscountUserEntity> items) {
        this.items = items;
    }

    public void setFooterState(boolean change) {
        footerState = change;
    }

    /**
     * Rejects the footer index, which equals the size, and RecyclerView's NO_POSITION of -1.
     */
    public boolean isValidPosition(int position) {
        return position < this.items.size() && position >= 0;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        // One more than the coupon count for the footer: three coupons give four rows, with
        // position 3 as the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder relies on the same numbers: 1 is a coupon and 2 is the footer.
        if (isValidPosition(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isValidPosition(position)) {
            Logger.debug(TAG, "coupon item show!");
            Logger.debug(TAG, "position=" + position);
            // Coupon item
            final KSAppActiveDiscountUserEntity entity = items.get(position);
            final CouponViewHolder couponHolder = (CouponViewHolder) holder;
            couponHolder.getDiscountOne().setText(CouponListModel.getDiscountText(entity));
            couponHolder.getDiscountTwo().setText(CouponListModel.getDiscountDetail(entity, context));
            couponHolder.getTitleView().setText(CouponListModel.getTitle(entity));
            if (mode == DisplayMode.Normal) {
                couponHolder.getTimeView().setText(CouponListModel.getTimeText(entity, context));
            } else {
                couponHolder.getTimeView().setText(CouponDescriptionFormatter.getTimeText(entity, context));
            }
             couponHolder.getRuleView().setText(CouponListModel.getRuleText(entity));
            // Reference equality: only the very object passed to setSelectedCoupon is highlighted.
            couponHolder.itemView.setSelected(entity == selectedCoupon);
            // Both the toggle and the rule visibility are set on every bind, because holders are
            // recycled between rows.
            if (expandedPositions.contains(position)) {
                couponHolder.getRuleToggle().setChecked(true);
                couponHolder.getRuleView().setVisibility(View.VISIBLE);
            } else {
                couponHolder.getRuleToggle().setChecked(false);
                couponHolder.getRuleView().setVisibility(View.GONE);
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
        // Set before any holder is built, since the holder constructors look up ids through it.
        context = parent.getContext();
        switch (viewType) {
            case 1: {
                if (mode == DisplayMode.Normal) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_coupon_item"), parent, false);
                    return new CouponViewHolder(view);
                }  else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_coupon_item_disable"), parent, false);
                    return new CouponViewHolder(view);
                }
             }
            // Any type other than 1 gets the footer.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(context, "nox_recycler_footer"), parent, false);
                return new FooterViewHolder(context, view);
            }
        }
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView discountOne;
        private TextView discountTwo;
        private TextView ruleView;
        private ToggleButton ruleToggle;
        private LinearLayout ruleLayout;

        public CouponViewHolder(View itemView) {
            super(itemView);
            discountOne = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_discount_1"));
            discountTwo = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_discount_2"));
            titleView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_title"));
            timeView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_time"));
            ruleLayout = (LinearLayout) itemView.findViewById(ResourceUtils.getId(context, "ll_rule"));
            ruleToggle = (ToggleButton) itemView.findViewById(ResourceUtils.getId(context, "tb_rule"));
            ruleView = (TextView) itemView.findViewById(ResourceUtils.getId(context, "tv_rule"));
            // The rule area takes its own taps, so tapping it toggles the rule text instead of
            // firing the row listener.
            ruleLayout.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position can be -1 while layout is changing; isValidPosition
                    // drops such taps.
                    int position = getLayoutPosition();
                    if (onItemClickListener != null && isValidPosition(position)) {
                        if (tracker != null) {
                            // Tracked before the listener runs, labelled with the row index.
                            tracker.trackView("consume", "click", "SelectCouponListFragment", "coupon_" + position);
                        }
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            ruleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: the rule is open on row 2 and row 5 is tapped. Row 2 is cleared and
                    // redrawn, then row 5 is added and redrawn. Tapping row 5 again clears it and
                    // adds nothing, which closes it.
                    int newExpanded = getLayoutPosition();
                    Logger.debug(TAG, "newExpanded=" + newExpanded);
                    int preExpanded = -1;
                    if (expandedPositions.size() > 0) {
                        // 记录上一次展开的
                        preExpanded = expandedPositions.get(0);
                        // 收缩之前展开的
                        expandedPositions.clear();
                        notifyItemChanged(preExpanded);
                    }
                    // 如果这次展开不同于上次的，则展开该选择
                    if (preExpanded != newExpanded) {
                        expandedPositions.add(newExpanded);
                        notifyItemChanged(newExpanded);
                    }
                }
            });
        }

        public TextView getDiscountOne() {
            return discountOne;
        }

        public TextView getDiscountTwo() {
            return discountTwo;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView getRuleView() {
            return ruleView;
        }

        public ToggleButton getRuleToggle() {
            return ruleToggle;
        }
    }
}
