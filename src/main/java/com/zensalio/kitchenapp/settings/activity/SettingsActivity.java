/*
 * Runs a step-by-step device setup as fragments shown through NavigationManager: a language page,
 * then a product category page, then a product page, and finally SyncActivity with the chosen
 * language, category and product id. SettingsPresenter keeps every choice and the name of the
 * current page. The Continue button reads that name to pick the next step, so every page load has
 * to record its name first. The presenter reports fresh data through the SettingsView callbacks,
 * and these hand it to whichever page fragment is still held. A successful sync swaps the whole
 * layout for a welcome fragment and sets RESULT_OK for the caller.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telterel.base.BaseActivity;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.base.utils.LocaleLoadingManager;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.presenter.SettingsPresenter;
import com.zensalio.kitchenapp.settings.view.SettingsView;
import com.zensalio.kitchenapp.sync.activity.SyncActivity;

import java.util.List;
import java.util.Objects;

public class SettingsActivity extends BaseActivity implements SettingsView {

    /**
     * Page fragments are held so that data callbacks and state saving can reach them. A reference
     * is null when its page has not been loaded or was popped off. Loading a page again replaces
     * its reference with a fresh instance.
     */
    private SettingsCategoriesFragment mSettingsCategoriesFragment;
    private SettingsProductsFragment mSettingsProductsFragment;
    private SettingsLanguageFragment mSettingsLanguageFragment;
    /**
     * When this is non-null, every updates* callback and onBackPressed prefer it over the phone
     * pages. In this class only onRestoreInstanceState gives it a value.
     */
    private SettingsTabletFragment mSettingsTabletFragment;

    //------------------------------------------------------------------------
    @Override
    public String getNavigationTag() {
        // The tag is the fully qualified class name, e.g.
        // com.zensalio.kitchenapp.settings.activity.SettingsActivity.
        return SettingsActivity.class.getName();
    }

    //------------------------------------------------------------------------
    // BaseActivity implementation
    //------------------------------------------------------------------------
    @Override
    public SettingsPresenter onCreateManager() {
        // The presenter is given this activity as its SettingsView, the interface whose callbacks
        // below refresh the page lists and start the sync.
        return new SettingsPresenter(this);
    }

    /**
     * This is a typed view of the base class's manager. Most methods here dereference it without a
     * null check, so it is expected to exist from onCreate on.
     */
    public SettingsPresenter getPresenter() { return getManager(); }

    //------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initActionBar();
        initUI(); //initialise layout

        // The extra defaults to true, so an Intent without it is treated as coming from the
        // settings activity.
        if(getIntent()!=null)
            setFromSettingActivity(getIntent().getBooleanExtra("IS_FROM_SETTING_ACTIVITY", true));

        // A null orientation leaves the orientation unchanged.
        Integer orientation = getPresenter().lockScreenOrientation();
        if(orientation!=null)
            setRequestedOrientation(orientation);

        // On recreation, one restored fragment is popped first. The language page is then loaded
        // afresh below in either case.
        if(savedInstanceState!=null)
            NavigationManager.getInstance().popFragment(this);

        // Every launch, fresh or recreated, starts at the language page. The call also records
        // that page as current and adds it to the back stack.
        loadPhoneSettingFragment("SettingsLanguageFragment");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each live page fragment is stored under its own key. These keys must match the ones read
        // back in onRestoreInstanceState.
        if (mSettingsCategoriesFragment != null)
            getSupportFragmentManager().putFragment(outState, "settingsCategoriesFragment", mSettingsCategoriesFragment);

        if(mSettingsProductsFragment!=null)
            getSupportFragmentManager().putFragment(outState, "settingsProductsFragment", mSettingsProductsFragment);

        if(mSettingsLanguageFragment!=null)
            getSupportFragmentManager().putFragment(outState, "settingsLanguageFragment", mSettingsLanguageFragment);

        // The tablet page is stored under "settingsAllFragment", the same key its restore looks
        // up.
        if(mSettingsTabletFragment!=null)
            getSupportFragmentManager().putFragment(outState, "settingsAllFragment", mSettingsTabletFragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Fragment f = getSupportFragmentManager().getFragment(savedInstanceState, "settingsCategoriesFragment");
        // The instanceof check keeps a fragment stored under a key from being cast to the wrong
        // page class.
        if(f!=null && f instanceof SettingsCategoriesFragment)
            mSettingsCategoriesFragment = (SettingsCategoriesFragment) f;

        f = getSupportFragmentManager().getFragment(savedInstanceState, "settingsProductsFragment");
        if(f!=null && f instanceof SettingsProductsFragment)
            mSettingsProductsFragment = (SettingsProductsFragment) f;

        f = getSupportFragmentManager().getFragment(savedInstanceState, "settingsLanguageFragment");
        if(f!=null && f instanceof SettingsLanguageFragment)
            mSettingsLanguageFragment = (SettingsLanguageFragment) f;

        f = getSupportFragmentManager().getFragment(savedInstanceState, "settingsAllFragment");
        if(f!=null && f instanceof SettingsTabletFragment)
            mSettingsTabletFragment = (SettingsTabletFragment) f;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both singletons are reloaded on every resume, before the presenter refreshes the product
        // from them.
        PrefManager prefManager = PrefManager.getInstance(); prefManager.load();
        LocaleManager localeManager = LocaleManager.getInstance(); localeManager.load();

        getPresenter().refreshProduct(prefManager, localeManager);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {

        // Page references are dropped before the presenter and the static locale helpers are
        // freed.
        mSettingsCategoriesFragment = null;
        mSettingsProductsFragment = null;
        mSettingsLanguageFragment = null;
        mSettingsTabletFragment = null;

        //----------------------------------------------------------------------------------------------
        // Free resources
        //----------------------------------------------------------------------------------------------

        if(getPresenter()!=null)
            getPresenter().freeResources();

        LocaleManager.freeResources();
        LocaleLoadingManager.freeResources();

        super.onDestroy();
    }

    public void goToMainActivity(){
        finish();
    }

    /**
     * The presenter is freed here and again in onDestroy, so freeResources must tolerate a
     * repeated call. In this class, NavigationManager's shared state is released only on this
     * path.
     */
    @Override
    public void finish() {
        //----------------------------------------------------------------------------------------------
        // Free resources
        //----------------------------------------------------------------------------------------------
        if(getPresenter()!=null)
            getPresenter().freeResources();

        NavigationManager.freeResources();

        super.finish();
    }

    //------------------------------------------------------------------------

    private void initActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    private void initUI(){
        Button buttonBack = findViewById(R.id.settings_back_button );

        // The label is upper-cased at runtime from the string resource, as is the Continue label
        // below.
        buttonBack.setText( getString( R.string.setting_button_back ).toUpperCase() );
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page name is read before goBack changes the stack. Leaving from the language
                // page hides the back button.
                if(getPresenter().getCurrentPage().equals("SettingsLanguageFragment"))
                    findViewById(R.id.settings_back_button).setVisibility(View.GONE);
                //----------------------------------------------------------------------------------------------
                // Back button pressed action
                //----------------------------------------------------------------------------------------------
                // the pop result tells which page was left
                int fragmentDecreased = goBack();
                // A pop result of 1 drops both the category and product references, and 2 drops
                // only the product reference. Any other value, including 0, changes nothing here,
                // unlike onBackPressed, where 0 exits.
                switch (fragmentDecreased) {
                    case 1:
                        mSettingsCategoriesFragment = null;
                        mSettingsProductsFragment = null;
                        break;

                    case 2:
                        mSettingsProductsFragment = null;
                        break;
                }
            }
        });


        final Button buttonNext = findViewById( R.id.settings_next_button );
        buttonNext.setText( getString( R.string.setting_button_continue ).toUpperCase() );

        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //----------------------------------------------------------------------------------------------
                // Continue button pressed action
                //----------------------------------------------------------------------------------------------
                switch( getPresenter().getCurrentPage() ){

                    // Continue moves from language to categories to products. On the products page
                    // it asks the presenter to start the sync instead of loading another page.
                    // "SettingsAllFragment" is handled like the language page.
                    case "SettingsLanguageFragment":
                    case "SettingsAllFragment":
                        loadPhoneSettingFragment("SettingsCategoriesFragment");
                        break;

                    case "SettingsProductsFragment":
                        getPresenter().fireStartSync();
                        break;
                    case "SettingsCategoriesFragment":
                        loadPhoneSettingFragment("SettingsProductsFragment");
                        break;

                    default:
                        break;
                }
            }
        });

        getContext();
        // The how-to link is wired only on smartphones. Its whole current text gets an underline
        // span from 0 to its length, and an empty text is left as is.
        if( DeviceManager.isSmartphone( this ) ){
            TextView settings_howtofind_button = findViewById(R.id.settings_howtofind_button );
            settings_howtofind_button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent( SettingsActivity.this, HowToFindYourProductModelActivity.class);
                    startActivity( intent );
                }});

            String descriptionText = settings_howtofind_button.getText().toString();
            if( !TextUtils.isEmpty( descriptionText )){
                SpannableString ss = new SpannableString( descriptionText );
                ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                settings_howtofind_button.setText(ss);
            }
        }

    }

    //------------------------------------------------------------------------

    @Override
    public void startSync() {

        // The extras carry the presenter's language, category and product id. Request code 0 is
        // the value onActivityResult tests for.
        if(getPresenter()!=null) {
            Intent intent = new Intent(this, SyncActivity.class);
                intent.putExtra("EL", getPresenter().getLanguage());
                intent.putExtra("EPC", getPresenter().getCategory());
                intent.putExtra("EPI", getPresenter().getProductId());
                intent.putExtra("EFSG", true);
                startActivityForResult(intent, 0);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode== 0) {
            // result 1: synchronization completed
            if (resultCode == 1) {
                // RESULT_OK reports a finished setup to this activity's caller. All page
                // references are cleared because the stack is popped to main and the layout
                // emptied before the welcome fragment is added.
                setResult(RESULT_OK);

                mSettingsCategoriesFragment = null;
                mSettingsProductsFragment = null;
                mSettingsLanguageFragment = null;
                mSettingsTabletFragment = null;

                NavigationManager.getInstance().popFragmentToMain(this);
                ((ViewGroup) findViewById(R.id.activity_settings_layout)).removeAllViews();
                NavigationManager.getInstance().loadFragment(this, new SettingsWelcomeFragment(), true, R.id.activity_settings_layout);

            } else {
                // On any result other than 1, the held product page is removed and loaded again
                // without adding a back stack entry.
                setResult(RESULT_CANCELED);
                if(mSettingsProductsFragment!=null) {
                    NavigationManager.getInstance().removeFragment(mSettingsProductsFragment);
                    NavigationManager.getInstance().loadFragment(this, mSettingsProductsFragment, false);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void loadPhoneSettingFragment( String fragmentName ) {
        // By default the page is added to the back stack so both back handlers can pop it.
        loadPhoneSettingFragment(fragmentName, true);
    }

    public void loadPhoneSettingFragment( String fragmentName, boolean addToBackStack ) {

        getContext();
        // The page name is stored even when the switch does not know it, and in that case no
        // fragment is loaded. "SettingsAllFragment" loads the language page.
        getPresenter().setCurrentPage(fragmentName);
        switch( fragmentName ){
            case "SettingsCategoriesFragment":
                mSettingsCategoriesFragment = new SettingsCategoriesFragment();
                NavigationManager.getInstance().loadFragment( this, mSettingsCategoriesFragment, addToBackStack );
                break;

            case "SettingsProductsFragment":
                mSettingsProductsFragment = new SettingsProductsFragment();
                NavigationManager.getInstance().loadFragment( this, mSettingsProductsFragment, addToBackStack );
                break;

            case "SettingsLanguageFragment":
            case "SettingsAllFragment":
                mSettingsLanguageFragment = new SettingsLanguageFragment();
                NavigationManager.getInstance().loadFragment( this, mSettingsLanguageFragment, addToBackStack );
                break;
        }

    }

    //------------------------------------------------------------------------

    public void setBackButtonVisibility( int iVisibility ){
        findViewById( R.id.settings_back_button ).setVisibility( iVisibility );
    }

    public void setHowToFindYourProductModelButtonVisibility( int iVisibility ){
        findViewById( R.id.settings_howtofind_button ).setVisibility( iVisibility );
    }

    public void setLateralViewVisibility( int iVisibility ){
        // This acts only in sensor-landscape orientation. Objects.equals lets a null orientation
        // simply skip the block. Views tagged "HOWTO" anywhere under the content root, plus the
        // right image, all take the given visibility.
        if( Objects.equals(getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) ) {
            List<View> viewList = getViewsByTag(findViewById(android.R.id.content), "HOWTO" );
            for( View view :viewList)
                view.setVisibility( iVisibility );

            findViewById( R.id.settings_right_image ).setVisibility( iVisibility );
        }
    }

    //------------------------------------------------------------------------
    // Navigation methods
    //------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        // With no tablet page, back pops the page stack. A result of 0 leaves with
        // RESULT_CANCELED, 1 drops both the category and product references, and 2 drops only the
        // product reference. With a tablet page, the default back handling applies.
        if(mSettingsTabletFragment==null) {
            //----------------------------------------------------------------------------------------------
            // Back button pressed action
            //----------------------------------------------------------------------------------------------
            int fragmentDecreased = goBack();
            switch (fragmentDecreased) {
                case 0:
                    exitAction();
                    break;

                case 1:
                    mSettingsCategoriesFragment = null;
                    mSettingsProductsFragment = null;
                    break;

                case 2:
                    mSettingsProductsFragment = null;
                    break;
            }
        }else{
            super.onBackPressed();
        }
    }
    public int goBack(){

        getContext();
        // Returns NavigationManager's pop result, which both back handlers switch on.
        return NavigationManager.getInstance().popFragment( this );
    }


    //------------------------------------------------------------------------

    public void exitAction() {

        // The result is set before finish so the caller sees a cancellation.
        setResult( RESULT_CANCELED );
        finish();
    }

    //------------------------------------------------------------------------

    public void setCurrentPage(String sPage) { getPresenter().setCurrentPage( sPage ); }

    /**
     * These accessors only forward to the presenter, which owns all wizard choices.
     */
    public Product getCurrentProduct() {return getPresenter().getCurrentProduct();}

    public ProductCategory getCurrentProductCategory() {return getPresenter().getCurrentProductCategory(); }

    public List<ProductCategory> getProductCategoriesList(String aliasLanguage) {return getPresenter().getProductCategoriesList( aliasLanguage );}

    public String getCurrentLanguage() {
        return getPresenter().getCurrentLanguage();
    }

    public void setFromSettingActivity(boolean fromSettingActivity) {getPresenter().setFromSettingActivity( fromSettingActivity );}

    //------------------------------------------------------------------------

    public List<Product> getProductsList(String productCategoryID) {
            return getPresenter().getProductsList(productCategoryID);
    }

    //------------------------------------------------------------------------

    public String[] getLanguagesList(String aliasProduct) {
        return getPresenter().getLanguagesList(aliasProduct);
    }

    //------------------------------------------------------------------------

    public void setProductId( String productId ){ getPresenter().setProductId(productId); }

    public String getProductId() { return getPresenter().getProductId(); }

    //------------------------------------------------------------------------
    public void setLanguageId(String id) {
        getPresenter().setLanguage(id);
    }

    public String getLanguageId() { return getPresenter().getLanguage(); }

    //------------------------------------------------------------------------
    public void setCategory(String category) { getPresenter().setCategory(category); }

    //------------------------------------------------------------------------

    public void loadCategories() { getPresenter().loadCategoriesRequest(); }

    public void loadProducts() { getPresenter().loadProductesRequest(); }

    public void loadLanguages() { getPresenter().loadLanguagesRequest(); }


    //------------------------------------------------------------------------
    @Override
    public void updatesCategories(){
        // The tablet page takes priority. Otherwise the category page is updated if it is still
        // held, and nothing happens when neither is.
        if(mSettingsTabletFragment!=null)
            mSettingsTabletFragment.updateCategoriesList();
        else if(mSettingsCategoriesFragment!=null)
            mSettingsCategoriesFragment.updateCategoriesList();
    }

    @Override
    public void updatesProducts(){

        // Same order as for categories: the tablet page first, then the held product page.
        if(mSettingsTabletFragment!=null)
            mSettingsTabletFragment.updateProductsList();
        else
            if(mSettingsProductsFragment!=null)
                mSettingsProductsFragment.updateProductsList();
    }


    @Override
    public void updatesLanguages() {

        // Same order again: the tablet page first, then the held language page.
        if(mSettingsTabletFragment!=null)
            mSettingsTabletFragment.updateLanguagesList();
        else
            if(mSettingsLanguageFragment!=null)
                mSettingsLanguageFragment.updateLanguagesList();

    }
}
