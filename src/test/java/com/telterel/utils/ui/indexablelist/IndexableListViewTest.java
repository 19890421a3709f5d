/*
 * Checks that an IndexableListView whose rows are buttons still scrolls when a drag starts on one
 * of them, by sending a real down, move and up sequence of touch events and comparing the first
 * visible position.
 */
package com.telterel.utils.ui.indexablelist;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zensalio.kitchenapp.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The indexable list with rows that take taps of their own. */
@RunWith(HostRunner.class)
public class IndexableListViewTest {

	@Test
	public void aDragStartingOnAButtonOfARowScrollsTheList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IndexableListView list = new IndexableListView(activity, null);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Fifty rows of 100 px are more than the screen shows, so the list has room to
				// scroll.
				return 50;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A Button handles touches itself, which is why the drag must start on a row's
				// button.
				Button button = new Button(parent.getContext());
				button.setText("Recipe " + position);
				button.setHeight(100);
				return button;
			}
		});
		activity.setContentView(list);
		// Idling the main looper runs the layout, so the rows have sizes and positions before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		// The third visible row; its centre is the starting point of the drag.
		View row = list.getChildAt(2);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each step moves the finger up 30 px every 20 ms, so after ten steps it is 300 px
			// higher at 200 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
		}
		// The up event comes 20 ms later, at the last move's position, 300 px above the start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Any first visible position above 0 shows that the drag scrolled the list rather than
		// being taken only by the button.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}
}
