/*
 * Records request metrics for OkHttp calls whose URL contains an entry from the server-configured
 * monitor list, and reports them as one "apiMonitor" analytics event per call. FACTORY builds a
 * fresh listener for every call, so each instance's fields describe one call only. callStart
 * decides whether the call is monitored and stamps the start time, dnsEnd captures the resolved
 * address, and the header and body callbacks fill in sizes and elapsed time. callEnd or callFailed
 * then sends the collected values. The static dnsCache is shared by all listeners, so a call that
 * skipped DNS can still report an address resolved earlier for the same host.
 */
package com.tormelin.ereader.util;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class ApiMonitorEventListener extends EventListener {
    /**
     * Keyed by host name, not by full URL: dnsEnd stores under url().host() and reportMetrics
     * looks up Uri.getHost().
     */
    public static final ConcurrentHashMap<String, String> dnsCache = new ConcurrentHashMap<>();

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        // Starts at 1, so the first created listener gets id 1, the next 2, and so on in creation
        // order.
        public final AtomicLong callIdCounter = new AtomicLong(1);

        @Override
        public EventListener create(Call call) {
            long callId = this.callIdCounter.getAndIncrement();
            // createdNanos marks listener creation; the timing used for totalTime starts later, in
            // callStart.
            return new ApiMonitorEventListener(callId, System.nanoTime());
        }
    };

    //是否需要监控该url
    public boolean monitored = false;
    //开始时间
    public long startNanos;
    //请求api
    public String requestUrl = "";
    //服务器ip
    public String serverIp = "";
    //HTTP协议请求头大小
    public long requestHeaderLength = 0L;
    //请求body大小
    public long requestBodyLength = 0L;
    //HTTP协议响应头大小
    public long responseHeaderLength = 0L;
    //响应body大小
    public long responseBodyLength = 0L;
    //接口请求时延，单位ms
    public double totalTime = 0L;
    //请求是否失败
    public boolean isFailed = false;
    public final long callId;
    public final long createdNanos;


    public ApiMonitorEventListener(long callId, long createdNanos) {
        this.callId = callId;
        this.createdNanos = createdNanos;
    }

    public final synchronized void cacheIp(String url, String ip) {
        dnsCache.put(url, ip);
    }

    public final synchronized String getCachedIp(String url) {
        return dnsCache.get(url);
    }

    public final void reportMetrics() {
        if (!monitored) {
            return;
        }
        // Fallback for calls where dnsEnd never fired; serverIp stays null if that host was never
        // cached.
        if (TextUtils.isEmpty(serverIp) && !TextUtils.isEmpty(requestUrl)) {
            Uri uri = Uri.parse(requestUrl);
            String host = uri.getHost();
            serverIp = getCachedIp(host);
        }

        // totalTime stays 0 when the response body never finished, for example on a failed call.
        Map<String, Object> properties = new HashMap<>();
        properties.put("requestUrl", requestUrl);
        properties.put("serverIp", serverIp);
        properties.put("isFailed", isFailed);
        properties.put("requestHeaderLength", requestHeaderLength);
        properties.put("requestBodyLength", requestBodyLength);
        properties.put("responseHeaderLength", responseHeaderLength);
        properties.put("responseBodyLength", responseBodyLength);
        properties.put("totalTime", totalTime);
        SensorsDataHelper.INSTANCE.reportEvent("apiMonitor", properties);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        this.startNanos = System.nanoTime();
        this.requestUrl = call.request().url().toString();
        this.monitored = false;
        ArrayList<String> monitorList = ServerConfigManager.INSTANCE.getServerConfig().getApiMonitorList();
        if (monitorList != null && monitorList.size() > 0) {
            for (String url : monitorList) {
                if (requestUrl.contains(url)) {
                    this.monitored = true;
                    break;
                }
            }
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Only the first resolved address is kept, even if the connection later uses another one.
        if (inetAddressList.size() > 0) {
            this.serverIp = inetAddressList.get(0).getHostAddress();
            cacheIp(call.request().url().host(), this.serverIp);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // This flag is set even for unmonitored calls. If a later route succeeds,
        // responseHeadersEnd overwrites it with the response status.
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        //失败回调
        this.isFailed = true;
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        if (!monitored) {
            return;
        }
        // Header sizes and body byte counts are recorded only for monitored calls, so unmonitored
        // calls report nothing beyond the flags.
        this.requestHeaderLength = request.headers().byteCount();
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        if (!monitored) {
            return;
        }
        this.requestBodyLength = byteCount;
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        if (!monitored) {
            return;
        }
        // isSuccessful is true only for codes 200–299, so a 404 or 500 response marks the call
        // failed even though it completed.
        this.isFailed = !response.isSuccessful();
        this.responseHeaderLength = response.headers().byteCount();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (!monitored) {
            return;
        }
        // Converts nanoseconds to milliseconds, measured up to the end of the response body. For
        // example, 1,500,000,000 ns / 1E06 gives 1500.0 ms.
        this.totalTime = (System.nanoTime() - this.startNanos) / 1E06;
        this.responseBodyLength = byteCount;
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // The failure flag is set before reporting, so the event carries it; reportMetrics still
        // returns early for unmonitored calls.
        this.isFailed = true;
        reportMetrics();
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Reports the values gathered by the earlier callbacks; reportMetrics skips the event for
        // unmonitored calls.
        reportMetrics();
    }

    @Override
    public void canceled(Call call) {
        super.canceled(call);
    }
}
