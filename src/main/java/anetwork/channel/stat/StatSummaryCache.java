/*
 * Keeps a size-bounded, synchronized map from a request header to a short JSON-style summary of
 * one-way time and total size. Callers share one lazily created instance through getInstance().
 */
package anetwork.channel.stat;

import anet.channel.util.StringUtils;

import anetwork.channel.statist.StatisticData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class StatSummaryCache implements StatRecorder {

    /**
     * 最多保存个数message
     */
    private static final int MAX_SIZE = 2000;

    private Map<String, String> cache;

    private StatSummaryCache() {
        this.cache = Collections.synchronizedMap(new LinkedHashMap<String, String>(MAX_SIZE) {
            // Runs after each put. Adding a 2001st entry evicts the oldest-inserted one, so at
            // most 2000 remain.
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > MAX_SIZE;
            }
        });
    }


    private static class SingletonHolder {
        public static StatSummaryCache INSTANCE = new StatSummaryCache();
    }

    public static StatSummaryCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void record(String header, StatisticData originData) {
        // Blank headers are dropped. A repeated header overwrites its summary but keeps its
        // original eviction position.
        if (StringUtils.isBlank(header)) {
            return;
        }
        StringBuilder sb = new StringBuilder(48);
        // Example: oneWayTime 120 and totalSize 5000 give {"oneWayTime" : 120, "totalSize" :
        // 5000}.
        sb.append("{\"oneWayTime\" : ").append(originData.oneWayTime_ANet).append(", \"totalSize\" : ").append(originData.totalSize).append("}");
        cache.put(header, sb.toString());
    }
}
