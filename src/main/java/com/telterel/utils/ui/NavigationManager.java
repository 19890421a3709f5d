/*
 * Process-wide singleton that performs fragment transactions for activities and fragments and
 * keeps the default fade animations used for both fragment transactions and activity transitions.
 * Each load replaces the content of a container and either adds a back stack entry named by the
 * caller's navigation tag or, in the container, fragment and child overloads, remembers the new
 * fragment in the one slot reserved for fragments that are not on the back stack. popFragment uses
 * that slot: it removes the remembered fragment first and then pops one back stack entry of the
 * activity. freeResources drops the singleton, so the next getInstance builds a fresh one with the
 * slot empty.
 */
package com.telterel.utils.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telterel.app.utils.Log;
import com.telterel.base.BaseActivity;
import com.telterel.base.BaseFragment;
import com.zensalio.kitchenapp.prod.R;

public class NavigationManager {

    /**
     * Single slot: each load without a back stack entry in the recording overloads overwrites it,
     * so popFragment removes only the latest such fragment.
     */
    Fragment activeFragmentNonInBackStack;
    private static NavigationManager instance;
    int animIn;
    int animOut;
    public NavigationManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the fade animations
     * are set only at creation.
     */
    public static synchronized NavigationManager getInstance(){
        if(instance == null) {
            instance = new NavigationManager();
            instance.animIn = android.R.anim.fade_in;
            instance.animOut = android.R.anim.fade_out;
        }
        return instance;
    }

    public static void freeResources(){
        if(instance!=null){
            instance = null;
        }
    }

    public void popFragmentToMain(BaseActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        // With an empty stack nothing is popped, and getBackStackEntryAt(0) is never reached.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            // Popping inclusively to the first entry's id empties the back stack. Its name would
            // not do: names are navigation tags, and a matching name higher up would stop the pop.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public int popFragment(BaseActivity activity) {
        return popFragment(activity, animIn, animOut);
    }

    /**
     * Returns the entry count read before popping, minus one when a pop was requested, because
     * popBackStack is asynchronous and a recount would still see the old size. Example: 3 entries
     * give 2 and an empty stack gives 0; removing only the remembered fragment leaves the count
     * unchanged.
     */
    public int popFragment(BaseActivity activity, int animIn, int animOut){
        int size = 0;
        FragmentManager fm = activity.getSupportFragmentManager();
        if(fm != null){
            size = fm.getBackStackEntryCount();
            // A failure while removing the remembered fragment is printed and swallowed, so the
            // back stack pop below still runs.
            try {
                if(activeFragmentNonInBackStack != null) {
                    // A child fragment is removed through its own (child) manager.
                    FragmentManager owner = activeFragmentNonInBackStack.getFragmentManager();
                    FragmentTransaction ft = (owner != null ? owner : fm).beginTransaction();
                    ft.setCustomAnimations(animIn, animOut, animIn, animOut);
                    ft.remove(activeFragmentNonInBackStack);
                    ft.commit();
                    // Cleared so later pops neither remove it again nor keep it alive.
                    activeFragmentNonInBackStack = null;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            if(fm.getBackStackEntryCount() > 0) {
                // Logging only: counts the views with the content_frame id under the window's
                // decor view.
                Log.w("STACK", "contetn: " + BaseActivity.getViewsById(activity.getWindow().getDecorView().getRootView(), R.id.content_frame).size());
                fm.popBackStack();
                size--;
            }
        }
        return size;
    }

    public void loadFragment(BaseActivity activity, BaseFragment fragment, boolean addToBackStack) {
        loadFragment(activity, fragment, addToBackStack, animIn, animOut);
    }

    /**
     * Loads into content_frame. With a back stack entry named after the activity's tag, a back
     * press or popFragment restores the previous fragment; without an entry, the replaced fragment
     * cannot be brought back by a pop.
     */
    public void loadFragment(BaseActivity activity, BaseFragment fragment, boolean addToBackStack, int animIn, int animOut){
        FragmentManager fm = activity.getSupportFragmentManager();
        printFragmentListInBackStack(fm);
        if (addToBackStack) {
            // Create new transaction
            FragmentTransaction ft = fm.beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(activity.getNavigationTag());
            // Commit the transaction
            ft.commit();
        }else {
            Log.w("STACK", "loadFragment");
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(animIn,animOut,animIn,animIn);
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        }
    }

    public void loadFragment(BaseActivity activity, BaseFragment fragment, boolean addToBackStack, int container){
        loadFragment(activity, fragment, addToBackStack, animIn, animOut, container);
    }

    /**
     * Same as the content_frame overload but for any container id; without a back stack entry, the
     * new fragment is remembered so that popFragment can remove it.
     */
    public void loadFragment(BaseActivity activity, BaseFragment fragment, boolean addToBackStack, int animIn, int animOut, int container){
        FragmentManager fm = activity.getSupportFragmentManager();
        printFragmentListInBackStack(fm);
        if (addToBackStack) {
            // Create new transaction
            FragmentTransaction ft = fm.beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.replace(container, fragment);
            ft.addToBackStack(activity.getNavigationTag());
            // Commit the transaction
            ft.commit();
        }else {
            Log.w("STACK", "loadFragment");
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(animIn,animOut,animIn,animIn);
            ft.replace(container, fragment);
            ft.commit();
            this.activeFragmentNonInBackStack = fragment;
        }
    }

    public void loadFragment(BaseFragment currentBaseFragment, BaseFragment newBaseFragment, boolean addToBackStack, String tag, Integer container) {
        loadFragment(currentBaseFragment,newBaseFragment, addToBackStack, tag, container, animIn,animOut);
    }

    /**
     * Uses the activity's manager of the current fragment, so the new fragment replaces content in
     * the activity rather than inside the current fragment. A null container defaults to
     * content_frame, and the tag is given to the fragment only on the back stack path. The entry
     * is named after the current fragment, the screen being left: going from a fragment tagged A
     * to B records an entry named A.
     */
    public void loadFragment(BaseFragment currentBaseFragment, BaseFragment newBaseFragment, boolean addToBackStack, String tag, Integer container, int animIn, int animOut){
        if(container == null)
            container = R.id.content_frame;
        FragmentManager fm = currentBaseFragment.getActivity().getSupportFragmentManager();
        printFragmentListInBackStack(fm);
        if (addToBackStack) {
            // Create new transaction
            FragmentTransaction ft = fm.beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.replace(container, newBaseFragment, tag);
            ft.addToBackStack(currentBaseFragment.getNavigationTag());
            // Commit the transaction
            ft.commit();
        }else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.replace(container, newBaseFragment);
            ft.commit();
            this.activeFragmentNonInBackStack = newBaseFragment;
        }
    }

    public void loadChildFragment(BaseFragment currentBaseFragment, BaseFragment newBaseFragment, boolean addToBackStack, Integer container) {
        loadChildFragment(currentBaseFragment,newBaseFragment, addToBackStack, null, container);
    }
    public void loadChildFragment(BaseFragment currentBaseFragment, BaseFragment newBaseFragment, boolean addToBackStack, String tag, Integer container) {
        loadChildFragment(currentBaseFragment,newBaseFragment, addToBackStack, tag, container, animIn,animOut);
    }

    /**
     * Uses the current fragment's child manager, so the container must lie inside the current
     * fragment's view and any back stack entry belongs to that child manager, which popFragment
     * does not pop; a remembered child is removed by popFragment through its own manager.
     */
    public void loadChildFragment(BaseFragment currentBaseFragment, BaseFragment newBaseFragment, boolean addToBackStack, String tag, Integer container, int animIn, int animOut){
        if(container == null)
            container = R.id.content_frame;
        FragmentManager fm = currentBaseFragment.getChildFragmentManager();
        printFragmentListInBackStack(fm);
        if (addToBackStack) {
            // Create new transaction
            FragmentTransaction ft = fm.beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.replace(container, newBaseFragment, tag);
            ft.addToBackStack(currentBaseFragment.getNavigationTag());
            // Commit the transaction
            ft.commit();
        }else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.replace(container, newBaseFragment);
            ft.commit();
            this.activeFragmentNonInBackStack = newBaseFragment;
        }
    }

    /**
     * Logs entries from the top (highest index) down to 0, so two entries print positions 1 then
     * 0; a null manager logs just the header and footer lines.
     */
    public void printFragmentListInBackStack(FragmentManager fm){
        Log.i("STACK", "--- Fragment nel Back Stack ---");
        if(fm != null && fm.getBackStackEntryCount() > 0) {
            for(int i=fm.getBackStackEntryCount() - 1;i>=0;i--){
                Log.i("STACK", "Position n."+i+": "+fm.getBackStackEntryAt(i).getName());
            }
        }
        Log.i("STACK", "------- Fine Back Stack -------");
    }

    public void removeFragment(BaseFragment fragment){
        removeFragment(fragment, animIn, animOut);
    }

    /**
     * Uses the fragment's own manager, so it works for both activity and child fragments. A
     * fragment with no manager gets no transaction, but the remembered slot is still cleared when
     * it holds this fragment.
     */
    public void removeFragment(BaseFragment fragment, int animIn, int animOut){
        FragmentManager fm = fragment.getFragmentManager();
        printFragmentListInBackStack(fm);
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(animIn,animOut,animIn,animOut);
            ft.remove(fragment);
            ft.commit();
        }
        if(activeFragmentNonInBackStack != null && activeFragmentNonInBackStack.equals(fragment)){
            activeFragmentNonInBackStack = null;
        }
    }

    /**
     * Defaults to fade_in from android.R.anim; BaseActivity also uses this value for activity
     * transitions.
     */
    public int getAnimIn() {
        return animIn;
    }

    public int getAnimOut() {
        return animOut;
    }
}
