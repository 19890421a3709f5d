/*
 * An ArrayList of list rows whose content is always produced by a datasource delegate. prepareList
 * clears the list and then, only when the delegate returns a non-empty source list, asks the
 * delegate to fill it through onBindIndexableWrappedList. Construction, refresh and remove(int)
 * all rebuild the list this way, so its content is whatever the delegate binds. freeResources
 * drops the delegate, after which a rebuild leaves the list empty.
 */
package com.telterel.utils.ui.indexablelist;

import java.util.ArrayList;
import java.util.List;

public class IndexableListViewItemsList extends ArrayList<IndexableListViewItem> {

    static public IndexableListViewItemsList makeItemList(IndexableListViewDatasource delegate) {
        return new IndexableListViewItemsList(delegate);
    }

    /**
     * Left package-private so the adapter can check it before calling refresh.
     */
    IndexableListViewDatasource delegate;

    public IndexableListViewItemsList(IndexableListViewDatasource delegate) {
        super();
        this.delegate = delegate;
        // The delegate is called during construction, so it must already be able to return its
        // source list.
        this.prepareList();
    }

    public void freeResources() {
        delegate = null;
    }

    private void prepareList() {
        this.clear();
        // A null delegate or a null or empty source list leaves the list cleared.
        List wrappedList = delegate != null ? delegate.getIndexableWrappedList() : null;
        if (wrappedList != null && wrappedList.size() > 0) {
            if (delegate != null) {
                delegate.onBindIndexableWrappedList(this, wrappedList);
            }
        }
    }

    @Override
    public IndexableListViewItem remove(int location) {
        IndexableListViewItem _item = super.remove(location);
        // The removal is followed by a full rebuild, so the row stays gone only if the delegate no
        // longer binds it.
        refresh();
        return _item;
    }

    public IndexableListViewItemsList refresh() {
        this.prepareList();
        return this;
    }

    @Override
    public boolean remove(Object item) {
        boolean result = false;
        if (item instanceof IndexableListViewItem) {
            // Unlike remove(int), this does not rebuild, and any object that is not an item is
            // ignored and gives false.
            result = super.remove(item);
        }
        return result;
    }

    public interface IndexableListViewDatasource<T> {

        public abstract List getIndexableWrappedList();

        /**
         * The delegate receives this same list and is expected to add the section and item rows to
         * it.
         */
        public void onBindIndexableWrappedList(IndexableListViewItemsList itemList, List<T> wrappedList);
    }
}
