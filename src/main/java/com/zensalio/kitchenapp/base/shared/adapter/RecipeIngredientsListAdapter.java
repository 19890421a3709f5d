/*
 * Shows a recipe's ingredients as label and quantity rows that cannot be clicked or selected. It
 * copies the given collection into its own list and answers count and item queries from that, not
 * from ArrayAdapter's internal storage, which stays empty.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeIngredient;
import com.zensalio.kitchenapp.prod.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Recipe ingredients list adapter class
 */

public class RecipeIngredientsListAdapter extends ArrayAdapter<RecipeIngredient> {

    private BaseActivity context;

    private ArrayList<RecipeIngredient> items;

    public RecipeIngredientsListAdapter(BaseActivity context, Collection<RecipeIngredient> set) {
        // No list is passed to ArrayAdapter, so calling add or clear on the base class does not
        // change what is shown.
        super(context, R.layout.list_recipe_ingredients_item);
        this.context = context;

        // A null collection leaves items null, which getCount reports as 0; otherwise the
        // collection's iteration order becomes the row order.
        if (set != null) {
            this.items = new ArrayList<>();

            for (RecipeIngredient elem : set) {
                items.add(elem);
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecipeIngredient getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        final RecipeIngredient item = getItem(position);

        // For a null item the returned view is null.
        if (item != null) {
            if (view == null) {
                view = inflater.inflate(R.layout.list_recipe_ingredients_item, null, true);
            }

            TextView label = view.findViewById(R.id.list_recipes_ingredient_item_label);
            TextView quantity = view.findViewById(R.id.list_recipes_ingredient_item_quantity);

            if (label != null && quantity != null) {

                label.setText(item.getLabel());
                quantity.setText(item.getQuantity());
            }
        } else {
            view = null;
        }

        return view;
    }
}
