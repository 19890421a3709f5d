/*
 * Shows a recipe's preparation steps as numbered rows with alternating gray backgrounds, and in
 * bold when a step is highlighted. The constructor copies the given steps into its own list.
 * getCount, getItem and getView read that list rather than the ArrayAdapter's own storage, which
 * the constructor leaves empty.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;
import com.zensalio.kitchenapp.prod.R;

import font.FontUtils;

import java.util.ArrayList;
import java.util.Collection;

public class RecipePreparationStepsListAdapter extends ArrayAdapter<RecipePreparationStep>{

	private int lightGray;
	private int darkGray;
	
	private BaseActivity context;
	/**
	 * A snapshot of the steps taken at construction; it is null when no collection is given, which
	 * makes getCount return 0.
	 */
	private ArrayList<RecipePreparationStep> items;

	
	public RecipePreparationStepsListAdapter(BaseActivity context, Collection<RecipePreparationStep> items) {
		super(context, R.layout.list_recipe_preparations_item);
		
		this.context = context;
		if (this.context != null){
			// Both colors stay 0 when the context is null.
			lightGray = this.context.getResources().getColor(R.color.common_light_gray_1);
			darkGray = this.context.getResources().getColor(R.color.common_light_gray_2);
		}
		
		if (items != null){
			this.items = new ArrayList<RecipePreparationStep>();
			
			for(RecipePreparationStep item : items){
				this.items.add(item);
			}
		}
	}
	
	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}

	@Override
	public RecipePreparationStep getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return (items != null && items.size() > position ? items.get(position) : null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater layoutInflater = context.getLayoutInflater();
		RecipePreparationStep item = getItem(position);
		
		if (item != null){
			if (convertView == null) {
				// Inflates the no-media layout, not the one passed to the superclass; a recycled
				// view is reused as it is.
				convertView = layoutInflater.inflate(R.layout.list_recipe_preparations_item_nomedia, null, true);
			}
			TextView tvOrder = convertView.findViewById(R.id.list_recipes_preparation_item_order);
			TextView tvDescription = convertView.findViewById(R.id.list_recipes_preparation_item_description_normal);
			
			
			if (tvOrder != null && tvDescription != null){
			
				// alterna i background
				if (((position+1) % 2) > 0 ){
					// Position 0 is step 1, which is odd and so light gray; position 1 is step 2,
					// which is dark gray.
					tvDescription.setBackgroundColor(lightGray);
				} else {
					tvDescription.setBackgroundColor(darkGray);
				}
				
				// Step numbers are 1-based row positions, not values read from the step.
				tvOrder.setText(Integer.toString(position+1));
				tvDescription.setText(item.getDescription());
				
				String highlight = item.getHighlight();
				// Only the exact string "true" marks a highlight. The font is set in both branches
				// so that a recycled row drops a previous bold style.
				if (highlight != null && highlight.equals("true")){
					FontUtils.setCustomFont(tvOrder, context, context.getString(R.string.font_bold));
					FontUtils.setCustomFont(tvDescription, context, context.getString(R.string.font_bold));
				} else {
					FontUtils.setCustomFont(tvOrder, context, context.getString(R.string.font_normal));
					FontUtils.setCustomFont(tvDescription, context, context.getString(R.string.font_normal));
				}
			}
			return convertView;
			
		} else {
			// A position with no step yields no view.
			return null;
		}
	}

}
