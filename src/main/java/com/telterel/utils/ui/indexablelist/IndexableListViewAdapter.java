/*
 * An abstract adapter that shows an IndexableListViewItemsList with two view types: 1 for pinned
 * section headers and 0 for regular rows. Before it tells observers of a change, it rebuilds the
 * list from the list's datasource. Subclasses supply the views and the SectionIndexer methods.
 */
package com.telterel.utils.ui.indexablelist;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.telterel.utils.ui.PinnedSectionListView;

abstract public class IndexableListViewAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {

    private Context context = null;
    private IndexableListViewItemsList items;

    public IndexableListViewAdapter(Context context, IndexableListViewItemsList items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public IndexableListViewItem getItem(int position) {
        // A position at or past the end gives null instead of throwing, but a negative one still
        // throws from ArrayList.get.
        return items == null ? null : position >= items.size() ? null : items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item gives -1, which ListView treats as a view type to ignore when recycling.
        return getItem(position) == null ? -1 : getItem(position).type;
    }

    @Override
    public void notifyDataSetChanged() {
        if (items != null && items.delegate != null) {
            // After freeResources clears the delegate, this step is skipped and the current items
            // are kept.
            items.refresh();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row gets the same id, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover the two type values, 0 and 1, that the factories in
        // IndexableListViewItem produce.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }
}
