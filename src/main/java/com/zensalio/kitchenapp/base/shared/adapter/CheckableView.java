/*
 * Row container that keeps a checked flag and shows or hides the check icon inside its first
 * child. The adapters must add the item layout as child 0 before setChecked or setActivated is
 * called, since with no child getChildAt(0) returns null and the call throws.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.zensalio.kitchenapp.prod.R;

/**
 * Checkable view class for settings page elements
 */

public class CheckableView extends LinearLayout implements Checkable {

    private boolean checked = false;

    public CheckableView(Context context) {
        super(context);
    }

    public CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Activation drives the same icon as checking but leaves the checked flag unchanged.
     */
    @Override
    public void setActivated(boolean activated) {
        if (activated) {
            getChildAt(0).findViewById(R.id.selector_product_category_item_check_icon).setVisibility(VISIBLE);
        } else {
            getChildAt(0).findViewById(R.id.selector_product_category_item_check_icon).setVisibility(INVISIBLE);
        }
        super.setActivated(activated);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            getChildAt(0).findViewById(R.id.selector_product_category_item_check_icon).setVisibility(VISIBLE);
        } else {
            getChildAt(0).findViewById(R.id.selector_product_category_item_check_icon).setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Flips only the stored flag, without touching the icon.
     */
    @Override
    public void toggle() {
        if (checked) {
            checked = false;
        } else {
            checked = true;
        }
    }
}
