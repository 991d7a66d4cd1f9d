// Stand-in for the pull-to-refresh library: a vertical LinearLayout holding a header and a refreshable
// view. Pulling down while the view is at its top shows the header ("下拉刷新" / "松开刷新"); letting go
// past the threshold shows "正在刷新..." and calls OnRefreshListener.onRefresh until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, it pulls only from the top, shows plain text instead of its arrow and
 * spinner, and opens or shuts the header at once with no scrolling animation; it has no refresh
 * modes and no setRefreshing, so a refresh can start only from a user's pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mThreshold;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialX;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);

        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(TEXT_PULL);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that is pulled (e.g. a ListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its very top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refreshing state and hides the header. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
        mHeader.setText(TEXT_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                float dx = event.getX() - mInitialX;
                if (!mRefreshing && dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPull()) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a touch that no child took: it may still become a pull
                mInitialX = event.getX();
                mInitialY = event.getY();
                return !mRefreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    float dy = event.getY() - mInitialY;
                    if (!mRefreshing && dy > mTouchSlop && isReadyForPull()) {
                        mBeingDragged = true;
                    }
                }
                if (mBeingDragged) {
                    int height = (int) Math.max(0, (event.getY() - mInitialY) / 2);
                    setHeaderHeight(height);
                    mHeader.setText(height >= mThreshold ? TEXT_RELEASE : TEXT_PULL);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && mHeader.getLayoutParams().height >= mThreshold) {
                        startRefreshing();
                    } else {
                        setHeaderHeight(0);
                        mHeader.setText(TEXT_PULL);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    private void startRefreshing() {
        mRefreshing = true;
        setHeaderHeight(mThreshold);
        mHeader.setText(TEXT_REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
