package com.torvibex.core.arch;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torvibex.core.analytics.AnalyticsHub;
import com.torvibex.core.analytics.impl.AnalyticsLogger;

import java.util.List;
import java.util.Map;

/**
 * Base application: holds the instance for the static helpers, builds the analytics hub from the
 * app's loggers, sets the remote config defaults and starts the ads.
 */
public abstract class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first, so the helpers that capture the instance on class load see this one.
        instance = this;
        super.onCreate();
        new AnalyticsHub(createAnalyticsLoggers());
        FirebaseRemoteConfig.getInstance().setDefaults(getDefaultSettings());
        MobileAds.initialize(this, getAdMobAppId());
    }

    public abstract String getAppName();

    protected abstract List<? extends AnalyticsLogger> createAnalyticsLoggers();

    public abstract Map<String, Object> getDefaultSettings();

    public abstract String getAdMobAppId();
}
