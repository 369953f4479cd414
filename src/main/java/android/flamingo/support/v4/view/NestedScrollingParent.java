package android.flamingo.support.v4.view;

import android.view.View;

/**
 * 参与嵌套滚动的父View（不区分滚动类型）
 */
public interface NestedScrollingParent {
    boolean onStartNestedScroll(View child, View target, int axes);

    void onNestedScrollAccepted(View child, View target, int axes);

    void onStopNestedScroll(View target);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed);

    int getNestedScrollAxes();
}
