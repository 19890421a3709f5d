/*
 * Draws the index bar and its preview box onto the canvas that the list passes to draw, and
 * decides whether a touch belongs to the bar. Section labels are copied from the adapter's
 * SectionIndexer in setAdapter, and the bar rectangle is rebuilt on each size change. Visibility
 * fades between two targets: show and hide record the current opacity and start time, currentAlpha
 * interpolates from there, and draw asks for more frames until the fade ends. With auto fade on, a
 * hide is posted HIDE_DELAY after the last use, and it is held back while a finger is on the bar.
 */
package com.telterel.utils.ui.indexablelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * Index bar drawn by {@link IndexableListView} along its right edge. It lists the sections of the
 * adapter's {@link SectionIndexer}; touching or dragging over a section scrolls the list to it and
 * shows the section in a large preview box in the middle of the list. With auto fade on, the bar
 * fades in when shown and fades out a while after the last use.
 */
public class IndexScroller {

    /**
     * Milliseconds for a full fade in or out.
     */
    private static final long FADE_DURATION = 200;
    /**
     * Milliseconds of idle time before the bar hides itself, when auto fade is on.
     */
    private static final long HIDE_DELAY = 2000;

    private final IndexableListView mListView;
    private final float mDensity;
    private final float mScaledDensity;
    /**
     * Pixel sizes from dp values: bar width 20, margin 5 (outside the bar and above and below its
     * labels), preview padding 5. Example: at density 2 the bar is 40 px wide.
     */
    private final float mIndexbarWidth;
    private final float mIndexbarMargin;
    private final float mPreviewPadding;

    private final Paint mPanelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBackgroundColor = Color.BLACK;
    private int mTextColor = Color.WHITE;
    /**
     * Opacities run from 0 to 255 and are scaled by the fade alpha when drawn. mLeftPanelOpacity
     * is the bar's own background.
     */
    private int mPreviewOpacity = 96;
    private int mTextOpacity = 255;
    private int mLeftPanelOpacity = 64;
    private boolean mAutoFadeEnabled = true;

    private SectionIndexer mIndexer;
    /**
     * Null when the adapter has no SectionIndexer. Nothing is drawn and no touch is taken while it
     * is null or empty.
     */
    private String[] mSections;
    /**
     * Bar bounds in list coordinates. onSizeChanged replaces the object, so getRect returns
     * whichever rectangle is current at the time of the call.
     */
    private RectF mIndexbarRect = new RectF();
    private int mListWidth;
    private int mListHeight;

    /**
     * Target visibility; the drawn opacity moves toward it over FADE_DURATION.
     */
    private boolean mShown;
    /**
     * Opacity and uptime at which the latest fade began.
     */
    private float mFadeFrom;
    private long mFadeStart;
    /**
     * True while a finger that went down on the bar is still down. It keeps the delayed hide from
     * being posted.
     */
    private boolean mIsIndexing;
    /**
     * -1 while no section is being previewed; any other value is an index into mSections.
     */
    private int mCurrentSection = -1;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Sizes are fixed from the display metrics at construction. The adapter and size are read at
     * once in case the list already has them.
     */
    public IndexScroller(Context context, IndexableListView lv) {
        mListView = lv;
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mIndexbarWidth = 20 * mDensity;
        mIndexbarMargin = 5 * mDensity;
        mPreviewPadding = 5 * mDensity;
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // The list may already hold its adapter and have its size.
        setAdapter(lv.getAdapter());
        if (lv.getWidth() > 0) {
            onSizeChanged(lv.getWidth(), lv.getHeight(), 0, 0);
        }
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        mListView.invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mListView.invalidate();
    }

    public void setFastscrollPreviewOpacity(int opacity) {
        mPreviewOpacity = opacity;
        mListView.invalidate();
    }

    public void setFastscrollTextOpacity(int opacity) {
        mTextOpacity = opacity;
        mListView.invalidate();
    }

    public void setFastscrollLeftPanelOpacity(int opacity) {
        mLeftPanelOpacity = opacity;
        mListView.invalidate();
    }

    /**
     * Turning auto fade on for a bar that is shown and idle starts the hide countdown. Turning it
     * off cancels any pending hide.
     */
    public void setAutoFadeEnabled(boolean enabled) {
        mAutoFadeEnabled = enabled;
        mListView.removeCallbacks(mHideRunnable);
        if (enabled && mShown && !mIsIndexing) {
            mListView.postDelayed(mHideRunnable, HIDE_DELAY);
        }
    }

    public boolean isAutoFadeEnabled() {
        return mAutoFadeEnabled;
    }

    public RectF getRect() {
        return mIndexbarRect;
    }

    public float getIndexbarMarginLeft() {
        return mIndexbarMargin;
    }

    public float getIndexbarMarginRight() {
        return mIndexbarMargin;
    }

    /**
     * Labels are copied once, so a later change in the indexer's sections needs another setAdapter
     * call. A null sections array gives an empty bar, and the preview is reset.
     */
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof SectionIndexer) {
            mIndexer = (SectionIndexer) adapter;
            Object[] sections = mIndexer.getSections();
            mSections = new String[sections == null ? 0 : sections.length];
            for (int i = 0; i < mSections.length; i++) {
                mSections[i] = String.valueOf(sections[i]);
            }
        } else {
            mIndexer = null;
            mSections = null;
        }
        mCurrentSection = -1;
        mListView.invalidate();
    }

    /**
     * Example: a 480×800 list at density 1 puts the bar from x 455 to 475 and y 5 to 795.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mListWidth = w;
        mListHeight = h;
        mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth, mIndexbarMargin,
                w - mIndexbarMargin, h - mIndexbarMargin);
    }

    /**
     * Starting from the current opacity lets a show during a fade out turn around smoothly. While
     * shown with auto fade on, each call restarts the hide countdown.
     */
    public void show() {
        if (!mShown) {
            mFadeFrom = currentAlpha();
            mFadeStart = SystemClock.uptimeMillis();
            mShown = true;
            mListView.invalidate();
        } else if (!mAutoFadeEnabled) {
            // Called on every draw when the bar stays visible.
            return;
        }
        mListView.removeCallbacks(mHideRunnable);
        if (mAutoFadeEnabled && !mIsIndexing) {
            mListView.postDelayed(mHideRunnable, HIDE_DELAY);
        }
    }

    /**
     * Also cancels a pending hide. A bar already hidden is left alone.
     */
    public void hide() {
        mListView.removeCallbacks(mHideRunnable);
        if (mShown) {
            mFadeFrom = currentAlpha();
            mFadeStart = SystemClock.uptimeMillis();
            mShown = false;
            mListView.invalidate();
        }
    }

    /** Opacity of the whole bar, 0 to 1, following the fade in or out under way. */
    private float currentAlpha() {
        // t runs from 0 to 1 over the fade. Example: a show from mFadeFrom 0.4 at 100 ms gives t
        // 0.5 and alpha 0.7; a hide from 0.4 at the same point gives 0.2.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - mFadeStart) / (float) FADE_DURATION);
        return mShown ? mFadeFrom + (1f - mFadeFrom) * t : mFadeFrom * (1f - t);
    }

    public void draw(Canvas canvas) {
        float alpha = currentAlpha();
        // Keeps frames coming until the fade reaches its end value.
        if ((mShown && alpha < 1f) || (!mShown && alpha > 0f)) {
            mListView.postInvalidateOnAnimation();
        }
        if (alpha <= 0f || mSections == null || mSections.length == 0 || mIndexbarRect.height() <= 0) {
            return;
        }

        mPanelPaint.setColor(mBackgroundColor);
        mPanelPaint.setAlpha((int) (mLeftPanelOpacity * alpha));
        canvas.drawRoundRect(mIndexbarRect, 5 * mDensity, 5 * mDensity, mPanelPaint);

        // Sections share the bar height evenly; the text shrinks to fit a short bar.
        float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAlpha((int) (mTextOpacity * alpha));
        // Example: a 790 px bar with 26 sections and margin 5 gives slots of (790 − 10) / 26 = 30
        // px, and text of at most 27 px.
        mTextPaint.setTextSize(Math.min(12 * mScaledDensity, sectionHeight * 0.9f));
        // Ascent is negative, so this centres each label's glyphs vertically within its slot.
        float baselineShift = (sectionHeight - (mTextPaint.descent() + mTextPaint.ascent())) / 2;
        for (int i = 0; i < mSections.length; i++) {
            canvas.drawText(mSections[i], mIndexbarRect.centerX(),
                    mIndexbarRect.top + mIndexbarMargin + sectionHeight * i + baselineShift, mTextPaint);
        }

        // The preview shows only while indexing. It is a square sized to the larger of the text's
        // width and height plus padding, and it is centred in the list.
        if (mIsIndexing && mCurrentSection >= 0 && mCurrentSection < mSections.length) {
            String letter = mSections[mCurrentSection];
            mTextPaint.setTextSize(50 * mScaledDensity);
            float size = Math.max(mTextPaint.measureText(letter), mTextPaint.descent() - mTextPaint.ascent()) + 2 * mPreviewPadding;
            RectF preview = new RectF((mListWidth - size) / 2, (mListHeight - size) / 2,
                    (mListWidth + size) / 2, (mListHeight + size) / 2);
            // Reuses the panel paint, whose colour is still the background colour set for the bar.
            mPanelPaint.setAlpha((int) (mPreviewOpacity * alpha));
            canvas.drawRoundRect(preview, 5 * mDensity, 5 * mDensity, mPanelPaint);
            mTextPaint.setColor(mTextColor);
            canvas.drawText(letter, preview.centerX(),
                    preview.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }

    /** Returns true when the touch was on the index bar and is consumed. */
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true when the bar takes the event.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down counts only while the bar is meant to be visible and has sections. During
                // a fade out mShown is already false, so taps pass through to the list.
                if (mShown && mSections != null && mSections.length > 0
                        && mIndexbarRect.contains(ev.getX(), ev.getY())) {
                    mIsIndexing = true;
                    mListView.removeCallbacks(mHideRunnable);
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    scrollToSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    // Clearing the section removes the preview on the next draw.
                    mCurrentSection = -1;
                    if (mAutoFadeEnabled) {
                        mListView.postDelayed(mHideRunnable, HIDE_DELAY);
                    }
                    mListView.invalidate();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Maps y to a section using the same slot height as draw, clamped to the first and last
     * section. Example: top 5, margin 5, slot 30 and y 100 give (100 − 10) / 30 = 3. The list is
     * told to select only when the section changes, but it is redrawn on every move.
     */
    private void scrollToSectionAt(float y) {
        float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
        int section = (int) ((y - mIndexbarRect.top - mIndexbarMargin) / sectionHeight);
        section = Math.max(0, Math.min(mSections.length - 1, section));
        if (section != mCurrentSection) {
            mCurrentSection = section;
            mListView.setSelection(mIndexer.getPositionForSection(section));
        }
        mListView.invalidate();
    }
}
