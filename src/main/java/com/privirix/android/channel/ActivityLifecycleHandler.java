package com.privirix.android.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.Stack;

/**
 * Records every live activity on a static stack, newest on top, from creation until it is
 * destroyed; other lifecycle events are only logged.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static String TAG = "ActivityLifecycleHandler";
    private static Stack<Activity> sActivityList = new Stack<Activity>();

    public ActivityLifecycleHandler() {
        // Resets the shared static stack, so a new handler drops the activities recorded by an
        // earlier one.
        sActivityList = new Stack<Activity>();
    }

    public Stack<Activity> getStack() {
        // Returns the live stack, not a copy. Destroyed activities are removed from it.
        return sActivityList;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        sActivityList.push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        sActivityList.remove(activity);
        Log.i(TAG, "onActivityDestroyed：" + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.i(TAG, "onActivityPaused：" + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.i(TAG, "onActivityResumed：" + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "onActivityStarted：" + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(TAG, "onActivityStopped：" + activity.getClass().getName());
    }
}
