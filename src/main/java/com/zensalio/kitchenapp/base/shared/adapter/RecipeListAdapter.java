/*
 * Backs an indexed recipe list with pinned sections, whose rows are either recipes (type 0) or
 * header rows (type 1). getView builds or recycles a holder for each row type, fills in the recipe
 * title, time and thumbnail, and marks the selected row on tablets. For fast scrolling,
 * getSections exposes the labels '#' and 'A' to 'Z'. getPositionForSection and
 * getSectionForPosition map between those labels and rows using the upper-cased first letter of a
 * header's text or of a recipe's title or nationality. In nationality grouping, the constructor
 * builds a map from each header's upper-cased text to its row, and every notifyDataSetChanged
 * rebuilds it, so section jumps land on the group header.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.app.utils.Log;
import com.telterel.utils.ui.PinnedSectionListView;
import com.telterel.utils.ui.indexablelist.IndexableListViewAdapter;
import com.telterel.utils.ui.indexablelist.IndexableListViewItem;
import com.telterel.utils.ui.indexablelist.IndexableListViewItemsList;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.prod.R;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecipeListAdapter extends IndexableListViewAdapter implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {


    private static final String TAG = RecipeListAdapter.class.getSimpleName();
    /**
     * Prefix joined to each recipe's thumbnail path to form its image URL; it stays null when the
     * adapter is built without a context.
     */
    private String mBaseUrl;
    /**
     * The index in this string is the section number: 0 is '#', then 'A' is 1 through 'Z' at 26.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private String mGroupBy;
    /**
     * Set only in nationality grouping; keys are upper-cased header text and values are row
     * positions, e.g. a header "Italian" at row 12 gives "ITALIAN" -> 12, and a repeated header
     * text keeps its last row.
     */
    private Map<String, Integer> mSectionsIndexes;

    public RecipeListAdapter(Context context, IndexableListViewItemsList items, String groupBy) {
        super(context, items);
        if (context != null) {
            this.mBaseUrl = context.getString(R.string.base_attachments_url);
        }
        mGroupBy = groupBy;

        // The header map needs items, a grouping value and a context to read the nationality
        // setting; if any of them is missing, the map is left null.
        if (items != null && groupBy != null && context != null &&
                groupBy.equals(context.getString(R.string.recipe_list_groupby_value_nationality))) {
            mSectionsIndexes = new HashMap<String, Integer>();
            for (int i = 0; i < items.size(); i++) {
                IndexableListViewItem item = items.get(i);
                // type 1 = header
                if (item.type == 1) {
                    mSectionsIndexes.put(item.wrappedObject.toString().toUpperCase(), i);
                }
            }
        } else {
            mSectionsIndexes = null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Positions shift whenever the data changes, so the header map is rebuilt from the
        // adapter's current rows; outside nationality grouping it is dropped.
        if (mGroupBy != null && mGroupBy.equals(getContext().getString(R.string.recipe_list_groupby_value_nationality))) {
            mSectionsIndexes = new HashMap<String, Integer>();
            for (int i = 0; i < getCount(); i++) {
                IndexableListViewItem item = getItem(i);
                if (item.type == 1) {
                    mSectionsIndexes.put(item.wrappedObject.toString().toUpperCase(), i);
                }
            }
        } else {
            mSectionsIndexes = null;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getContext() != null) {
            ViewHolderItem viewHolderItem = null;
            ViewHolderHeader viewHolderHeader = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            IndexableListViewItem item = getItem(position);

            // A recycled view is taken to be inflated for the same row type, since its tag is cast
            // straight to that type's holder.
            boolean newView = (convertView == null);
            if (newView) {

                switch (item.type) {
                    case 0: // recipe item
                        convertView = inflater.inflate(R.layout.list_recipes_item, null);
                        viewHolderItem = new ViewHolderItem(convertView);
                        convertView.setTag(viewHolderItem);
                        break;

                    case 1: // header
                        convertView = inflater.inflate(R.layout.list_recipes_item_header, null);
                        viewHolderHeader = new ViewHolderHeader(convertView);
                        convertView.setTag(viewHolderHeader);
                        break;
                }
            } else {
                switch (item.type) {
                    case 0:
                        viewHolderItem = (ViewHolderItem) convertView.getTag();
                        break;
                    case 1:
                        viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                        break;
                }
            }

            // Binding errors are logged and swallowed, so a failing row returns the view as far as
            // it was filled instead of throwing.
            try {
                switch (item.type) {
                    case 0:

                        final Recipe adapterItem = (Recipe) item.wrappedObject;
                        final AQuery aq = new AQuery(convertView);

                        if (viewHolderItem != null) {

                            viewHolderItem.tvRecipeDescription.setText(adapterItem.getRecipeTitle());

                            // A missing time is cleared explicitly, otherwise a recycled row would
                            // keep the previous recipe's label.
                            if (adapterItem.getTotalTimeLabel() != null) {
                                viewHolderItem.tvRecipeTime.setText(adapterItem.getTotalTimeLabel());
                            } else {
                                viewHolderItem.tvRecipeTime.setText("");
                            }

                            String url = mBaseUrl + adapterItem.getImageThumbUrl();

                            try {
                                // When AQuery says the load should be delayed, only the
                                // placeholder is set. Otherwise a file already in AQuery's cache
                                // is loaded through the app's Picasso instance, fitted and
                                // center-cropped. A file not yet cached is fetched by AQuery with
                                // a progress view, memory cache off, file cache on, target width
                                // 320 and the placeholder as fallback.
                                boolean delay = aq.shouldDelay(position, convertView, parent, url);
                                if (!delay) {

                                    File cached = aq.getCachedFile(url);
                                    if (cached != null) {
                                        RequestCreator requestCreator = MainApplication.getInstance().getPicasso().load(cached);
                                        requestCreator.fit();
                                        requestCreator.centerCrop();
                                        requestCreator.into(viewHolderItem.ivRecipe);
                                    } else {
                                        aq.id(R.id.list_recipes_item_image).progress(R.id.list_recipes_progress).image(url, false, true, 320, R.drawable.placeholder);
                                    }
                                } else {
                                    aq.id(R.id.list_recipes_item_image).image(R.drawable.placeholder);
                                }
                            } catch (Exception ex) {
                                com.telterel.app.utils.Log.e(TAG, "getView: ", ex);
                            }

                            // Selection styling is applied only on tablets; on phones the arrow
                            // and dividers keep whatever the layout or an earlier binding set.
                            if (DeviceManager.isTablet(getContext())) {
                                if (item.isSelected) {
                                    viewHolderItem.vArrow.setVisibility(View.VISIBLE);
                                    viewHolderItem.vDividerSelected.setVisibility(View.VISIBLE);
                                    viewHolderItem.vDivider.setVisibility(View.GONE);
                                } else {
                                    viewHolderItem.vArrow.setVisibility(View.GONE);
                                    viewHolderItem.vDividerSelected.setVisibility(View.GONE);
                                    viewHolderItem.vDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        refreshMedia(viewHolderItem, adapterItem, false);
                        break;

                    case 1:
                        if (viewHolderHeader != null) {
                            viewHolderHeader.tvHeader.setText(item.wrappedObject.toString());
                        }
                        if (convertView != null) {
                            // The header row is disabled and any touch listener is removed, so
                            // recycled header views never carry interaction from elsewhere.
                            convertView.setEnabled(false);
                            convertView.setOnTouchListener(null);
                        }
                        break;
                }
            } catch (Exception ex) {
                com.telterel.app.utils.Log.e(TAG, "getView: ", ex);
            }

        }
        // With no context, the passed view is returned untouched, which is null for a new row.
        return convertView;
    }

    /**
     * Shows the play-video icon only when isTablet is true and the recipe has a non-empty video
     * URL; otherwise the icon is hidden.
     */
    private void refreshMedia(ViewHolderItem holder, Recipe adapterItem, boolean isTablet) {
        String videoUrl = adapterItem.getVideoUrl();
        holder.ivPlayVideo.setVisibility(isTablet && !TextUtils.isEmpty(videoUrl) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object[] getSections() {
        // One single-character label per character of mSections, in index order, so label i is
        // section i.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {

        // If the section has no row, earlier sections are tried in turn. For example, with no 'C'
        // rows, section 3 returns the first 'B' row, or the first 'A' row if 'B' is empty as well.
        int pos = this.findPosition(section);
        if (pos == -1) {
            for (int i = section - 1; i >= 0; i--) {
                pos = this.findPosition(i);
                if (pos > -1) {
                    break;
                }
            }
        }
        // If nothing is found at or before the section, as with an empty list, the top row is
        // used.
        if (pos == -1) {
            pos = 0;
            com.telterel.app.utils.Log.w(TAG, "getPositionForSection " + section + " not found");
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Defaults to 0 ('#'). A title starting with a digit or any other character outside 'A' to
        // 'Z' also ends here, with a warning logged. A title "pasta" gives "P", which is section
        // 16.
        int section = 0;

        IndexableListViewItem item = getItem(position);
        String letter = null;

        switch (item.type) {
            case 1:
                letter = Character.toString(item.wrappedObject.toString().toUpperCase().charAt(0));
                break;

            case 0:
                if (mGroupBy != null && mGroupBy.equals(getContext().getString(R.string.recipe_list_groupby_value_nationality))) {
                    // Recipe rows use the nationality's first letter in nationality grouping and
                    // the title's first letter otherwise, matching how findPosition reads the same
                    // rows.
                    letter = Character.toString(((Recipe) item.wrappedObject).getNationality().toUpperCase().charAt(0));
                } else {
                    letter = Character.toString(((Recipe) item.wrappedObject).getRecipeTitle().toUpperCase().charAt(0));
                }
                break;
        }

        boolean find = false;
        // The loop does not stop on a match, but each character appears once in mSections, so the
        // result is the same.
        for (int i = 0; i < mSections.length(); i++) {
            if (letter != null && letter.equals(String.valueOf(mSections.charAt(i)))) {

                section = i;
                find = true;
            }
        }

        if (!find) {
            com.telterel.app.utils.Log.w(TAG, "getSectionForPosition " + position + " not found");
        }
        return section;
    }

    /**
     * Returns the first row whose letter belongs to the section, or -1 if there is none. The
     * section must lie in 0 to 26 because it indexes mSections.
     */
    private int findPosition(int section) {
        int pos = -1;
        boolean find = false;
        for (int position = 0; position < getCount(); position++) {

            IndexableListViewItem item = getItem(position);
            String letter = null;

            switch (item.type) {
                case 1:
                    letter = Character.toString(item.wrappedObject.toString().toUpperCase().charAt(0));
                    break;

                case 0:
                    if (mGroupBy != null && mGroupBy.equals(getContext().getString(R.string.recipe_list_groupby_value_nationality))) {
                        letter = Character.toString(((Recipe) item.wrappedObject).getNationality().toUpperCase().charAt(0));
                    } else {
                        letter = Character.toString(((Recipe) item.wrappedObject).getRecipeTitle().toUpperCase().charAt(0));
                    }
                    break;
            }

            // Section 0 matches rows whose first character is a digit from 0 to 9, not a literal
            // '#'.
            if (section == 0) {
                // Look for digit
                for (int i = 0; i <= 9; i++) {
                    if (letter != null && letter.equals(String.valueOf(i))) {

                        pos = position;
                        find = true;
                    }
                }
            } else {
                if (letter != null && letter.equals(String.valueOf(mSections.charAt(section)))) {

                    // In nationality grouping, a letter match jumps to the header row stored for
                    // the full upper-cased header text or recipe nationality. For example, a
                    // "Greek" recipe at row 20 under a "Greek" header at row 18 yields 18. With no
                    // map or no matching key, the scan continues.
                    if (mGroupBy != null && mGroupBy.equals(getContext().getString(R.string.recipe_list_groupby_value_nationality))) {
                        if (mSectionsIndexes != null) {
                            switch (item.type) {
                                case 1:
                                    letter = item.wrappedObject.toString().toUpperCase();
                                    break;

                                case 0:
                                    if (mGroupBy != null && mGroupBy.equals(getContext().getString(R.string.recipe_list_groupby_value_nationality))) {
                                        letter = ((Recipe) item.wrappedObject).getNationality().toUpperCase();
                                    }
                                    break;
                            }

                            if (mSectionsIndexes.containsKey(letter)) {
                                pos = mSectionsIndexes.get(letter);
                                find = true;
                            }
                        }
                    } else {
                        pos = position;
                        find = true;
                    }
                }
            }
            // The scan stops at the first row that matched, so the earliest position wins.
            if (find) {
                break;
            }
        }

        return pos;
    }

    /**
     * Caches a recipe row's child views so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolderItem {

        protected final View vArrow;
        protected final View vDivider;
        protected final View vDividerSelected;
        protected final TextView tvRecipeDescription;
        protected final TextView tvRecipeTime;
        protected final ImageView ivRecipe;
        protected final ImageView ivPlayVideo;

        protected ViewHolderItem(View v) {

            tvRecipeDescription = v.findViewById(R.id.list_recipes_item_description);
            tvRecipeTime = v.findViewById(R.id.list_recipes_item_time);
            vDivider = v.findViewById(R.id.list_recipes_item_divider);
            vDividerSelected = v.findViewById(R.id.list_recipes_item_selected_divider);
            v.findViewById(R.id.list_recipes_progress);
            vArrow = v.findViewById(R.id.list_recipes_item_selected_arrow);
            v.findViewById(R.id.list_recipes_item_right_container);

            ivRecipe = v.findViewById(R.id.list_recipes_item_image);
            ivPlayVideo = v.findViewById(R.id.list_recipes_item_play_video_icon);
        }
    }


    /**
     * Caches the label view of a header row.
     */
    private class ViewHolderHeader {

        protected final TextView tvHeader;

        protected ViewHolderHeader(View v) {

            tvHeader = v.findViewById(R.id.list_recipes_item_header_label);
        }
    }
}
