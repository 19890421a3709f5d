/*
 * A list view with pinned sections that can host an IndexScroller index bar, which is created or
 * dropped by setFastScrollEnabled. The styling setters, drawing, touch handling, adapter and size
 * changes are forwarded to the bar only while it exists. Each touch is offered to the bar first;
 * touches it does not use go to a gesture detector that shows the bar on fling, then to the
 * superclass. With auto-fade off, the bar is shown after every draw and the right padding is
 * widened once to make room for it.
 */
package com.telterel.utils.ui.indexablelist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.telterel.utils.ui.PinnedSectionListView;

public class IndexableListView extends PinnedSectionListView {

    /**
     * Set after the first padding change, because onSizeChanged runs on every resize and would
     * otherwise add the bar's width again each time.
     */
    private boolean mIsPaddingSetup = false;

    private boolean mIsFastScrollEnabled = false;
    /**
     * Null whenever fast scroll is off; every use below checks for null first.
     */
    private IndexScroller mScroller = null;
    /**
     * Built lazily on the first touch the bar does not use, then reused.
     */
    private GestureDetector mGestureDetector = null;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters only reach an existing bar, so values set before setFastScrollEnabled(true)
     * are dropped and must be set again afterwards.
     */
    public void setFastScrollerBackgroundColor(int color) {
        if (mScroller != null) {
            mScroller.setBackgroundColor(color);
        }
    }

    public void setFastScrollerTextColor(int color) {
        if (mScroller != null) {
            mScroller.setTextColor(color);
        }
    }

    public void setFastScrollerPreviewOpacity(int opacity) {
        if (mScroller != null) {
            mScroller.setFastscrollPreviewOpacity(opacity);
        }
    }

    public void setFastScrollerTextOpacity(int opacity) {
        if (mScroller != null) {
            mScroller.setFastscrollTextOpacity(opacity);
        }
    }

    public void setFastScrollerLeftPanelOpacity(int opacity) {
        if (mScroller != null) {
            mScroller.setFastscrollLeftPanelOpacity(opacity);
        }
    }

    public void setAutoFadeEnabled(boolean isEnabled) {
        if (mScroller != null) {
            mScroller.setAutoFadeEnabled(isEnabled);
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        // Reports this class's own flag rather than the superclass state, since
        // setFastScrollEnabled never calls super.
        return this.mIsFastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIsFastScrollEnabled = enabled;
        // A bar that already exists is kept, so enabling twice keeps its colors and opacities.
        if (enabled) {
            if (mScroller == null)
                mScroller = new IndexScroller(getContext(), this);
        } else {
            if (mScroller != null) {
                // Hidden before the reference is dropped, so nothing is left showing.
                mScroller.hide();
                mScroller = null;
            }
        }
    }

    /**
     * Override this method to draw over the ListView
     */
    @Override
    public void draw(Canvas canvas) {
        // The rows are drawn first, so the bar is painted over them.
        super.draw(canvas);
        if (mScroller != null) {
            mScroller.draw(canvas);

            if (!mScroller.isAutoFadeEnabled()) {
                // With auto-fade off, show is called on every frame, which keeps the bar visible.
                mScroller.show();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts on the index bar goes to the list, and so to the bar, at once. Other
        // touches reach the child views first, and the list takes over once they turn into a drag.
        if (mScroller != null && mScroller.onTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScroller != null && mScroller.onTouchEvent(ev) == true) {
            // If the event was used by the mScroller
            return true;
        } else {
            if (mGestureDetector == null) {
                mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (mScroller != null) {
                            // A fling through the list reveals the bar, even when the fling did
                            // not start on it.
                            mScroller.show();
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
            }
            // The detector's result is ignored; it only watches for flings, and the superclass
            // still does the scrolling.
            mGestureDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (mScroller != null) {
            // Only a bar that already exists gets the adapter; this method does not keep it for a
            // bar created later.
            mScroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScroller != null) {
            // The bar is resized before its rect is read below, so the width it reports matches
            // the new size.
            mScroller.onSizeChanged(w, h, oldw, oldh);
            if (!mScroller.isAutoFadeEnabled()) {
                // Reserve room on the right for the permanently visible index bar
                int rectWidth = (int) (mScroller.getRect().width()
                        + mScroller.getIndexbarMarginLeft() + mScroller.getIndexbarMarginRight());
                // For example, a 40-pixel bar with margins of 8 and 8 adds 56 to the right
                // padding, once for the life of the view.
                if (mIsPaddingSetup == false) {
                    this.setPadding(getPaddingLeft(),
                            getPaddingTop(),
                            getPaddingRight() + rectWidth,
                            getPaddingBottom());
                    mIsPaddingSetup = true;
                }
            }
        }
    }
}
