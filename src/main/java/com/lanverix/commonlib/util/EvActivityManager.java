package com.lanverix.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.lanverix.commonlib.EvAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in creation order, so the app can close or relaunch all of them.
 */
public class EvActivityManager {

    private static EvActivityManager instance;

    private final List<Activity> mActivities = new ArrayList<>();

    private EvActivityManager() {
    }

    public static synchronized EvActivityManager getInstance() {
        if (instance == null) {
            instance = new EvActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    private void finishAllActivity() {
        // A copy, because finishing can call back into removeActivity.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * Finishes every activity, then ends the process.
     */
    public void finishAllActivityAndClose() {
        finishAllActivity();
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the launcher activity in a fresh task and finishes every tracked activity. Returns
     * false, changing nothing, when there is no context or no launch intent.
     */
    public boolean restartApp() {
        Context context = EvAppContext.getAppContext();
        if (context == null && !mActivities.isEmpty()) {
            context = mActivities.get(mActivities.size() - 1);
        }
        if (context == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finishAllActivity();
        return true;
    }
}
