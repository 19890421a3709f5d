/*
 * Lays out a refresh header above a list and turns a downward drag, begun while the list sits at
 * its top, into a refresh gesture. onInterceptTouchEvent watches moves without taking them until
 * the finger has travelled past the touch slop from a point where the list was at its top. From
 * then on onTouchEvent scrolls this container's own content down by half the drag, so the header,
 * laid out above the visible area, comes into view. The listener hears of a state only when it
 * changes, and an opened header stays open until completeRefresh.
 */
package com.telterel.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Container that holds a list (its child in the layout) and a refresh header above it. Pulling
 * the list down from its top uncovers the header; releasing once the header is fully shown
 * starts a refresh. States reported to the listener: 0 closed, 1 pulling, 2 pulled far enough
 * (release to refresh), 3 refresh requested. {@link #completeRefresh()} closes the header.
 */
public class SDPullToRefreshContainerView extends ViewGroup {

    public interface OnChangeStateListener {
        void onChangeState(SDPullToRefreshContainerView container, int state);
    }

    private static final int STATE_CLOSED = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Set through setList. While it is null, isListAtTop is false, so moves only keep resetting
     * mDownY and no pull can start.
     */
    private ListView mList;
    private View mHeader;
    private OnChangeStateListener mListener;
    /**
     * Holds one of the four constants above. setState compares against it so the listener fires
     * once per change.
     */
    private int mState = STATE_CLOSED;
    private final int mTouchSlop;
    /**
     * Point the slop test measures from. It follows the finger for as long as the list is not yet
     * at its top.
     */
    private float mDownY;
    /**
     * Y at which the pull began. The header offset counts from here rather than from mDownY, so
     * the header starts at 0 instead of jumping by the slop.
     */
    private float mStartY;
    /**
     * True from the move that passed the slop until up or cancel. While true,
     * onInterceptTouchEvent returns true, so the list stops receiving the gesture and this view's
     * onTouchEvent gets it.
     */
    private boolean mIsPulling;

    public SDPullToRefreshContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setList(ListView list) {
        mList = list;
    }

    /**
     * Index 0 puts the header before the list. onMeasure and onLayout tell the header apart by
     * reference, not by position.
     */
    public void setRefreshHeader(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnChangeStateListener(OnChangeStateListener listener) {
        mListener = listener;
    }

    /**
     * Scrolls back so the header is hidden again and reports state 0. Also used to close a pull
     * that was released too early or cancelled.
     */
    public void completeRefresh() {
        scrollTo(0, 0);
        setState(STATE_CLOSED);
    }

    private void setState(int state) {
        if (state != mState) {
            mState = state;
            if (mListener != null) {
                mListener.onChangeState(this, state);
            }
        }
    }

    /**
     * At top means the list shows no rows, or position 0 is first visible and its top is not above
     * the list's padding.
     */
    private boolean isListAtTop() {
        return mList != null && (mList.getChildCount() == 0
                || (mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop()));
    }

    /**
     * The header's height is left out, so the container is as tall as its tallest other child.
     * Example: list 400 px, header 80 px, no padding gives 400 before resolveSize applies the
     * parent's spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            width = Math.max(width, child.getMeasuredWidth());
            if (child != mHeader) {
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == mHeader) {
                // Above the visible area; pulling scrolls this view's content down to it.
                child.layout(left, top - h, left + w, top);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // No new pull starts while a refresh is open or when no header has been set.
                if (mHeader == null || mState == STATE_REFRESHING) break;
                if (!isListAtTop()) {
                    // The pull counts from where the list reached its top.
                    mDownY = ev.getY();
                } else if (ev.getY() - mDownY > mTouchSlop) {
                    // Example with a 16 px slop and the list at its top: down at y 100, a move to
                    // 110 keeps waiting, a move to 117 starts pulling with mStartY 117.
                    mIsPulling = true;
                    mStartY = ev.getY();
                    setState(STATE_PULLING);
                }
                break;
        }
        return mIsPulling;
    }

    /**
     * Returning true on down keeps the rest of the gesture coming here when no child took it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsPulling) {
                    // Not pulling yet: the same slop test runs here, and it may start the pull and
                    // return true.
                    return onInterceptTouchEvent(ev);
                }
                // Half the finger's travel, so the header follows with some resistance.
                int offset = (int) Math.max(0, (ev.getY() - mStartY) / 2);
                // A negative scroll shows the content above the top edge, which is the header.
                // Example: mStartY 200 and finger at 380 give offset 90; with an 80 px header, 90
                // ≥ 80 gives state 2.
                scrollTo(0, -offset);
                setState(offset >= mHeader.getHeight() ? STATE_RELEASE_TO_REFRESH : STATE_PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPulling) {
                    mIsPulling = false;
                    // Only a real release past the threshold refreshes; a cancel closes the
                    // header. The header is held fully open at its own height.
                    if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        scrollTo(0, -mHeader.getHeight());
                        setState(STATE_REFRESHING);
                    } else {
                        completeRefresh();
                    }
                }
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }
}
