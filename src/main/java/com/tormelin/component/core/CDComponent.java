/*
 * Keeps one process-wide instance whose getters read the CDComponentConfigs given to init, plus
 * device values read through a Context held in a static field. init must run first, from the
 * Application. Before it, the config getters return the empty defaults and the Context-based
 * getters fail on the null context. The user setters write into the same configs object the app
 * passed in, so both sides see each change.
 */
package com.tormelin.component.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import androidx.core.content.pm.PackageInfoCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormelin.component.core.util.CDComponentUtil;
import com.tormelin.component.httpbiz.CDHttpRequest;
import com.tormelin.ereader.core.business.CDConstants;

/**
 * The component layer's view of the app: its settings (CDComponentConfigs), the signed-in user and
 * the device values the API's clientinfo header carries. init also points CDHttpRequest at the
 * configured base URL.
 */
public class CDComponent {
    /**
     * Set only by init, to the Application, which lives as long as the process, so holding it
     * statically keeps no screen alive.
     */
    public static Context context;

    private static final CDComponent INSTANCE = new CDComponent();

    /**
     * Replaced by init; until then an empty set whose strings read "" and whose langId is 0.
     */
    private CDComponentConfigs configs = new CDComponentConfigs();

    public static void init(Application application, CDComponentConfigs configs, boolean debug) {
        context = application;
        // ARouter is set up here, so this must run before any PostcardWrapper is built.
        ARouter.init(application);
        INSTANCE.configs = configs;
        // The base URL is copied into CDHttpRequest only once; a later change to the configs'
        // httpBaseUrl does not reach it.
        CDHttpRequest.INSTANCE.setBaseUrl(configs.getHttpBaseUrl());
        CDHttpRequest.INSTANCE.setDebug(debug);
    }

    public static CDComponent getInstance() {
        return INSTANCE;
    }

    public String getAppId() { return configs.getAppId(); }

    public String getAppKey() { return configs.getAppKey(); }

    public String getProductX() { return configs.getProductX(); }

    public String getCoreVersion() { return configs.getCoreVersion(); }

    public int getLangId() { return configs.getLangId(); }

    public void setLangId(int langId) { configs.setLangId(langId); }

    public String getChannel() { return configs.getChannel(); }

    public String getGuid() { return configs.getGuid(); }

    public String getXguid() { return configs.getXguid(); }

    public String getSid() { return configs.getSid(); }

    public void setSid(String sid) { configs.setSid(sid); }

    public String getUserId() { return configs.getUserId(); }

    public void setUserId(String userId) { configs.setUserId(userId); }

    public String getUserNickname() { return configs.getUserNickname(); }

    public void setUserNickname(String userNickname) { configs.setUserNickname(userNickname); }

    public String getUserHeadUrl() { return configs.getUserHeadUrl(); }

    public void setUserHeadUrl(String userHeadUrl) { configs.setUserHeadUrl(userHeadUrl); }

    public String getUserHeadFrameUrl() { return configs.getUserHeadFrameUrl(); }

    public void setUserHeadFrameUrl(String userHeadFrameUrl) { configs.setUserHeadFrameUrl(userHeadFrameUrl); }

    public String getHttpBaseUrl() { return configs.getHttpBaseUrl(); }

    public String getServerProtocolVersion() { return configs.getServerProtocolVersion(); }

    // The client platform: 4 is Android, as in the legacy requests' mt.
    public String getMt() { return "4"; }

    /**
     * Read from the Application's resources on every call, not cached.
     */
    public int getScreenWidth() { return context.getResources().getDisplayMetrics().widthPixels; }

    public int getScreenHeight() { return context.getResources().getDisplayMetrics().heightPixels; }

    // The app's version code.
    public String getAppVersion() {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode joins versionCodeMajor with versionCode; for example, versionCode
            // 120 with no major part gives "120".
            return String.valueOf(PackageInfoCompat.getLongVersionCode(info));
        } catch (Exception e) {
            return "";
        }
    }

    public String getAndroidId() {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so callers always get a string.
        return androidId == null ? "" : androidId;
    }

    // The advertising id kept in the component's prefs ("" until stored).
    public String getGaid() {
        // Read from the module's preference file on every call; nothing in this class writes the
        // key.
        return context.getSharedPreferences(CDComponentUtil.SHARED_PERF_NAME, Context.MODE_PRIVATE).getString(CDComponentUtil.SHARED_PREF_KEY_GAID, "");
    }

    // The promotion source id the app's pages set (CDConstants.trySetSendId), "" when none.
    public String getSendId() {
        final String sendId = CDConstants.INSTANCE.getSendId();
        return sendId == null ? "" : sendId;
    }
}
