/*
 * Keeps one shared StatInfo in a static field, lets callers append event and throwable records to
 * it, and hands the finished report to a new background thread for upload. Every logging call does
 * nothing until init has run, and again after uploadRecords clears the field, so records logged in
 * those gaps are dropped.
 */
package app.stat;

import android.content.Context;

public class CookieManager {
    public static StatInfo statInfo;

    public static void init(Context context) {
        if (statInfo == null) {
            statInfo = new StatInfo(context);
        }
    }

    /**
     * Uses the throwable's simple class name as the event type and ignores a null throwable.
     */
    public static void logThrowable(String str, Throwable th) {
        if (statInfo != null && th != null) {
            statInfo.appendThrowableRecord(str, th.getClass().getSimpleName(), th);
        }
    }

    public static void logThrowable(String str, String str2, Throwable th, String str3) {
        if (statInfo != null) {
            statInfo.appendThrowableRecord(str, str2, th, str3);
        }
    }

    public static void logThrowable(String str, String str2, Throwable th) {
        if (statInfo != null) {
            statInfo.appendThrowableRecord(str, str2, th);
        }
    }

    public static void logRecord(String str, String str2, String str3) {
        if (statInfo != null) {
            statInfo.appendRecord(str, str2, str3);
        }
    }

    public static void startUploadTask(Context context, String str) {
        new Thread(new StatUploadTask(context, str)).start();
    }

    /**
     * Synchronized so that only one caller builds and sends the report; any later caller finds the
     * field null and returns.
     */
    public static synchronized void uploadRecords(Context context, String str) {
        if (statInfo != null) {
            startUploadTask(context, statInfo.buildReport(str));
            statInfo = null;
        }
    }
}
