package android.flamingo.support.v4.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.view.View;

public interface NestedScrollingParent2 extends NestedScrollingParent {
		// 开始滚动，返回值决定是否参与孩子嵌套滚动
    /**
     * @param child			包含target的view，是被孩子嵌套滚动的View
     * @param target		是主动发起嵌套滚动的 View
     * @param axes			描述滚动的方向 X or Y
     * @param type			描述滚动行为的类型 触摸 或者 fling
     * @return				是否参与嵌套滚动
     */
    boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type);
    
    /**
     * 这个方法会在 onStartNestedScroll 返回true的时候进行调用
     */
    void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type);

    /**
     * 停止嵌套滚动时调用
     */
    void onStopNestedScroll(@NonNull View target, int type);

    /**
     * 孩子开始滚动的时候会调用到这个方法，让父View进行参与
     *
     * @param target          参与嵌套滚动的 View
     * @param dxConsumed      孩子view水平方向的消耗
     * @param dyConsumed      孩子view垂直方向的消耗
     * @param dxUnconsumed    孩子view水平方向消耗剩余的
     * @param dyUnconsumed    孩子view垂直方向消耗剩余的
     * @param type            滚动的类型
     */
    void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type);

    /**
     * 在后孩子滚动之前，这个方法会被调用，让父布局有机会对孩子的滚动进行干预
     * @param target  参与嵌套滚动的 View
     * @param dx      孩子view水平方向想要滚动的幅度
     * @param dy      孩子view垂直方向想要滚动的幅度
     * @param consumed 提供它来让 父view 添加子view中消耗的增量，数组的0位置表示X位置的增量，数组的1位置表示Y位置的增量
     * @param type     触摸导致的滚动还是fling导致的滚动
     */
    void onNestedPreScroll(@NonNull View target, int dx, int dy, @Nullable int[] consumed,
            int type);
}
