/*
 * Lists recipes in an indexable list and narrows them by keyword. getView binds recipe rows
 * through a ViewHolderItem kept in the row tag. It loads thumbnails from AQuery's file cache with
 * Picasso, or from the network when nothing is cached. The Filter queries the database for the
 * keyword within one category, splits the hits into titles that contain it and the rest, and sorts
 * each group by title. It then publishes the two groups joined by replacing mItems, which
 * getCount, getItem and getView all read.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.utils.ui.indexablelist.IndexableListViewItem;
import com.telterel.utils.ui.indexablelist.IndexableListViewItemsList;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.prod.R;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filterable recipe list adapter
 */

public class FilterableRecipeListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = FilterableRecipeListAdapter.class.getSimpleName();

    private Context mContext;
    private IndexableListViewItemsList mItems = null;
    /**
     * Category and favorites flag fix the filter's scope for the adapter's lifetime: queries are
     * limited to mCategoryId, and when mIsFavorites is true non-favorite recipes are dropped.
     */
    private final String mCategoryId;
    private final boolean mIsFavorites;

    public FilterableRecipeListAdapter(Context context, IndexableListViewItemsList items, String categoryId, boolean isFavorites) {
        mItems = items;
        mContext = context;
        mCategoryId = categoryId;
        mIsFavorites = isFavorites;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public IndexableListViewItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // With no context no row can be inflated, so the given view, possibly null, is returned
        // unchanged.
        if (mContext != null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            IndexableListViewItem item = getItem(position);

            boolean newView = view == null;

            // New rows get their holder stored as the tag; recycled rows must carry that tag,
            // since it is cast back without a check.
            ViewHolderItem viewHolder;
            // get inflated view
            if (newView) {
                view = vi.inflate(R.layout.list_recipes_item, null);
                viewHolder = new ViewHolderItem(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderItem) view.getTag();
            }

            try {
                // Only items of type 0 wrap a Recipe and are bound; rows of other types keep
                // whatever the inflated or recycled view already shows.
                if (item.type == 0) {
                    final Recipe recipe = (Recipe) item.wrappedObject;
                    final AQuery aq = new AQuery(view);

                    viewHolder.tvRecipeDescription.setText(recipe.getRecipeTitle());

                    if (recipe.getTotalTimeLabel() != null) {
                        viewHolder.tvRecipeTime.setText(recipe.getTotalTimeLabel());
                    } else {
                        viewHolder.tvRecipeTime.setText("");
                    }

                    String fullPath = mContext.getString(R.string.base_attachments_url) + recipe.getImageThumbUrl();
                    try {
                        // When AQuery asks to delay, as during a fast fling, only the placeholder
                        // is shown. Otherwise a file already in AQuery's cache is decoded by
                        // Picasso, fitted and center-cropped. A file that is not cached is fetched
                        // by AQuery at target width 320, with the placeholder as fallback and the
                        // progress view shown meanwhile.
                        if (!aq.shouldDelay(position, view, parent, fullPath)) {
                            File file = aq.getCachedFile(fullPath);
                            if (file != null) {
                                RequestCreator req = MainApplication.getInstance().getPicasso().load(file);
                                req.fit();
                                req.centerCrop();
                                req.into(viewHolder.ivRecipe);
                            } else {
                                aq.id(R.id.list_recipes_item_image).progress(R.id.list_recipes_progress).image(fullPath, false, true, 320, R.drawable.placeholder);
                            }
                        } else {
                            aq.id(R.id.list_recipes_item_image).image(R.drawable.placeholder);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getView: ", e);
                    }

                    // Selection markers are toggled only on tablets: a selected row shows the
                    // arrow and selected divider and hides the plain divider, other rows the
                    // reverse. On phones the layout's own visibility stays.
                    if (DeviceManager.isTablet(mContext)) {
                        if (item.isSelected) {
                            view.findViewById(R.id.list_recipes_item_selected_arrow).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.list_recipes_item_selected_divider).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.list_recipes_item_divider).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.list_recipes_item_selected_arrow).setVisibility(View.GONE);
                            view.findViewById(R.id.list_recipes_item_selected_divider).setVisibility(View.GONE);
                            view.findViewById(R.id.list_recipes_item_divider).setVisibility(View.VISIBLE);
                        }
                    }

                    refreshMedia(viewHolder, recipe, false);
                }
            } catch (Exception e) {
                // Any failure while binding, such as a wrapped object that is not a Recipe, is
                // logged and the partly bound row is still returned.
                Log.e(TAG, "getView: ", e);
            }
        }
        return view;
    }

    /**
     * Shows the play icon only when animate is true and the video URL is non-empty; getView passes
     * false, so the icon is hidden there.
     */
    private void refreshMedia(ViewHolderItem viewHolder, Recipe recipe, boolean animate) {

        // check if the recipe contains a video
        String urlVideo = recipe.getVideoUrl();
        viewHolder.ivPlayVideo.setVisibility((animate && !TextUtils.isEmpty(urlVideo)) ? View.VISIBLE : View.GONE);
    }


    /**
     * Caches the views getView writes to, looked up once per inflated row.
     */
    private class ViewHolderItem {
        final TextView tvRecipeDescription;
        final TextView tvRecipeTime;
        final ImageView ivRecipe;

        final ImageView ivPlayVideo;

        protected ViewHolderItem(View view) {
            tvRecipeDescription = view.findViewById(R.id.list_recipes_item_description);
            tvRecipeTime = view.findViewById(R.id.list_recipes_item_time);
            view.findViewById(R.id.list_recipes_item_divider);
            view.findViewById(R.id.list_recipes_item_selected_divider);
            view.findViewById(R.id.list_recipes_progress);

            view.findViewById(R.id.list_recipes_item_selected_arrow);
            view.findViewById(R.id.list_recipes_item_right_container);
            ivRecipe = view.findViewById(R.id.list_recipes_item_image);

            ivPlayVideo = view.findViewById(R.id.list_recipes_item_play_video_icon);
        }
    }


    @Override
    public Filter getFilter() {
        // performFiltering runs off the UI thread, and publishResults then swaps mItems on the UI
        // thread and redraws the list.
        return new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mItems = (IndexableListViewItemsList) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Cloning mItems and clearing the clone yields an empty list of the same class;
                // the two groups below are clones of that empty list.
                IndexableListViewItemsList filteredArrayNames = (IndexableListViewItemsList) mItems.clone();
                filteredArrayNames.clear();

                IndexableListViewItemsList startsWithNames = (IndexableListViewItemsList) filteredArrayNames.clone();
                IndexableListViewItemsList like = (IndexableListViewItemsList) filteredArrayNames.clone();

                try {
                    // The keyword is lower-cased for the query and for the title check, so
                    // matching ignores case. A returned recipe whose title contains the keyword
                    // goes to startsWithNames, and any other returned recipe goes to like. In
                    // favorites mode non-favorites are skipped, and the query index i is passed
                    // for both index arguments of makeItem.
                    List<Recipe> recipes = DBManager.getInstance().filterRecipesByKeyword(constraint.toString().toLowerCase(), mCategoryId);

                    for (int i = 0; i < recipes.size(); i++) {
                        Recipe recipe = recipes.get(i);
                        if (recipe.getRecipeTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            if (mIsFavorites) {
                                if (recipe.isFavorite()) {
                                    startsWithNames.add(IndexableListViewItem.makeItem(recipe, i, i));
                                }
                            } else {
                                startsWithNames.add(IndexableListViewItem.makeItem(recipe, i, i));
                            }
                        } else {
                            if (mIsFavorites) {
                                if (recipe.isFavorite()) {
                                    like.add(IndexableListViewItem.makeItem(recipe, i, i));
                                }
                            } else {
                                like.add(IndexableListViewItem.makeItem(recipe, i, i));
                            }
                        }
                    }


                } catch (SQLException e) {
                    // On a database error the catch only logs, so whatever was collected so far,
                    // possibly nothing, is still sorted and published.
                    Log.e(TAG, "performFiltering: ", e);
                }

                // Sorting both inner lists
                Collections.sort(startsWithNames, mComparator);
                Collections.sort(like, mComparator);

                // Title matches come first: for keyword "pa", "Pasta" precedes "Bread" if the
                // query returned both, because each group is sorted on its own.
                filteredArrayNames.addAll(startsWithNames);
                filteredArrayNames.addAll(like);

                results.count = filteredArrayNames.size();
                results.values = filteredArrayNames;

                return results;
            }
        };
    }

    /**
     * Orders by title with String.compareTo, which is case-sensitive: "Zucchini" sorts before
     * "apple" because uppercase letters come first. A null title throws.
     */
    private Comparator<IndexableListViewItem> mComparator = new Comparator<IndexableListViewItem>() {
        @Override
        public int compare(IndexableListViewItem lhs, IndexableListViewItem rhs) {
            return ((Recipe) lhs.wrappedObject).getRecipeTitle().compareTo(((Recipe) rhs.wrappedObject).getRecipeTitle());
        }
    };
}
