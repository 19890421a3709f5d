/*
 * Adapts products into checkable selector rows for the settings screen. Each row wraps the product
 * item layout in a CheckableView, shows the title and the thumbnail fetched by AQuery from the
 * attachments base URL, and carries the product id as its tag.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;

import java.util.List;

/**
 * Product selector adapter class
 */

public class ProductListAdapter extends ArrayAdapter<Product> {

    private final SettingsActivity context;

    /**
     * Precondition: context is a SettingsActivity, or the cast throws.
     */
    public ProductListAdapter(BaseActivity context, List<Product> list) {
        super(context, R.layout.selector_product_item, list);
        this.context = (SettingsActivity) context;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // Rows are built once and then recycled; CheckableView finds its check icon through this
        // first child.
        if (view == null) {
            CheckableView checkableView = (CheckableView) inflater.inflate(R.layout.checkable_layout, null, true);
            view = checkableView;
            checkableView.addView(inflater.inflate(R.layout.selector_product_item, null, true));
        }

        final Product item = getItem(position);

        TextView label = view.findViewById(R.id.selector_product_item_label);
        label.setText(item.getTitle());

        AQuery aq = new AQuery(view);

        ImageView imageView = view.findViewById(R.id.selector_product_item_image);

        // An empty or null thumbnail path clears the image with a null drawable instead of
        // requesting the bare base URL. Otherwise AQuery loads the full URL without memory cache
        // but with file cache, showing image_progress meanwhile.
        String fullPath = parent.getContext().getString(R.string.base_attachments_url) + item.getImageThumbUrl();
        if (!TextUtils.isEmpty(item.getImageThumbUrl())) {
            aq.id(imageView).progress(R.id.image_progress).image(fullPath, false, true);
        } else {
            aq.id(imageView).image((Drawable) null);
        }

        view.setTag(item.getProductId());

        return view;
    }
}
