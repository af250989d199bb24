/*
 * Describes an outgoing network request: URL, method, headers, timeouts, retry count, redirect
 * setting and identifiers.
 */
package app.net.callback;

import java.util.Map;

public interface NetworkRequest {
    String getUrl();

    String getMethod();

    int getConnectTimeout();

    boolean isRedirectEnabled();

    String getBizId();

    String getSeqNo();

    Map<String, String> getHeaders();//获取请求headers

    int getRetryTimes();

    int getReadTimeout();

}
