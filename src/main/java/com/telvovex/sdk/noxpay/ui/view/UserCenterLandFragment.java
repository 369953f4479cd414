/*
 * Drives a landscape user-center screen that can swap its main content for a QR download panel,
 * animating the panel between the thumbnail's position and the container's full area. onCreateView
 * inflates the layout, binds views, attaches listeners and refreshes data, in that order. A
 * thumbnail click opens the panel through loadCachedData and updateRedDots. The back icon, or
 * goBack while the panel is open, closes it through refreshAll and expandQrCode. The
 * qrDownloadShown flag, the shared thumbBounds and qrBounds rectangles and the single
 * runningAnimator tie the open and close paths together, so a new animation always cancels the one
 * in flight.
 */
package com.telvovex.sdk.noxpay.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.utils.ResourceUtils;

@Deprecated
public class UserCenterLandFragment extends UserCenterFragment {

    /**
     * True from the moment the panel starts opening until it starts closing; goBack and both
     * toggle methods read it, so repeated clicks in the same direction do nothing.
     */
    private boolean qrDownloadShown;

    private TextView activeTextView;
    private ImageView thumbView;
    private LinearLayout qrDownloadLayout2;
    private ImageView qrCodeView;
    private LinearLayout mainLayout2;

    /**
     * The animator set currently playing, or null; both animation listeners clear it on end or
     * cancel, and each new animation cancels it first so two sets never drive the panel's X, Y and
     * scale at once.
     */
    private Animator runningAnimator;
    private int animDuration;
    /**
     * Start and end points of the panel's movement, both expressed relative to the container's
     * on-screen origin, e.g. a container at global (100,40) and a thumbnail at global (700,60)
     * give a thumbnail left/top of (600,20).
     */
    private Rect thumbBounds;
    private Rect qrBounds;
    private View.OnClickListener clickListener;
    private View containerView;


    @Override
    public void goBack() {
        // While the panel is open, back closes the panel instead of leaving the screen.
        if (qrDownloadShown)
            refreshAll();
        else
            super.goBack();
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        containerView = rootView.findViewById(ResourceUtils.getId(context, "container"));
        activeTextView = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_active"));
        thumbView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_thumb"));

        qrDownloadLayout2 = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_qr_download"));
        // The panel starts hidden and only becomes visible when the grow animation begins.
        qrDownloadLayout2.setVisibility(View.GONE);
        qrDownloadLayout2.setBackgroundColor(host.getActivity().getResources().getColor(ResourceUtils.getColorId(context, "nox_bgColor")));
        qrCodeView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_qrcode"));

        mainLayout2 = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "ll_main"));
        // System short animation time, shared by the grow and shrink animations so both take
        // equally long.
        animDuration = host.getActivity().getResources().getInteger(android.R.integer.config_shortAnimTime);

        thumbBounds = new Rect();
        qrBounds = new Rect();
        Point offsets = new Point();
        thumbView.getGlobalVisibleRect(thumbBounds);
        // Passing a Point makes getGlobalVisibleRect also report the container's global origin,
        // which the next two lines subtract to turn both rectangles into container-relative
        // coordinates.
        containerView.getGlobalVisibleRect(qrBounds, offsets);
        thumbBounds.offset(-offsets.x, -offsets.y);
        qrBounds.offset(-offsets.x, -offsets.y);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The back icon and the thumbnail share one listener, which tells them apart by view id.
        host.getIconBack().setOnClickListener(getClickListener());
        thumbView.setOnClickListener(getClickListener());
    }

    @Override
    public void updateQrCode() {
        // A bitmap is only built when the QR entity and its "qrCode" parameter both exist; if
        // building fails, the previously shown image is kept.
        if (model.getQrCode() != null && model.getQrCode().getParams("qrCode") != null) {
            Bitmap qrCode = KeyboardUtil.createQrCode(model.getQrCode().getParams("qrCode").toString());
            if (qrCode != null)
                qrCodeView.setImageBitmap(qrCode);
        }
    }

    @Override
    public void updateActive() {
        if (model.getActive() != null && model.getActive().getIsActive()) {
            activeTextView.setVisibility(View.VISIBLE);
            activeTextView.setText(model.getActive().getActDesc());
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the surrounding
            // views do not shift when the active state changes.
            activeTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews needs rootView, initListeners needs the bound views, and refreshData runs last
        // so its updates land on views that already exist.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_fragment_user_center"), container, false);
        bindViews(rootView);
        initListeners();
        refreshData();
        return rootView;
    }

    public View.OnClickListener getClickListener() {
        // Created lazily once, so both views receive the same listener instance.
        if (clickListener == null)
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // Ids are resolved by name at runtime through ResourceUtils, which is why the
                    // dispatch is an if/else chain rather than a switch.
                    if (id == ResourceUtils.getId(context, "iv_thumb")) {
                        statReporter.logUiClick("90", "user_center", "UserCenterFragment", "iv_thumb");
                        // The click is always logged, but the panel only opens when the
                        // controller's config enables downloads.
                        if (controller.getConfig().isDownloadEnabled())
                            loadCachedData();
                    } else if (id == ResourceUtils.getId(context, "icon_back")) {
                        goBack();
                    }

                }
            };
        return clickListener;
    }

    /**
     * Shows the QR download panel.
     */
    private void loadCachedData() {
        if (!qrDownloadShown) {
            qrDownloadShown = true;
            Resources res = host.getActivity().getResources();
            host.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_download_game")));
            // The news layout is hidden while the panel is open and restored to VISIBLE when it
            // closes.
            newsLayout.setVisibility(View.INVISIBLE);
            // measured here, once laid out: in bindViews the bounds are still empty
            Point offsets = new Point();
            thumbView.getGlobalVisibleRect(thumbBounds);
            containerView.getGlobalVisibleRect(qrBounds, offsets);
            thumbBounds.offset(-offsets.x, -offsets.y);
            qrBounds.offset(-offsets.x, -offsets.y);
            // The bounds must be measured before this call, because the grow animation reads them
            // as its start and end points.
            updateRedDots();
        }
    }

    /**
     * Hides the QR download panel.
     */
    private void refreshAll() {
        if (qrDownloadShown) {
            qrDownloadShown = false;
            Resources res = host.getActivity().getResources();
            host.getTitleView().setText(res.getString(ResourceUtils.getStringId(context, "nox_yeshen_account")));
            newsLayout.setVisibility(View.VISIBLE);
            // The flag, title and news layout are restored before the shrink starts, so a fast
            // second click already sees the panel as closed.
            expandQrCode();
        }
    }

    /**
     * Grows the QR panel from the thumbnail to full size.
     */
    private void updateRedDots() {
        if (runningAnimator != null) {
            // Cancelling fires the old set's onAnimationCancel, which nulls runningAnimator before
            // the new set is assigned below.
            runningAnimator.cancel();
        }
        qrDownloadLayout2.setVisibility(View.VISIBLE);
        // The pivot sits at the panel's top edge at a horizontal offset equal to the container's
        // width, so scaling between 0.2 and 1 grows and shrinks around that point.
        qrDownloadLayout2.setPivotX(containerView.getMeasuredWidth());
        qrDownloadLayout2.setPivotY(0.0f);

        // Grows the panel's layout height from 0 to the root view's measured height, setting the
        // height and requesting layout on every frame.
        final ValueAnimator heightAnim = ValueAnimator.ofInt(0, rootView.getMeasuredHeight());
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = qrDownloadLayout2.getLayoutParams();
                params.height = value;
                qrDownloadLayout2.requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        // All five animators run together: X and Y move from the thumbnail's top-left to the
        // container's top-left while the scale goes from 0.2 to 1.
        set
                .play(ObjectAnimator.ofFloat(qrDownloadLayout2, View.X, thumbBounds.left,
                        qrBounds.left))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout2, View.Y, thumbBounds.top, qrBounds.top))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout2, View.SCALE_X, 0.2f, 1f))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout2, View.SCALE_Y, 0.2f, 1f))
                .with(heightAnim);
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                runningAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimator = null;
                // The main layout is hidden only after a completed grow, so it stays visible
                // underneath during the animation and also stays visible if the animation is
                // cancelled.
                mainLayout2.setVisibility(View.GONE);
            }
        });
        set.start();
        // Stored after start so the next toggle can cancel this set.
        runningAnimator = set;
    }

    /**
     * Shrinks the QR panel back onto the thumbnail.
     */
    private void expandQrCode() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        host.getActivity().getResources();

        qrDownloadLayout2.setPivotX(containerView.getMeasuredWidth());
        qrDownloadLayout2.setPivotY(0.0f);

        // The main layout is shown before the shrink so it is already visible beneath the panel as
        // the panel moves away.
        mainLayout2.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        // Mirrors the grow animation with start and end swapped: from the container's top-left
        // back to the thumbnail, scale 1 to 0.2; there is no height animator, so the panel keeps
        // its current height.
        set
                .play(ObjectAnimator.ofFloat(qrDownloadLayout2, View.X, qrBounds.left,
                        thumbBounds.left))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout2, View.Y, qrBounds.top,
                        thumbBounds.top))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout2, View.SCALE_X, 1f, 0.2f))
                .with(ObjectAnimator.ofFloat(qrDownloadLayout2, View.SCALE_Y, 1f, 0.2f));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                runningAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runningAnimator = null;
                // The panel is hidden only when the shrink finishes normally; on cancel it stays
                // visible for the grow animation that replaces it.
                qrDownloadLayout2.setVisibility(View.GONE);
            }
        });
        set.start();
        runningAnimator = set;
    }
}
