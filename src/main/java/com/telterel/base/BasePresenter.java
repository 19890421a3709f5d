package com.telterel.base;

import android.os.Parcelable;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;

import java.util.Random;

/**
 * A presenter holds at most one view at a time, and attaching a new view first detaches the old
 * one.
 */
public abstract class BasePresenter<customView extends BaseView> extends BaseManager implements Parcelable {
    customView context;
    /**
     * Random number used only to tell instances apart in the logs; two instances can get the same
     * value.
     */
    int presenterSerialNumber = new Random().nextInt();

    public BasePresenter(customView context){
        super(context);
        // Both calls run inside the constructor, before subclass field initializers, so overrides
        // of onCreate and onAttach see those fields still unset.
        onCreate();
        attach(context);
    }

    public void freeResources(){
        if(context != null){
            context = null;
        }
    }

    public void setContext(customView context){
        if(this.context != null)
            this.context = null;
        if(context != null)
            this.context = context;
    }

    public customView getBaseView(){
        if(context != null)
            return context;
        return null;
    }

    public void attach(customView context){
        if(this.context != null)
            detach(this.context);
        setContext(context);
        onAttach(context);
    }

    public void detach(customView context){
        // Detaches only when the given view equals the attached one; any other view leaves the
        // state unchanged.
        if(this.context.equals(context)){
            onDetach(context);
            setContext(null);
        }
    }

    protected void onCreate(){
        Log.d(getClass().getName(), "onCreate " + presenterSerialNumber);
    }

    protected void onAttach(customView context){
        Log.d(getClass().getName(), "onAttach " + presenterSerialNumber);
    }

    protected void onDetach(customView context){
        Log.d(getClass().getName(), "onDetach " + presenterSerialNumber);
    }
}
