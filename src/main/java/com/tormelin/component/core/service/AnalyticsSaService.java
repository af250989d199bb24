/*
 * Calls fall into two groups. Setup calls cover the log switch, auto-track exclusions, initSa with
 * its auto-track flag, ensureProperties and enableDataCollect. Report calls cover installation,
 * launch, upgrade between two versions, login, named events with parameter maps, and click,
 * exposure, timing and business events.
 */
package com.tormelin.component.core.service;

import android.content.Context;

import com.tormelin.component.core.IComponentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 神策数据统计服务（由统计模块通过路由 CDRouter.SERVICE_ANALYTICS_SA 提供）
 */
public interface AnalyticsSaService extends IComponentService {
    void setEnableLog(boolean enableLog);

    void setIgnoreAutoTrackFragments(List<Class<?>> fragments);

    void initSa(Context context, boolean enableAutoTrack);

    void ensureProperties();

    void enableDataCollect();

    void reportInstallation();

    void reportLaunch();

    void reportUpgrade(String from, String fromCode, String to, String toCode);

    void reportLogin(String userId);

    void reportEvent(String eventName, Map<String, Object> params);

    void reportCDClick(String eventId);

    void reportCDClickPosition(long id);

    /**
     * The two exposure overloads differ only in key: a numeric id or a string event id, each with
     * the exposed items as strings.
     */
    void reportCDExposure(long id, List<String> list);

    void reportCDExposure(String eventId, List<String> list);

    void reportCDTiming(long id, int timingType, long duration);

    void reportAppClientBiz(String type, String message, String extra1, String extra2, String extra3, HashMap<String, Object> map);
}
