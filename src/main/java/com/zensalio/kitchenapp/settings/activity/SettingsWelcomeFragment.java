/*
 * Welcome screen for the settings flow that fills in a title and an upper-cased start button from
 * string resources. A tap on the button hands control to the host activity's goToMainActivity. The
 * fragment keeps no manager or state, and all of its setup happens in onCreateView.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseFragment;
import com.zensalio.kitchenapp.prod.R;

public class SettingsWelcomeFragment extends BaseFragment {

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    public String getNavigationTag() {
        Log.d("STACK", "FRAGMENT_TO_SETTINGS_SYNCFINISH_FRAGMENT");
        return "FRAGMENT_TO_SETTINGS_SYNCFINISH_FRAGMENT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the attach flag has no effect, so the view is returned unattached.
        View rootView = inflater.inflate(R.layout.fragment_welcome, null, true);

        TextView title = rootView.findViewById(R.id.welcome_page_title);
        Button buttonToStart = rootView.findViewById(R.id.welcome_page_start_button);

        final String buttonStartText = getString(R.string.sync_button_start);

        title.setText(getString(R.string.sync_welcome));
        // toUpperCase without arguments uses the device's default locale.
        buttonToStart.setText(buttonStartText.toUpperCase());

        // The click casts the host to SettingsActivity, so the fragment must be placed in one.
        buttonToStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingsActivity)getActivity()).goToMainActivity();
            }
        });

        return rootView;
    }

}
