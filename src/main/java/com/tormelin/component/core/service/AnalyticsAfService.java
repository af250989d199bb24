package com.tormelin.component.core.service;

import com.tormelin.component.core.IComponentService;

/**
 * 归因统计服务（由统计模块通过路由 CDRouter.SERVICE_ANALYTICS_AF 提供）
 */
public interface AnalyticsAfService extends IComponentService {
}
