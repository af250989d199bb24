/*
 * Turns caller request parameters into a built Request and tracks per-request state across retries
 * and redirects. The constructor derives the sequence id, timeouts and retry limit, parses the
 * URL, creates the statistic, and then builds the first Request. Retry and redirect calls mutate
 * the counters and rebuild the request, so getters that delegate to the request reflect the latest
 * attempt. Several behaviours can be switched off through string properties on the parameters.
 */
package app.repeater;

import anet.channel.request.Request;
import anet.channel.statist.RequestStatistic;
import anet.channel.strategy.utils.c;
import anet.channel.util.ALog;
import anet.channel.util.HttpUrl;
import anet.channel.util.Utils;
import app.config.ConfigManager;
import app.request.RequestParams;
import app.util.SeqUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestConfig {
    public RequestParams config;
    public final int type;
    public Request request = null;
    public final String seq;
    public int redirectCount = 0;
    public RequestStatistic statistic;
    public int retryCount = 0;
    public int maxRetryTimes = 0;
    public final int connectTimeout;
    public final int readTimeout;
    public final boolean dnsEnabled;

    public RequestConfig(RequestParams request, int type, boolean enableDns) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        } else {
            this.config = request;
            this.type = type;
            this.dnsEnabled = enableDns;
            // Type 0 is labelled "HTTP" in the sequence id; any other type is labelled "DGRD".
            this.seq = SeqUtils.getSeq(request.seqNo, type == 0 ? "HTTP" : "DGRD");
            // A non-positive timeout falls back to 12000 ms scaled by the network factor, e.g.
            // factor 1.5 gives 18000.
            this.connectTimeout = request.connectTimeout > 0 ? request.connectTimeout : (int)(Utils.getNetworkTimeFactor() * 12000.0F);
            this.readTimeout = request.readTimeout > 0 ? request.readTimeout : (int)(Utils.getNetworkTimeFactor() * 12000.0F);
            // Values outside 0..3 become 2, so 5 or -1 both yield two retries.
            this.maxRetryTimes = request.retryTimes >= 0 && request.retryTimes <= 3 ? request.retryTimes : 2;
            // The URL must be parsed before the statistic, which needs its host, and the statistic
            // must exist before buildRequest attaches it to the builder.
            HttpUrl httpUrl = this.buildUrl();
            this.statistic = new RequestStatistic(httpUrl.host(), String.valueOf(request.bizId));
            this.statistic.url = httpUrl.simpleUrlString();
            this.request = this.buildRequest(httpUrl);
        }
    }

    public final HttpUrl buildUrl() {
        HttpUrl httpUrl = HttpUrl.parse(this.config.url);
        if (httpUrl == null) {
            // An unparseable URL aborts construction, so a RequestConfig never exists without a
            // request.
            throw new IllegalArgumentException("url is invalid. url=" + this.config.url);
        } else {
            if (!ConfigManager.isHttpsEnabled()) {
                ALog.i("anet.RequestConfig", "request ssl disabled.", this.seq);
                httpUrl.downgradeSchemeAndLock();
            } else if ("false".equalsIgnoreCase(this.config.getProperty("EnableSchemeReplace"))) {
                httpUrl.lockScheme();
            }

            return httpUrl;
        }
    }

    public void incrementRetry() {
        int retries = ++this.retryCount;
        this.statistic.retryTimes = retries;
    }

    public Request getRequest() {
        return this.request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public boolean isDnsEnabled() {
        // Unless useHttpDns is on, HTTP DNS is only considered on the first attempt: once
        // incrementRetry runs, retryCount is no longer 0 and this returns false.
        return ConfigManager.isHttpDnsSupported() && !"false".equalsIgnoreCase(this.config.getProperty("EnableHttpDns")) && (ConfigManager.useHttpDns() || this.retryCount == 0);
    }

    public final Map<String, String> buildHeaders(HttpUrl httpUrl) {
        String host = httpUrl.host();
        // a custom Host header is only forwarded when the url host is an IP literal
        boolean customHost = !c.a(host);
        // A bracketed host whose inner part passes c.b also lets the Host header through.
        if (host.length() > 2 && host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']'
                && c.b(host.substring(1, host.length() - 1))) {
            customHost = false;
        }

        HashMap<String, String> headers = new HashMap<>();
        Map<String, String> configHeaders = this.config.headers;
        if (configHeaders != null) {
            for (Map.Entry<String, String> entry : configHeaders.entrySet()) {
                String key = entry.getKey();
                // Both "Host" and ":host" keys are forwarded only as "Host", so a later match
                // overwrites an earlier one.
                if (!"Host".equalsIgnoreCase(key) && !":host".equalsIgnoreCase(key)) {
                    boolean keepCookie = "true".equalsIgnoreCase(this.config.getProperty("KeepCustomCookie"));
                    // Custom cookies are dropped unless KeepCustomCookie is "true"; a null or
                    // empty header map gives an empty result.
                    if ("Cookie".equalsIgnoreCase(key) && !keepCookie) {
                        continue;
                    }
                    headers.put(key, entry.getValue());
                    continue;
                }

                if (!customHost) {
                    headers.put("Host", entry.getValue());
                }
            }
        }
        return headers;
    }

    public final Request buildRequest(HttpUrl httpUrl) {
        // The current redirectCount is passed on, so a request rebuilt by redirect carries the
        // updated count.
        Request.Builder builder = (new Request.Builder()).setUrl(httpUrl).setMethod(this.config.method).setBody(this.config.body).setReadTimeout(this.readTimeout).setConnectTimeout(this.connectTimeout).setRedirectEnable(this.config.redirectEnable).setRedirectTimes(this.redirectCount).setBizId(this.config.bizId).setSeq(this.seq).setRequestStatistic(this.statistic);
        builder.setParams(this.config.params);
        if (this.config.charset != null) {
            builder.setCharset(this.config.charset);
        }

        builder.setHeaders(this.buildHeaders(httpUrl));
        return builder.build();
    }

    public void redirect(HttpUrl httpUrl) {
        ALog.i("anet.RequestConfig", "redirect", this.seq, "to url", httpUrl.toString());
        // The count is bumped before rebuilding so buildRequest sees the new value.
        ++this.redirectCount;
        this.statistic.url = httpUrl.simpleUrlString();
        this.request = this.buildRequest(httpUrl);
    }

    public boolean isContentLengthChecked() {
        // Unlike the other switches, this check is case-sensitive and off by default.
        return "true".equals(this.config.getProperty("CheckContentLength"));
    }

    public boolean isCookieEnabled() {
        return !"false".equalsIgnoreCase(this.config.getProperty("EnableCookie"));
    }

    public Map<String, String> getHeaders() {
        // Delegates to the current request, which changes after redirect or setRequest.
        return this.request.getHeaders();
    }

    public String getUrlString() {
        return this.request.getUrlString();
    }

    public HttpUrl getHttpUrl() {
        return this.request.getHttpUrl();
    }

    public boolean canRetry() {
        // With maxRetryTimes 2, retries are allowed while retryCount is 0 or 1.
        return this.retryCount < this.maxRetryTimes;
    }

    public String getConfigValue(String key) {
        return this.config.getProperty(key);
    }

    public boolean isHttpDnsAllowed() {
        // Returns the constructor flag, independent of the live checks in isDnsEnabled.
        return this.dnsEnabled;
    }

    public int getTotalTimeout() {
        // Covers the first attempt plus every retry, e.g. 12000 * (2 + 1) = 36000 ms.
        return this.readTimeout * (this.maxRetryTimes + 1);
    }
}
