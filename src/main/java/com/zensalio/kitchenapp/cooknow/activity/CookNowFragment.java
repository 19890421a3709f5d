/*
 * Shows numbered cooking-step hotspots for the presenter's product category. Each onStart calls
 * refreshUI, which builds the hotspot list from a string-array resource named after the category
 * title and hands it to the presenter. It then rebuilds ten numbered radio buttons split over two
 * rows and loads the matching category image. Clicking a button calls openDetail, which records
 * the index and sends that hotspot's description and derived icon resource names to
 * ImageDownloader. The selected index is saved in the instance state and clicked again on rebuild,
 * so the same step stays shown after recreation.
 */
package com.zensalio.kitchenapp.cooknow.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.androidquery.AQuery;
import com.telterel.base.BaseFragment;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.shared.model.bo.CookNowHotspot;
import com.zensalio.kitchenapp.base.shared.model.bo.HotspotIcon;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.cooknow.presenter.ImageDownloader;
import com.zensalio.kitchenapp.cooknow.presenter.MyCookNowPresenter;
import com.zensalio.kitchenapp.cooknow.view.CookNowRadioButton;
import com.zensalio.kitchenapp.cooknow.view.CookNowView;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsRecapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Objects;

public class CookNowFragment extends BaseFragment implements CookNowView {

    private TextView mTvDetail;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;
    /**
     * Zero-based index of the shown hotspot; refreshUI clicks the button at this index again.
     */
    private int mSelectedIndex = 0;

    @Override
    public String getNavigationTag() {
        return CookNowFragment.class.getName();
    }

    //manager

    public MyCookNowPresenter getPresenter() {
        // getManager returns the presenter built by onCreateManager.
        return getManager();
    }

    @Override
    public MyCookNowPresenter onCreateManager() {
        return new MyCookNowPresenter(this);
    }

    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    //fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cooknow, null);
        mTvDetail = v.findViewById(R.id.cooknow_textview);
        mTvTitle = v.findViewById(R.id.cooknow_title);
        mProgressBar = v.findViewById(R.id.cooknow_progress);

        // onViewCreated sets this again according to screen orientation.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCurrentMenuSelectionHighlighted(R.id.bottom_menu_cook_now, true);

        // Only sensor-landscape keeps the options menu and uses the home bar style; any other
        // orientation hides the menu and shows a back button.
        if(Objects.equals(getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)){
            setHasOptionsMenu(true);
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_HOME, null);
        } else {
            setHasOptionsMenu(false);
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_WITH_BACK, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.main_activity_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // action_option opens the settings recap; other items go to the superclass.
        if(item.getItemId() == R.id.action_option){
            openSettingsRecap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onViewStateRestored reads this back before onStart, so refreshUI selects the saved step.
        outState.putInt("selectedIndex", mSelectedIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedIndex = savedInstanceState.getInt("selectedIndex");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so hotspots, buttons and image are rebuilt each time the fragment
        // becomes visible.
        refreshUI();
    }

    private void openSettingsRecap() {

        SettingsRecapFragment fragment = new SettingsRecapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ACK", "SETTINGS RECAP CONTENT");
        fragment.setArguments(bundle);

        NavigationManager.getInstance().loadFragment(getMainActivity(), fragment, true,
                com.facebook.stetho.R.anim.abc_fade_in, com.facebook.stetho.R.anim.abc_fade_out);

    }

    private void refreshUI() {

        List<CookNowHotspot> cookNowHotSpots = new ArrayList<>();
        // A category title "Slow Cook" gives "slow_cook_cooknow", looked up here as a string array
        // and below as a drawable.
        String cookNowResName = getPresenter().getProduct().getCategory().getTitle().toLowerCase().replace(" ", "_") + "_cooknow";
        int id = getResources().getIdentifier(cookNowResName, "array", getActivity().getPackageName());
        // A zero id means no such array exists, and the presenter's current hotspots are left
        // unchanged.
        if (id != 0) {
            Pattern myPattern = Pattern.compile("<icon>");
            String[] cooknowArray = getResources().getStringArray(id);
            for (int i = 0; i < cooknowArray.length; i++) {

                CookNowHotspot cookNowHotspot = new CookNowHotspot();
                cookNowHotspot.setDescription(cooknowArray[i]);
                // Order is one-based while the array index i stays zero-based.
                cookNowHotspot.setOrder(i + 1);

                Matcher matcher = myPattern.matcher(cooknowArray[i]);
                int count = 0;
                // Counts the "<icon>" placeholders in the text; each one gets one icon entry.
                while (matcher.find()) {
                    count++;
                }
                if (count > 0) {
                    List<HotspotIcon> icons = new ArrayList<>();
                    for (int j = 0; j < count; j++) {
                        HotspotIcon icon = new HotspotIcon();
                        // For entry i=1 with two placeholders this gives
                        // "slow_cook_cooknow_hotspot_1_ic_0" and
                        // "slow_cook_cooknow_hotspot_1_ic_1".
                        icon.setIconURL(cookNowResName + "_hotspot_" + i + "_ic_" + j);
                        icons.add(icon);
                    }
                    cookNowHotspot.setIcons(icons);
                }
                cookNowHotSpots.add(cookNowHotspot);
            }
            getPresenter().setHotspots(cookNowHotSpots);
        }

        if (getView() != null) {
            RadioGroup rg = getView().findViewById(R.id.cooknow_button_container_first_row);
            RadioGroup rg2 = getView().findViewById(R.id.cooknow_button_container_second_row);
            rg.removeAllViews();
            rg2.removeAllViews();

            // Indexes 0 to 4 go in the first row and 5 to 9 in the second.
            for (int i = 0; i < 10; i++) {
                final CookNowRadioButton btn = new CookNowRadioButton(getContext());
                final int index = i;
                btn.setId(ViewCompat.generateViewId());
                btn.setText(String.format(Locale.getDefault(), "%d", i + 1));
                if (i <= 4) {
                    rg.addView(btn);
                } else {
                    rg2.addView(btn);
                }
                // Buttons past the hotspot count are disabled and drawn with alpha 0 but still
                // take space; with 3 hotspots only buttons 1 to 3 are visible.
                btn.setEnabled(i + 1 <= getPresenter().getHotspots().size());
                btn.setClickable(i + 1 <= getPresenter().getHotspots().size());
                btn.setAlpha(i + 1 <= getPresenter().getHotspots().size() ? 1.0f : 0.0f);
                // clear the check of the other row
                btn.setOnClickListener(view -> {
                    openDetail(index);
                    if (index <= 4) {
                        rg2.clearCheck();
                    } else {
                        rg.clearCheck();
                    }
                });
                // Clicking programmatically checks the button and runs the same listener, showing
                // the saved step's detail.
                if (i == mSelectedIndex) {
                    btn.performClick();
                }
            }

            // fix bottom space if there is only one line of hotspot button
            if (getPresenter().getHotspots().size() <= 5) {
                ViewGroup.LayoutParams params = rg2.getLayoutParams();
                params.height = 0;
                rg2.setLayoutParams(params);
            }
        }


        mTvTitle.setText(getPresenter().getTitle());
        AQuery aq = new AQuery(getActivity());
        String cookNowImageResName = getPresenter().getProduct().getCategory().getTitle().toLowerCase().replace(" ", "_") + "_cooknow";
        int cookNowImageId = getResources().getIdentifier(cookNowImageResName, "drawable", getActivity().getPackageName());
        // Uses the placeholder drawable when no drawable matches the category name.
        if (cookNowImageId != 0) {
            aq.id(R.id.cooknow_image).image(cookNowImageId);
        } else {
            aq.id(R.id.cooknow_image).image(R.drawable.placeholder);
        }
    }

    private void openDetail(int index) {
        mSelectedIndex = index;
        // Stays empty when the hotspot has no icons, so only the description is passed on.
        String[] urls = new String[0];
        if (getPresenter().getHotspots().get(index).getIcons() != null) {
            List<HotspotIcon> iconList = new ArrayList<>(getPresenter().getHotspots().get(index).getIcons());
            urls = new String[iconList.size()];
            for (int i = 0; i < iconList.size(); i++) {
                urls[i] = iconList.get(i).getIconURL();
            }
        }

        // The description, the icon names, the detail text view and the progress bar all go to the
        // ImageDownloader singleton, which updates these views.
        ImageDownloader.getInstance().startUpdatingSpannable(getContext(), urls, getPresenter().getHotspots().get(index).getDescription(), mTvDetail, mProgressBar);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
