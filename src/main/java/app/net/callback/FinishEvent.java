/*
 * Exposes the outcome of a finished network task: numeric code, description and statistics.
 */
package app.net.callback;

import anetwork.channel.statist.StatisticData;

public interface FinishEvent {

    /**
     * 获取错误码
     */
    int getCode();

    /**
     * 获取网络统计信息
     */
    StatisticData getStatisticData();

    /**
     * 获取错误描述
     */
    String getDesc();
}
