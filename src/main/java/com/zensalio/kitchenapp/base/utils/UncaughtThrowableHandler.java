package com.zensalio.kitchenapp.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zensalio.kitchenapp.MainApplication;

public class UncaughtThrowableHandler implements Thread.UncaughtExceptionHandler{

    /**
     * Set while a crash is being reported, and cleared whenever a handler is built.
     */
    private static final String KEY_FABRIC_CRASH_LOG_FLAG = "key-fabric-crash-log-flag";

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Static, so it is shared by every instance of this handler.
     */
    private static Thread.UncaughtExceptionHandler sFabricUncaughtExceptionHandler;
    private SharedPreferences mPreferences;

    public UncaughtThrowableHandler(){
        mPreferences = MainApplication.getInstance().getSharedPreferences("UncaughtThrowableHandler.preferences", Context.MODE_PRIVATE);
        //Always clear this flag when app start.
        mPreferences.edit().putBoolean(KEY_FABRIC_CRASH_LOG_FLAG, false).commit();
    }

    public void setFabricUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler){
        // Ignoring this class keeps the handler from forwarding crashes to itself.
        if(!(uncaughtExceptionHandler instanceof UncaughtThrowableHandler))
            sFabricUncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    /**
     * Both handlers must be set before any throwable arrives; neither call checks for null.
     * commit() is synchronous, so the flag is stored before the process can die.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        //Print stack trace to logcat.
        e.printStackTrace();

        //First we check if the handler still have to log a crash
        if (mPreferences.getBoolean(KEY_FABRIC_CRASH_LOG_FLAG, false)) {

            //OK, the flag is up so the handler should be into his default behaviour
            //Before any action we need to clear the flag and commit preference.
            mPreferences.edit().putBoolean(KEY_FABRIC_CRASH_LOG_FLAG, false).commit();
            if (e instanceof OutOfMemoryError) {

                //On an OutOfMemoryError we restart the app from its launch activity
                restartApp();

            }else {
                defaultHandler.uncaughtException(t, e);
            }

        }else{
            //OK, the handler is in default state so it should log the crash.
            mPreferences.edit().putBoolean(KEY_FABRIC_CRASH_LOG_FLAG, true).commit();

            //The first time we have a OutOfMemoryError we pass it to Fabric but at next Crash we will handle the memory issue restarting the app.
            sFabricUncaughtExceptionHandler.uncaughtException(t, e);

        }

    }

    private void restartApp(){

        // The launch activity is started before the process is killed, so the restart request is
        // already sent.
        Intent intent = MainApplication.getInstance().getPackageManager().getLaunchIntentForPackage(MainApplication.getInstance().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainApplication.getInstance().startActivity(intent);

        //A brutal way to kill the app.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);


    }

    public void setDefaultHandler(Thread.UncaughtExceptionHandler defaultHandler){
        this.defaultHandler = defaultHandler;
    }

}
