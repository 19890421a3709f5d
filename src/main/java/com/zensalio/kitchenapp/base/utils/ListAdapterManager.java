/*
 * Builds recipe list adapters for a ListView. One is a RecipeListAdapter that becomes
 * swipe-to-dismiss when a dismiss callback is given; the other is a FilterableRecipeListAdapter.
 * The swipe wrapper forwards pinned-section queries to the adapter it decorates, so
 * PinnedSectionListView still sees which item types are pinned.
 */
package com.zensalio.kitchenapp.base.utils;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telterel.utils.ui.PinnedSectionListView;
import com.telterel.utils.ui.indexablelist.IndexableListViewItemsList;
import com.zensalio.kitchenapp.base.shared.adapter.FilterableRecipeListAdapter;
import com.zensalio.kitchenapp.base.shared.adapter.RecipeListAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

public class ListAdapterManager {

	/**
	 * Without a callback, the bare RecipeListAdapter is returned. With a callback, it is wrapped
	 * in the swipe-dismiss decorator and attached to listView through setAbsListView.
	 */
	public static BaseAdapter getRemovableRecipeListAdapter(final ListView listView, IndexableListViewItemsList items, String groupBy, OnDismissCallback callback) {

		final BaseAdapter baseAdapter = new RecipeListAdapter(listView.getContext(), items, groupBy);
		BaseAdapter adapter = baseAdapter;

		if (callback != null) {
			RemovableRecipeListAdapter removableRecipeListAdapter = new RemovableRecipeListAdapter(baseAdapter, callback);
			removableRecipeListAdapter.setAbsListView(listView);
			adapter = removableRecipeListAdapter;
		}

		return adapter;
	}

	public static BaseAdapter getFilterableRecipeListAdapter(final ListView listView, IndexableListViewItemsList items, String categoryId, boolean isFavorites) {
		return new FilterableRecipeListAdapter(listView.getContext(), items, categoryId, isFavorites);
	}

	public static class RemovableRecipeListAdapter extends SwipeDismissAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		public RemovableRecipeListAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
			super(baseAdapter, callback);
		}

		@Override
		public boolean isItemViewTypePinned(int i) {
			// The cast throws ClassCastException if the decorated adapter does not implement
			// PinnedSectionListAdapter.
			return ((PinnedSectionListView.PinnedSectionListAdapter)getDecoratedBaseAdapter()).isItemViewTypePinned(i);
		}
	}
}
