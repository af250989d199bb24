/*
 * Posts a flush request carrying CookieManager's current cookie string, but only when that string
 * is non-empty.
 */
package cookie;

import android.text.TextUtils;

import anet.channel.util.ALog;

public final class CookieFlushTask implements Runnable {
    @Override
    public void run() {
        try {
            if (!TextUtils.isEmpty(CookieManager.getCookieString())) {
                CookieManager.postFlush(new CookieManager.FlushRequest(CookieManager.getCookieString()));
            }
        } catch (Exception e) {
            // A failure is only logged, so the caller never sees an exception.
            ALog.e("anet.CookieManager", "", null, e, new Object[0]);
        }
    }
}
