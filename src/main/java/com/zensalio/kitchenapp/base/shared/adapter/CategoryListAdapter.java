/*
 * Adapts a list of product categories into checkable selector rows for the settings screen. Each
 * row is a CheckableView wrapping the category item layout, shows the title and an image loaded
 * through AQuery from the attachments base URL, and is tagged with the category id so selection
 * code can read it back from the row.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;

import java.util.List;

/**
 * Product category selector adapter class
 */

public class CategoryListAdapter extends ArrayAdapter<ProductCategory> {

    private final SettingsActivity context;

    /**
     * The activity must be a SettingsActivity; any other BaseActivity fails the cast with a
     * ClassCastException.
     */
    public CategoryListAdapter(BaseActivity context, List<ProductCategory> list) {
        super(context, R.layout.selector_product_category_item, list);
        this.context = (SettingsActivity) context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        final ProductCategory item = getItem(position);

        // Rows are built only when no view is recycled; a recycled view already holds the item
        // layout as the CheckableView's first child, which is where CheckableView looks for its
        // check icon.
        if (view == null) {
            CheckableView checkableView = (CheckableView) inflater.inflate(R.layout.checkable_layout, null, true);
            view = checkableView;
            checkableView.addView(inflater.inflate(R.layout.selector_product_category_item, null, true));
        }

        TextView label = view.findViewById(R.id.selector_product_category_item_label);
        label.setText(item.getTitle());

        AQuery aq = new AQuery(view);

        String fullPath = parent.getContext().getString(R.string.base_attachments_url) + item.getImage();
        if (!TextUtils.isEmpty(item.getImage())) {
            aq.id(R.id.selector_product_category_item_image).progress(R.id.image_progress).image(fullPath, false, true);
        } else {
            aq.id(R.id.selector_product_category_item_image).image((Drawable) null);
        }
        view.setTag(item.getCategoryId());

        return view;
    }
}
