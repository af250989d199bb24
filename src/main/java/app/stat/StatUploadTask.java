/*
 * Runs on its own thread to send one report, after first resending any report that an earlier run
 * saved in preferences after a failed upload. Both uploads share one CookieInfo instance.
 */
package app.stat;

import net.CookieInfo;
import util.PrefsUtils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public final class StatUploadTask implements Runnable {
    public final Context context;

    public final String data;

    public StatUploadTask(Context context, String str) {
        this.context = context;
        this.data = str;
    }

    @Override
    public void run() {
        CookieInfo cookieInfo = new CookieInfo();
        try {
            // Retry a record left over from an earlier failed upload.
            String record = PrefsUtils.getString(this.context, "alipay_cashier_statistic_record", null);
            // The saved record is removed only when upload returns non-null; a null result or any
            // exception keeps it for the next run.
            if (!(TextUtils.isEmpty(record) || cookieInfo.upload(this.context, record) == null)) {
                PrefsUtils.remove(this.context, "alipay_cashier_statistic_record");
            }
        } catch (Throwable th) {
        }
        try {
            if (!TextUtils.isEmpty(this.data)) {
                // Only an IOException saves this report for a later retry; any other failure drops
                // it.
                cookieInfo.upload(this.context, this.data);
            }
        } catch (IOException e) {
            // Keep the record so it can be sent next time.
            PrefsUtils.putError(this.context, "alipay_cashier_statistic_record", this.data);
        } catch (Throwable th) {
        }
    }
}
