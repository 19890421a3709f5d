/*
 * Hosts the app's bottom-menu sections and shows one content fragment at a time through
 * NavigationManager, keeping the selected section index and a typed reference to the fragment on
 * screen. onCreate applies an orientation lock, may start a background recipe sync, wires the menu
 * buttons and loads a section. onSaveInstanceState and onRestoreInstanceState carry the index and
 * the fragment references across recreation. The background sync sends a SYNC_RECIPES request, and
 * a receiver registered under the same id keeps or drops the temporary database instance according
 * to the response. Back presses pop the fragment stack first, then return to home, then finish the
 * activity.
 */
package com.zensalio.kitchenapp.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import com.telterel.app.utils.Log;
import com.telterel.base.BaseActivity;
import com.telterel.base.BaseFragment;
import com.telterel.base.BaseResponse;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.base.network.RESTClientManager;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncVersion;
import com.zensalio.kitchenapp.base.shared.model.response.SyncFinalResponse;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.cooknow.activity.CookNowFragment;
import com.zensalio.kitchenapp.cooknow.view.CookNowView;
import com.zensalio.kitchenapp.favorites.activity.FavoritesFragment;
import com.zensalio.kitchenapp.favorites.view.FavoritesView;
import com.zensalio.kitchenapp.home.activity.HomePageFragment;
import com.zensalio.kitchenapp.home.view.HomePageView;
import com.zensalio.kitchenapp.main.presenter.MainPresenter;
import com.zensalio.kitchenapp.main.view.MainView;
import com.zensalio.kitchenapp.myproduct.activity.MyProductFragment;
import com.zensalio.kitchenapp.myproduct.view.MyProductView;
import com.zensalio.kitchenapp.recipes.activity.RecipeMainFragment;
import com.zensalio.kitchenapp.recipes.view.RecipesMainView;
import com.zensalio.kitchenapp.settings.activity.SettingsRecapFragment;
import com.zensalio.kitchenapp.settings.view.SettingsRecapView;
import com.facebook.stetho.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends BaseActivity implements MainView {
    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Section index used across the class: 1 home, 2 recipes, 3 my product, 4 favorites, 5
     * settings recap, 6 cook now; it is saved under "SKSMI" and drives onBackPressed.
     */
    protected int mSelectedMenuIndex;

    /**
     * Enter and exit animations passed to every loadFragment call in selectMenuItem.
     */
    protected int animationIn = R.anim.abc_fade_in, animationOut = R.anim.abc_fade_out;

    /**
     * Typed references to the section fragments. selectMenuItem clears them all and then sets only
     * the one it loads, so at most one is non-null after a menu selection.
     */
    protected HomePageView mHomePageFragment;

    protected RecipesMainView mRecipeMainFragment;

    protected MyProductView mMyProductFragment;

    protected FavoritesView mFavoritesFragment;

    protected SettingsRecapView mSettingsRecapFragment;

    protected CookNowView mCookNowFragment;

    /**
     * Created lazily by startSyncInBackground and kept so onDestroy can unregister it; it stays
     * null when no background sync was started.
     */
    protected BroadcastReceiver mSyncBroadcastReceiver;

    protected ListView mDrawerList;

    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    public String getNavigationTag() {
        return MainActivity.class.getName();
    }

    public MainPresenter getPresenter() {
        return super.getManager();
    }

    @Override
    public MainPresenter onCreateManager() {
        return new MainPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zensalio.kitchenapp.prod.R.layout.activity_main);

        // A restored instance keeps the index that onRestoreInstanceState writes later in the
        // lifecycle.
        if (savedInstanceState == null) mSelectedMenuIndex = 1;

        // A null orientation from the presenter leaves the requested orientation as it is.
        final Integer screenOrientation = getPresenter().lockScreenOrientation();
        if (screenOrientation != null) {
            setRequestedOrientation(screenOrientation);
        }

        // check if we need to sync in background
        if (getIntent() != null) {
            // The sync starts only when the launching intent carries the "EKSIBG" extra set to
            // true; a missing extra counts as false.
            boolean syncInBackground = getIntent().getBooleanExtra("EKSIBG", false);
            if (syncInBackground) {
                startSyncInBackground();
            }
        }

        initMenu();
        // Home is loaded on a fresh create; a recreation loads the saved section again, so the
        // index restored afterwards names the section shown. The saved fragment references are
        // restored afterwards too.
        selectMenuItem(savedInstanceState == null ? 1 : savedInstanceState.getInt("SKSMI", 1), null);

        // Runs after the first section is loaded, so the permission check happens with content
        // already on screen.
        checkPermission(1);
    }

    /**
     * Sends a recipe sync request built from stored preferences and the app locale. The response
     * arrives through a broadcast receiver registered under "id_br_sr", the same id passed to
     * performRequest.
     */
    private void startSyncInBackground() {
        Log.d(this, "startSyncInBackground");

        // req params check
        LocaleManager.getInstance().load();
        String productCategoryId = PrefManager.getInstance().getProductCategoryId();
        String productId = PrefManager.getInstance().getProductId();
        String appLocale = LocaleManager.getInstance().getAppLocale();

        // All three values are required request parameters; if any is missing the method returns
        // before it registers a receiver or sends a request.
        if (productCategoryId == null || productId == null || appLocale == null) {
            return;
        }

        // The null check means repeated calls share one receiver instead of registering a second
        // one for the same id.
        if (mSyncBroadcastReceiver == null) {
            mSyncBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null response and an invalid response both clear the temporary database
                    // instance; only a valid response persists it.
                    final BaseResponse response = intent.getParcelableExtra("EXTRA_RESPONSE_RESULT");
                    if (response != null) {
                        if (response.isValidResponse()) {
                            // Gathers every non-empty URL list from a SyncFinalResponse in a fixed
                            // order; other valid response types skip the gathering but still
                            // persist.
                            List<String> filesToDownload = new ArrayList<>();
                            if (response instanceof SyncFinalResponse) {
                                final SyncFinalResponse syncResponse = (SyncFinalResponse) response;
                                addFilesToDownload(syncResponse.getRecipeImageUrls(), filesToDownload);
                                addFilesToDownload(syncResponse.getRecipeImageThumbUrls(), filesToDownload);
                                addFilesToDownload(syncResponse.getRecipeCategoryImageUrls(), filesToDownload);
                                addFilesToDownload(syncResponse.getRecipeCategoryImageThumbUrls(), filesToDownload);
                                addFilesToDownload(syncResponse.getProductCategoryImageUrls(), filesToDownload);
                                addFilesToDownload(syncResponse.getProductImageUrls(), filesToDownload);
                                addFilesToDownload(syncResponse.getProductImageThumbUrls(), filesToDownload);
                            }

                            DBManager.persistTempInstance(context);

                        } else {
                            DBManager.clearTempInstance(context);
                            Log.e(this, response.getMessageLocalized(), null);
                        }
                    } else {
                        DBManager.clearTempInstance(context);
                        Log.e(this, "SyncResponse is null", null);
                    }
                }
            };
            RESTClientManager.getInstance().registerReceiver(this, mSyncBroadcastReceiver, "id_br_sr");
        }

        // Version sent to the server: the stored recipes sync version for this locale as a string,
        // or "0" when no entity exists or the lookup throws, for example on the first sync.
        String currentRecipesVersion = null;
        try {
            SyncVersion currentRecipesSyncVersion = DBManager.getInstance()
                    .getCurrentRecipesSyncVersion(appLocale);
            if (currentRecipesSyncVersion != null) {
                currentRecipesVersion = String.valueOf(currentRecipesSyncVersion.getVersionNumber());
            } else {
                Log.d(LOG_TAG, "No sync version entity found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentRecipesVersion == null) {
            currentRecipesVersion = "0";
        }

        // Seven string parameters, each keyed by the name of its RESTParams constant; company,
        // group and device type come from string resources.
        Bundle params = new Bundle();
        params.putString(RESTClientInterface.RESTParams.GET_COMPANY_ID.name(),
                getString(com.zensalio.kitchenapp.prod.R.string.company_id));
        params.putString(RESTClientInterface.RESTParams.GET_GROUP_ID.name(),
                getString(com.zensalio.kitchenapp.prod.R.string.group_id));
        params.putString(RESTClientInterface.RESTParams.GET_PRODUCT_CATEGORY_ID.name(), productCategoryId);
        params.putString(RESTClientInterface.RESTParams.GET_LOCALE.name(), appLocale);
        params.putString(RESTClientInterface.RESTParams.GET_PRODUCT_ID.name(), productId);
        params.putString(RESTClientInterface.RESTParams.GET_CURRENT_RECIPES_VERSION.name(),
                currentRecipesVersion);
        params.putString(RESTClientInterface.RESTParams.GET_DEVICE_TYPE.name(),
                getString(com.zensalio.kitchenapp.prod.R.string.sync_gcm_device_id));

        RESTClientManager.getInstance().performRequest(getApplicationContext(), "id_br_sr",
                RESTClientInterface.RESTAction.SYNC_RECIPES, params);
    }

    /**
     * Appends all entries of filesList to filesToDownload, skipping null or empty lists; entries
     * already present are not removed, so duplicates stay.
     */
    private static void addFilesToDownload(List<String> filesList, List<String> filesToDownload) {
        if (filesList != null && !filesList.isEmpty()) {
            filesToDownload.addAll(filesList);
        }
    }

    /**
     * Has the public void method(View) signature Android needs for a layout onClick handler; it
     * forwards to the presenter only when one exists.
     */
    public void onNextClickButton(View view) {
        if (getPresenter() != null) {
            getPresenter().goNext();
        }
    }

    public void onBackClickButton(View view) {
        goBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is written first, so it is saved even when every fragment save below fails.
        outState.putInt("SKSMI", mSelectedMenuIndex);

        // putFragment throws IllegalStateException for a fragment that is not currently attached
        // to the fragment manager; each reference is wrapped on its own, so one stale reference
        // does not stop the others from being saved. Each fragment has its own key, which
        // onRestoreInstanceState reads back.
        if (mHomePageFragment != null) {
            try {
                getSupportFragmentManager().putFragment(outState, "SKFHP", (BaseFragment) mHomePageFragment);
            } catch (final IllegalStateException e) {
                // ignore this exception
            }
        }
        if (mRecipeMainFragment != null) {
            try {
                getSupportFragmentManager().putFragment(outState, "SKFR", (BaseFragment) mRecipeMainFragment);
            } catch (final IllegalStateException e) {
                // ignore this exception
            }
        }

        if (mMyProductFragment != null) {
            try {
                getSupportFragmentManager().putFragment(outState, "SKFMP", (BaseFragment) mMyProductFragment);
            } catch (final IllegalStateException e) {
                // ignore this exception
            }
        }

        if (mFavoritesFragment != null) {
            try {
                getSupportFragmentManager().putFragment(outState, "SKFF", (BaseFragment) mFavoritesFragment);
            } catch (final IllegalStateException e) {
                // ignore this exception
            }
        }

        if (mSettingsRecapFragment != null) {
            try {
                getSupportFragmentManager().putFragment(outState, "SKFSR",
                        (BaseFragment) mSettingsRecapFragment);
            } catch (final IllegalStateException e) {
                // ignore this exception
            }
        }

        if (mCookNowFragment != null) {
            try {
                getSupportFragmentManager().putFragment(outState, "SKFCN", (BaseFragment) mCookNowFragment);
            } catch (final IllegalStateException e) {
                // ignore this exception
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A state bundle without the index falls back to home (1).
        if (savedInstanceState.containsKey("SKSMI")) {
            mSelectedMenuIndex = savedInstanceState.getInt("SKSMI");
        } else {
            mSelectedMenuIndex = 1;
        }

        // restore fragment referencies
        final BaseFragment homePageFragment = getTypedFragmentForKey(savedInstanceState, "SKFHP");
        if (homePageFragment instanceof HomePageView) {
            mHomePageFragment = (HomePageView) homePageFragment;
        }

        final BaseFragment recipesFragment = getTypedFragmentForKey(savedInstanceState, "SKFR");
        if (recipesFragment instanceof RecipesMainView) {
            mRecipeMainFragment = (RecipesMainView) recipesFragment;
        }

        final BaseFragment myProductFragment = getTypedFragmentForKey(savedInstanceState, "SKFMP");
        if (myProductFragment instanceof MyProductView) {
            mMyProductFragment = (MyProductView) myProductFragment;
        }

        final BaseFragment favoritesFragment = getTypedFragmentForKey(savedInstanceState, "SKFF");
        if (favoritesFragment instanceof FavoritesView) {
            mFavoritesFragment = (FavoritesView) favoritesFragment;
        }

        final BaseFragment settingsRecapFragment = getTypedFragmentForKey(savedInstanceState, "SKFSR");
        if (settingsRecapFragment instanceof SettingsRecapView) {
            mSettingsRecapFragment = (SettingsRecapView) settingsRecapFragment;
        }

        final BaseFragment cookNowFragment = getTypedFragmentForKey(savedInstanceState, "SKFCN");
        if (cookNowFragment instanceof CookNowView) {
            mCookNowFragment = (CookNowView) cookNowFragment;
        }
    }

    /**
     * Looks up the fragment saved under key and returns it only when it is a BaseFragment; any
     * exception from the fragment manager is swallowed and gives null.
     */
    private BaseFragment getTypedFragmentForKey(final Bundle savedInstanceState, final String key) {
        try {
            final Fragment tempFragment = getSupportFragmentManager().getFragment(savedInstanceState, key);
            if (tempFragment instanceof BaseFragment) {
                return (BaseFragment) tempFragment;
            }
        } catch (final Exception e) {
            // fall through and return null
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer toggle is optional; both drawer callbacks do nothing while it is null.
        if (mDrawerToggle != null) {
            this.mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            this.mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        // load current product
        getPresenter().loadProduct();

        // look up the cook-now icon for the product category
        if (getPresenter().getProduct() != null && getPresenter().getProduct().getCategory() != null) {
            // The resource name is the lower-cased category title plus "_cooknow", e.g. category
            // "Soups" gives "soups_cooknow".
            final String iconCookNowName = getPresenter().getProduct().getCategory().getTitle().toLowerCase() + "_cooknow";
            getResources().getIdentifier(iconCookNowName, "drawable", getPackageName());
        }

        // the cook now menu entry is always hidden
        findViewById(com.zensalio.kitchenapp.prod.R.id.bottom_menu_cook_now).setVisibility(View.GONE);

        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();
        // Paired with the unregisterReceiver in onPause; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay in matching lifecycle
        // callbacks.
        registerReceiver(localeManager.getSharedBR(), new IntentFilter("ka_lc"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();
        unregisterReceiver(localeManager.getSharedBR());
    }

    @Override
    protected void onDestroy() {
        // An exception from the base class teardown is logged so the cleanup below still runs.
        try {
            super.onDestroy();
        } catch (final Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        if (mDrawerList != null) {
            mDrawerList.setAdapter(null);
            mDrawerList.setOnItemClickListener(null);
            mDrawerList = null;
        }

        mHomePageFragment = null;
        mRecipeMainFragment = null;
        mMyProductFragment = null;
        mFavoritesFragment = null;
        mCookNowFragment = null;

        if (getPresenter() != null) {
            getPresenter().freeResources();
        }

        LocaleManager.freeResources();

        // Only present when startSyncInBackground got as far as registering the receiver.
        if (mSyncBroadcastReceiver != null) {
            RESTClientManager.getInstance().unregisterReceiver(this, mSyncBroadcastReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // A result of 0 from goBack sends the back press to section handling: home finishes the
        // activity, and any other section returns to home. For example, from favorites with
        // nothing to pop, the first back shows home and the second exits.
        if (getPresenter() != null && goBack() == 0) {
            if (mSelectedMenuIndex == 1) {
                exitAction();
            } else {
                selectMenuItem(1, null);
            }
        }
    }

    /**
     * Wires the bottom menu buttons to indices 1, 2, 3, 4 and 6; there is no button here for index
     * 5. If the menu layout is absent, no listeners are set.
     */
    private void initMenu() {
        View menuLayout = findViewById(com.zensalio.kitchenapp.prod.R.id.activity_menu);
        if (menuLayout != null) {
            menuLayout.findViewById(com.zensalio.kitchenapp.prod.R.id.bottom_menu_home)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMenuItem(1, null);
                        }
                    });

            menuLayout.findViewById(com.zensalio.kitchenapp.prod.R.id.bottom_menu_recipes)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMenuItem(2, null);
                        }
                    });

            menuLayout.findViewById(com.zensalio.kitchenapp.prod.R.id.bottom_menu_myproduct)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMenuItem(3, null);
                        }
                    });

            menuLayout.findViewById(com.zensalio.kitchenapp.prod.R.id.bottom_menu_favorites)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMenuItem(4, null);
                        }
                    });

            menuLayout.findViewById(com.zensalio.kitchenapp.prod.R.id.bottom_menu_cook_now)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectMenuItem(6, null);
                        }
                    });
        }
    }

    public void clearAllFragmentReferences() {
        mHomePageFragment = null;
        mRecipeMainFragment = null;
        mMyProductFragment = null;
        mFavoritesFragment = null;
        mSettingsRecapFragment = null;
        mCookNowFragment = null;
    }

    /**
     * Switches the content to a section: it records the index when it is in 1..6, clears every
     * typed reference, pops the navigation stack back to main, then builds and loads the new
     * fragment. A position outside 1..6 still clears the references and pops the stack, but loads
     * nothing and keeps the old index.
     */
    public void selectMenuItem(int position, Bundle argumentsFromClient) {
        if (position > 0 && position < 7) {
            mSelectedMenuIndex = position;
        }

        // clear all fragment references
        clearAllFragmentReferences();

        // One bundle is shared by the fragment loaded in this call; each loader adds its own "ACK"
        // value to it.
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("key", "test");

        NavigationManager.getInstance().popFragmentToMain(this);

        // load the main content view.
        switch (position) {
            case 1:
                mHomePageFragment = onLoadMainFragment(fragmentArgs);
                if (mHomePageFragment instanceof BaseFragment) {
                    NavigationManager.getInstance().loadFragment(this, (BaseFragment) mHomePageFragment, true,
                            animationIn, animationOut);
                }
                break;
            case 2:
                mRecipeMainFragment = onLoadRecipeMainFragment(argumentsFromClient, fragmentArgs);
                if (mRecipeMainFragment instanceof BaseFragment) {
                    NavigationManager.getInstance().loadFragment(this, (BaseFragment) mRecipeMainFragment, true,
                            animationIn, animationOut);
                }
                break;
            case 3:
                mMyProductFragment = onLoadMyProductFragmnet(fragmentArgs);
                if (mMyProductFragment instanceof BaseFragment) {
                    NavigationManager.getInstance().loadFragment(this, (BaseFragment) mMyProductFragment, true,
                            animationIn, animationOut);
                }
                break;
            case 4:
                mFavoritesFragment = onLoadFavoritesFragment(fragmentArgs);
                if (mFavoritesFragment instanceof BaseFragment) {
                    NavigationManager.getInstance().loadFragment(this, (BaseFragment) mFavoritesFragment, true,
                            animationIn, animationOut);
                }
                break;
            case 5:
                // Settings recap loads only when the current orientation equals the presenter's
                // landscape default. Otherwise the index is still set to 5 and the stack is
                // popped, but no fragment is loaded.
                if (Objects.equals(getPresenter().getScreenOrientation(), getPresenter()
                        .getDefaultOrientationForLandscapeMode())) {
                    mSettingsRecapFragment = onLoadSettingsRecapFragment(fragmentArgs);
                    if (mSettingsRecapFragment instanceof BaseFragment) {
                        NavigationManager.getInstance().loadFragment(this, (BaseFragment) mSettingsRecapFragment,
                                true, animationIn, animationOut);
                    }
                }
                break;
            case 6:
                mCookNowFragment = onLoadCookNowFragment(fragmentArgs);
                if (mCookNowFragment instanceof BaseFragment) {
                    NavigationManager.getInstance().loadFragment(this, (BaseFragment) mCookNowFragment, true,
                            animationIn, animationOut);
                }
                break;
        }
    }

    /**
     * Returns the value from NavigationManager.popFragment; onBackPressed treats 0 as a signal to
     * handle the back press at section level.
     */
    public int goBack() {
        return NavigationManager.getInstance().popFragment(this);
    }

    /**
     * Despite its parameter name, this receives the local bundle built in selectMenuItem, not the
     * client arguments.
     */
    protected HomePageView onLoadMainFragment(final Bundle argsFromClient) {
        final HomePageView homePageFragment = new HomePageFragment();
        argsFromClient.putString("ACK", "HOME CONTENT");
        ((Fragment) homePageFragment).setArguments(argsFromClient);
        return homePageFragment;
    }

    /**
     * argsFromClient may be null; when it holds a category id under "BKSRC", that id is copied
     * into localBundle as "ACID" before the fragment gets its arguments.
     */
    protected RecipesMainView onLoadRecipeMainFragment(final Bundle argsFromClient, final Bundle localBundle) {
        final RecipesMainView recipeMainFragment = new RecipeMainFragment();
        localBundle.putString("ACK", "RECIPES CONTENT");

        // pass the requested category on
        if (argsFromClient != null) {
            final String categoryId = argsFromClient.getString("BKSRC");
            if (categoryId != null) {
                localBundle.putString("ACID", categoryId);
            }
        }

        ((Fragment) recipeMainFragment).setArguments(localBundle);
        return recipeMainFragment;
    }

    private MyProductView onLoadMyProductFragmnet(Bundle args) {
        final MyProductView myProductFragment = new MyProductFragment();
        args.putString("ACK", "MYPRODUCT CONTENT");
        ((Fragment) myProductFragment).setArguments(args);
        return myProductFragment;
    }

    private FavoritesView onLoadFavoritesFragment(Bundle args) {
        final FavoritesView favoritesFragment = new FavoritesFragment();
        args.putString("ACK", "FAVORITES CONTENT");
        ((Fragment) favoritesFragment).setArguments(args);
        return favoritesFragment;
    }

    private SettingsRecapView onLoadSettingsRecapFragment(Bundle args) {
        final SettingsRecapView settingsRecapFragment = new SettingsRecapFragment();
        args.putString("ACK", "SETTINGS RECAP CONTENT");
        ((Fragment) settingsRecapFragment).setArguments(args);
        return settingsRecapFragment;
    }

    private CookNowView onLoadCookNowFragment(Bundle args) {
        final CookNowView cookNowFragment = new CookNowFragment();
        args.putString("ACK", "COOKNOW CONTENT");
        ((Fragment) cookNowFragment).setArguments(args);
        return cookNowFragment;
    }

    /**
     * Finishes the activity; onBackPressed calls it when back is pressed on home with nothing left
     * to pop.
     */
    public void exitAction() {
        finish();
    }

    public BaseActivity getActivity() {
        return this;
    }
}
