/*
 * A plain mutable holder in which each setter stores its argument unchecked and each getter
 * returns the field. CDComponent.init keeps the very instance it is given, not a copy.
 * CDComponent's setLangId, setSid and user setters therefore change this object after init, and
 * anyone else holding the reference sees those changes. No method is synchronized, so writes from
 * several threads are not coordinated here.
 */
package com.tormelin.component.core;

/**
 * The app's settings handed to CDComponent.init: ids, user, language and the API base URL. Each
 * setter returns this, so the settings chain.
 */
public class CDComponentConfigs {
    /**
     * Empty-string defaults mean an unset value reads as "" rather than null; a setter given null
     * stores null, and the getter then returns it.
     */
    private String appId = "";
    private String appKey = "";
    private String productX = "";
    private String coreVersion = "";
    /**
     * Stays 0 when setLangId is never called.
     */
    private int langId;
    private String channel = "";
    private String guid = "";
    private String xguid = "";
    private String sid = "";
    private String userId = "";
    private String userNickname = "";
    private String userHeadUrl = "";
    private String userHeadFrameUrl = "";
    /**
     * Read once by CDComponent.init to set CDHttpRequest's base URL; setting it after init only
     * changes what getHttpBaseUrl returns.
     */
    private String httpBaseUrl = "";
    private String serverProtocolVersion = "";

    public CDComponentConfigs setAppId(String appId) { this.appId = appId; return this; }

    public CDComponentConfigs setAppKey(String appKey) { this.appKey = appKey; return this; }

    public CDComponentConfigs setProductX(String productX) { this.productX = productX; return this; }

    public CDComponentConfigs setCoreVersion(String coreVersion) { this.coreVersion = coreVersion; return this; }

    public CDComponentConfigs setLangId(int langId) { this.langId = langId; return this; }

    public CDComponentConfigs setChannel(String channel) { this.channel = channel; return this; }

    public CDComponentConfigs setGuid(String guid) { this.guid = guid; return this; }

    public CDComponentConfigs setXguid(String xguid) { this.xguid = xguid; return this; }

    /**
     * sid, userId, nickname and the two head urls, with langId, are the values CDComponent changes
     * at run time.
     */
    public CDComponentConfigs setSid(String sid) { this.sid = sid; return this; }

    public CDComponentConfigs setUserId(String userId) { this.userId = userId; return this; }

    public CDComponentConfigs setUserNickname(String userNickname) { this.userNickname = userNickname; return this; }

    public CDComponentConfigs setUserHeadUrl(String userHeadUrl) { this.userHeadUrl = userHeadUrl; return this; }

    public CDComponentConfigs setUserHeadFrameUrl(String userHeadFrameUrl) { this.userHeadFrameUrl = userHeadFrameUrl; return this; }

    public CDComponentConfigs setHttpBaseUrl(String httpBaseUrl) { this.httpBaseUrl = httpBaseUrl; return this; }

    public CDComponentConfigs setServerProtocolVersion(String serverProtocolVersion) { this.serverProtocolVersion = serverProtocolVersion; return this; }

    public String getAppId() { return appId; }

    public String getAppKey() { return appKey; }

    public String getProductX() { return productX; }

    public String getCoreVersion() { return coreVersion; }

    public int getLangId() { return langId; }

    public String getChannel() { return channel; }

    public String getGuid() { return guid; }

    public String getXguid() { return xguid; }

    public String getSid() { return sid; }

    public String getUserId() { return userId; }

    public String getUserNickname() { return userNickname; }

    public String getUserHeadUrl() { return userHeadUrl; }

    public String getUserHeadFrameUrl() { return userHeadFrameUrl; }

    public String getHttpBaseUrl() { return httpBaseUrl; }

    public String getServerProtocolVersion() { return serverProtocolVersion; }
}
