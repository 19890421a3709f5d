/*
 * Drives a bar view that already exists in a layout. showUndoBar stores the message and token,
 * sets the text, makes the bar visible and posts a hide after the duration. hideUndoBar clears
 * both and fades the bar out, setting it GONE when the fade ends. The stored pair is exactly what
 * onSaveInstanceState writes, and onRestoreInstanceState shows the bar at once when either part
 * comes back.
 */
package com.telterel.utils.ui.undobar;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the undo bar found in a layout: a message and an undo button, for a given time after an
 * action. The undo button hands the token of that action to the {@link UndoListener} and hides
 * the bar. Message and token survive a state save and restore, and a restored bar shows again.
 */
public class UndoBarController {

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    private static final String KEY_MESSAGE = "undo_message";
    private static final String KEY_TOKEN = "undo_token";
    private static final long FADE_DURATION = 200;

    private final View mBarView;
    private final TextView mMessageView;
    /**
     * Milliseconds the bar stays up before hiding itself.
     */
    private final int mDuration;
    private final UndoListener mUndoListener;

    private CharSequence mUndoMessage;
    private Parcelable mUndoToken;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideUndoBar(false);
        }
    };

    /**
     * The bar, text and button must all be found under root. The bar starts hidden at alpha 0.
     */
    public UndoBarController(View root, int barId, int textId, int buttonId, int durationMs, UndoListener undoListener) {
        mBarView = root.findViewById(barId);
        mMessageView = mBarView.findViewById(textId);
        mDuration = durationMs;
        mUndoListener = undoListener;
        mBarView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read before hideUndoBar clears it.
                mUndoListener.onUndo(mUndoToken);
                hideUndoBar(false);
            }
        });
        hideUndoBar(true);
    }

    public void showUndoBar(boolean immediate, CharSequence message, Parcelable undoToken) {
        mUndoToken = undoToken;
        mUndoMessage = message;
        mMessageView.setText(message);

        // A new show restarts the timer instead of adding a second hide.
        mBarView.removeCallbacks(mHideRunnable);
        mBarView.postDelayed(mHideRunnable, mDuration);

        // Cancelling a running fade out also drops its end action, so that action cannot set the
        // bar GONE after this show.
        mBarView.animate().cancel();
        mBarView.setVisibility(View.VISIBLE);
        if (immediate) {
            mBarView.setAlpha(1);
        } else {
            // Fades from the bar's current alpha, which is 0 after a hide.
            mBarView.animate().alpha(1).setDuration(FADE_DURATION);
        }
    }

    public void hideUndoBar(boolean immediate) {
        mBarView.removeCallbacks(mHideRunnable);
        // From here the saved state is empty, so a bar that was hidden is not shown again on
        // restore.
        mUndoToken = null;
        mUndoMessage = null;

        mBarView.animate().cancel();
        if (immediate) {
            mBarView.setVisibility(View.GONE);
            mBarView.setAlpha(0);
        } else {
            mBarView.animate().alpha(0).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mBarView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Replaces the token and keeps the message and timer as they are.
     */
    public void setUndoToken(Parcelable token) {
        mUndoToken = token;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence(KEY_MESSAGE, mUndoMessage);
        outState.putParcelable(KEY_TOKEN, mUndoToken);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUndoMessage = savedInstanceState.getCharSequence(KEY_MESSAGE);
            mUndoToken = savedInstanceState.getParcelable(KEY_TOKEN);
            // Either value alone is enough to show the bar again, without animation.
            if (mUndoToken != null || mUndoMessage != null) {
                showUndoBar(true, mUndoMessage, mUndoToken);
            }
        }
    }
}
