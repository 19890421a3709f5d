/*
 * Base for presenters that hold one view at a time: construction logs onCreate and then attaches
 * the given view, and attaching a new view first detaches the current one, so onDetach runs before
 * onAttach. A random serial number set per instance tags the lifecycle logs so that presenters can
 * be told apart.
 */
package com.telterel.base;

import android.os.Parcelable;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;

import java.util.Random;

public abstract class BasePresenter<customView extends BaseView> extends BaseManager implements Parcelable {
    customView view;
    int presenterSerialNumber = new Random().nextInt();

    public BasePresenter(customView view){
        super(view);
        onCreate();
        attach(view);
    }

    public void freeResources(){
        if(view != null){
            view = null;
        }
    }

    public void setView(customView view){
        if(this.view != null)
            this.view = null;
        if(view != null)
            this.view = view;
    }

    public customView getBaseView(){
        if(view != null)
            return view;
        return null;
    }

    public void attach(customView view){
        if(this.view != null)
            detach(this.view);
        setView(view);
        onAttach(view);
    }

    /**
     * Acts only when the given view equals the one held, so detaching a different view leaves the
     * current view attached.
     */
    public void detach(customView view){
        if(this.view.equals(view)){
            onDetach(view);
            setView(null);
        }
    }

    protected void onCreate(){
        Log.d(getClass().getName(), "onCreate " + presenterSerialNumber);
    }

    protected void onAttach(customView view){
        Log.d(getClass().getName(), "onAttach " + presenterSerialNumber);
    }

    protected void onDetach(customView view){
        Log.d(getClass().getName(), "onDetach " + presenterSerialNumber);
    }
}
