/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: holds the
 * Application and tracks its live activities through registerActivityLifecycleCallbacks.
 */
package cn.wandersnail.commons.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppHolder {
    private static final AppHolder instance = new AppHolder();

    private Application application;
    /** Live activities, the most recently created or resumed last. */
    private final List<Activity> activities = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activities.remove(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        return instance;
    }

    /** Binds to the given Application; a previous one is let go together with its activities. */
    public static void initialize(Application application) {
        if (instance.application != null) {
            instance.application.unregisterActivityLifecycleCallbacks(instance.callbacks);
        }
        instance.activities.clear();
        instance.application = application;
        application.registerActivityLifecycleCallbacks(instance.callbacks);
    }

    /** The application Context, for the utilities that are not given one. */
    public Context getContext() {
        return application;
    }

    /** The activity created or resumed last that is not destroyed, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The live activity of the given class name (the newest if several), or null. */
    public Activity getActivity(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** Finishes every activity whose class name is not the given one. */
    public void finishAllWithout(String className) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    /** True when no activity is left alive. */
    public boolean isAllFinished() {
        return activities.isEmpty();
    }
}
