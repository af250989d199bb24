// Stand-in for Umeng remote config (com.umeng.cconfig), which no registry here serves. No config server
// can be reached, so no value is ever fetched and every key reads as unset.
package com.umeng.cconfig;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

public final class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private RemoteConfigSettings settings;
    private OnConfigStatusChangedListener listener;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public String getConfigValue(String key) {
        return null;
    }

    /**
     * Calls onActiveComplete at once and never onFetchComplete; the SDK answers only after its
     * fetch.
     */
    public void activeFetchConfig() {
        if (listener != null) {
            listener.onActiveComplete();
        }
    }
}
