/*
 * Shows language names as checkable rows for the settings screen, one CheckableView per name with
 * the language item layout added as its first child.
 */
package com.zensalio.kitchenapp.base.shared.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;

/**
 * Language selector adapter class
 */

public class LanguageListAdapter extends ArrayAdapter<String> {

    private final SettingsActivity context;

    private final String[] languages;

    /**
     * Requires a SettingsActivity, as the cast fails otherwise; the same array backs both the
     * ArrayAdapter and the labels.
     */
    public LanguageListAdapter(BaseActivity context, String[] languages) {
        super(context, R.layout.selector_language_item, languages);
        this.context = (SettingsActivity) context;
        this.languages = languages;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Each call inflates a fresh row and does not reuse the passed view.
        LayoutInflater inflater = context.getLayoutInflater();

        LinearLayout layout = (CheckableView) inflater.inflate(R.layout.checkable_layout, null, true);
        layout.addView(inflater.inflate(R.layout.selector_language_item, null, true));

        TextView label = layout.findViewById(R.id.selector_language_item_label);
        label.setText(languages[position]);

        return layout;
    }
}
