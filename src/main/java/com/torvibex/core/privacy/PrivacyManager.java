package com.torvibex.core.privacy;

/**
 * The user's choices on crash reporting and analytics, and whether they were confirmed.
 */
public interface PrivacyManager {

    boolean isCrashlyticsEnabled();

    boolean isAnalyticsEnabled();

    void setCrashlyticsEnabled(boolean enabled);

    void setAnalyticsEnabled(boolean enabled);

    void confirm();
}
