package com.telterel.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the first visible item pinned at its top while
 * scrolling; the next section row pushes it up. The adapter marks section view types through
 * {@link PinnedSectionListAdapter}. Taps on the pinned row are reported as clicks on its section.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    // No field initializers: the ListView constructor may already call into this class.
    private View mPinnedView;
    private int mPinnedPosition;
    private int mPinnedOffset;
    private boolean mShadowVisible;
    private GradientDrawable mShadow;
    private int mShadowHeight;
    private boolean mTouchOnPinned;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPinnedPosition = -1;
        mShadowVisible = true;
        mShadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
        mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x50000000, 0x00000000});
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Data or size may have changed: bind and measure the pinned row again on the next draw.
        mPinnedPosition = -1;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        int type = adapter.getItemViewType(position);
        return type >= 0 && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(type);
    }

    /** Returns the section row to pin for the current scroll position, or -1. */
    private int findPinnedPosition() {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) return -1;
        int first = getFirstVisiblePosition();
        if (first >= adapter.getCount()) return -1;
        // A section row that sits fully in place needs no copy over it.
        if (isPinned(adapter, first) && getChildAt(0).getTop() >= getListPaddingTop()) return -1;
        for (int p = first; p >= 0; p--) {
            if (isPinned(adapter, p)) return p;
        }
        return -1;
    }

    private void bindPinnedView(int position) {
        View view = getAdapter().getView(position, mPinnedView, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // As for the rows: the view is handed back to getView later, and TextView needs them.
            lp = generateDefaultLayoutParams();
            view.setLayoutParams(lp);
        }
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        int heightSpec = lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int position = findPinnedPosition();
        if (position < 0) {
            mPinnedPosition = -1;
            return;
        }
        if (position != mPinnedPosition) {
            bindPinnedView(position);
        }

        // The next visible section row pushes the pinned one up.
        int height = mPinnedView.getHeight();
        int top = getListPaddingTop();
        mPinnedOffset = 0;
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        for (int i = 1; i < getChildCount(); i++) {
            if (first + i < adapter.getCount() && isPinned(adapter, first + i)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + height) {
                    mPinnedOffset = nextTop - top - height;
                }
                break;
            }
        }

        canvas.save();
        canvas.translate(getListPaddingLeft(), top + mPinnedOffset);
        canvas.clipRect(0, 0, mPinnedView.getWidth(), height + (mShadowVisible ? mShadowHeight : 0));
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            mShadow.setBounds(0, height, mPinnedView.getWidth(), height + mShadowHeight);
            mShadow.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int top = getListPaddingTop() + mPinnedOffset;
            mTouchOnPinned = mPinnedPosition >= 0 && mPinnedView != null
                    && ev.getY() >= top && ev.getY() < top + mPinnedView.getHeight();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The row under the pinned copy is hidden, so the tap belongs to the pinned section.
        if (mTouchOnPinned && mPinnedPosition >= 0 && getAdapter() != null) {
            mTouchOnPinned = false;
            return super.performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
        }
        return super.performItemClick(view, position, id);
    }
}
