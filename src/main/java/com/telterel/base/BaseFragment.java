/*
 * Base for the app's fragments: it gives typed access to the host activity, dismisses the
 * keyboard, empties the options menu and highlights the bottom navigation menu.
 * setCurrentMenuSelectionHighlighted first calls refreshMenu to return all five bottom menu
 * buttons to their normal state, then marks the requested one as selected. Both methods choose
 * between tablet and phone icons by asking the MainActivity presenter whether the screen
 * orientation is sensor landscape, so the host must be a MainActivity when they run. Subclasses
 * supply a navigation tag, which NavigationManager uses to name back stack entries.
 */
package com.telterel.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;

import java.util.Objects;

public abstract class BaseFragment extends com.telterel.app.BaseFragment {

    /**
     * The cast is unchecked, so a host that is not a BaseActivity throws ClassCastException; while
     * the fragment is detached the result is null.
     */
    public final BaseActivity getActivityTyped(){
        return (BaseActivity)getActivity();
    }

    /**
     * Needs both an attached activity and a created view, because the window token of this
     * fragment's view identifies whose keyboard is hidden; flag 0 hides it without the
     * implicit-only restriction.
     */
    public void hideKeyboard(){
        InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super removes every item already in the menu, including ones added before
        // this call, so this fragment leaves the options menu empty.
        if(menu != null)
            menu.clear();
    }

    /**
     * The button is looked up from the window's root view, not from this fragment's view, because
     * the bottom menu lives outside the fragment. The chosen button ends up selected and disabled,
     * so tapping the current section again has no effect. An id other than the five menu buttons
     * is still marked selected and disabled but keeps the icon that refreshMenu set.
     */
    public void setCurrentMenuSelectionHighlighted(int menuId, boolean isBottomMenu){
        Log.d("", "Aggiorno il bottone..." + isBottomMenu);
        if(getView() != null && getView().getRootView() != null) {
            refreshMenu();
            ImageButton currentMenuSelectionImageButton = getView().getRootView().findViewById(menuId);
            if(currentMenuSelectionImageButton != null ) {
                currentMenuSelectionImageButton.setSelected(true);
                currentMenuSelectionImageButton.setEnabled(false);
                // tablet layout
                if (Objects.equals(getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                    // Example: bottom_menu_recipes in sensor landscape gets
                    // menu_ic_recipes_tablet_selected, while the phone branch below gives
                    // menu_ic_recipes_selected; an unlisted id matches no case and its icon is
                    // left unchanged.
                    switch (menuId) {
                        case R.id.bottom_menu_home:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_home_tablet_selected);
                            break;
                        case R.id.bottom_menu_recipes:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_recipes_tablet_selected);
                            break;
                        case R.id.bottom_menu_myproduct:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_myproduct_tablet_selected);
                            break;
                        case R.id.bottom_menu_favorites:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_favorites_tablet_selected);
                            break;
                        case R.id.bottom_menu_cook_now:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_cook_now_tablet_selected);
                            break;
                    }
                } else {
                    switch (menuId) {
                        case R.id.bottom_menu_home:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_home_selected);
                            break;
                        case R.id.bottom_menu_recipes:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_recipes_selected);
                            break;
                        case R.id.bottom_menu_myproduct:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_myproduct_selected);
                            break;
                        case R.id.bottom_menu_favorites:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_favorites_selected);
                            break;
                        case R.id.bottom_menu_cook_now:
                            currentMenuSelectionImageButton.setImageResource(R.drawable.menu_ic_cook_now_selected);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resets all five buttons to unselected, enabled and their plain icon, so that only one button
     * looks selected after setCurrentMenuSelectionHighlighted. Nothing happens when the view or
     * the activity_menu container is missing. Once the container is found, every button id is
     * expected inside it and each button is treated as an ImageButton.
     */
    private void refreshMenu(){
        if(getView() != null && getView().getRootView() != null) {
            View bottomMenuView = getView().getRootView().findViewById(R.id.activity_menu);
            if (bottomMenuView != null) {
                bottomMenuView.findViewById(R.id.bottom_menu_home).setSelected(false);
                bottomMenuView.findViewById(R.id.bottom_menu_home).setEnabled(true);
                bottomMenuView.findViewById(R.id.bottom_menu_recipes).setSelected(false);
                bottomMenuView.findViewById(R.id.bottom_menu_recipes).setEnabled(true);
                bottomMenuView.findViewById(R.id.bottom_menu_myproduct).setSelected(false);
                bottomMenuView.findViewById(R.id.bottom_menu_myproduct).setEnabled(true);
                bottomMenuView.findViewById(R.id.bottom_menu_favorites).setSelected(false);
                bottomMenuView.findViewById(R.id.bottom_menu_favorites).setEnabled(true);
                bottomMenuView.findViewById(R.id.bottom_menu_cook_now).setSelected(false);
                bottomMenuView.findViewById(R.id.bottom_menu_cook_now).setEnabled(true);

                // tablet layout
                if (Objects.equals(getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_home)).setImageResource(R.drawable.menu_ic_home_tablet);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_recipes)).setImageResource(R.drawable.menu_ic_recipes_tablet);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_myproduct)).setImageResource(R.drawable.menu_ic_myproduct_tablet);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_favorites)).setImageResource(R.drawable.menu_ic_favorites_tablet);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_cook_now)).setImageResource(R.drawable.menu_ic_cook_now_tablet);
                } else {
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_home)).setImageResource(R.drawable.menu_ic_home);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_recipes)).setImageResource(R.drawable.menu_ic_recipes);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_myproduct)).setImageResource(R.drawable.menu_ic_myproduct);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_favorites)).setImageResource(R.drawable.menu_ic_favorites);
                    ((ImageButton) bottomMenuView.findViewById(R.id.bottom_menu_cook_now)).setImageResource(R.drawable.menu_ic_cook_now);
                }
            }
        }
    }

    /**
     * Unlike getActivityTyped, this casts to the concrete MainActivity, whose presenter the menu
     * code reads; any other host throws ClassCastException.
     */
    public MainActivity getMainActivity(){
        return (MainActivity)getActivity();
    }

    /**
     * Used as the back stack entry name when NavigationManager replaces this fragment with a new
     * one and adds the change to the back stack.
     */
    public abstract String getNavigationTag();
}
