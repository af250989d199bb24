/*
 * Contract for receiving one request's statistics, keyed by a request string.
 */
package anetwork.channel.stat;

import anetwork.channel.statist.StatisticData;

public interface StatRecorder {

    void record(String requestUrl, StatisticData originData);

}
