/*
 * Reports a cookie-miss statistic when a request to a host within the tracked cookie's domain
 * sends a Cookie header that lacks that cookie. The url and header are captured at construction,
 * and run later compares them with CookieManager's cookie info before committing a
 * CookieMonitorStat through AppMonitor.
 */
package cookie;

import android.text.TextUtils;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.CookieMonitorStat;
import anet.channel.util.ALog;
import anet.channel.util.HttpUrl;

import java.net.HttpCookie;

public final class CookieReportTask implements Runnable {
    public final String cookieHeader;
    public final String url;

    public CookieReportTask(String str, String str2) {
        this.url = str;
        this.cookieHeader = str2;
    }

    @Override
    public void run() {
        // With no tracked cookie there is nothing to compare, so nothing is reported.
        if (CookieManager.getCookieInfo() == null) {
            return;
        }
        try {
            // The name check is a plain substring test for "name=": for name sid, the header "a=1;
            // sid=2" counts as present. An empty header is never reported.
            if (!TextUtils.isEmpty(CookieManager.getCookieInfo().name) && HttpCookie.domainMatches(CookieManager.getCookieInfo().domain, HttpUrl.parse(this.url).host()) && !TextUtils.isEmpty(this.cookieHeader) && !this.cookieHeader.contains(CookieManager.getCookieInfo().name + "=")) {
                CookieMonitorStat cookieMonitorStat = new CookieMonitorStat(this.url);
                cookieMonitorStat.cookieName = CookieManager.getCookieInfo().name;
                cookieMonitorStat.cookieText = CookieManager.getCookieInfo().value;
                cookieMonitorStat.setCookie = CookieManager.getCookieInfo().setCookie;
                cookieMonitorStat.missType = 1;
                AppMonitor.getInstance().commitStat(cookieMonitorStat);
            }
        } catch (Exception e) {
            ALog.e("anet.CookieManager", "cookieMonitorReport error.", null, e, new Object[0]);
        }
    }
}
