/*
 * Holds two process-wide static values, a last result memo and a flag, with plain setters and
 * getters. It also formats result strings for three fixed error cases through buildResult.
 */
package com.alipay.sdk.app;

/**
 * Static helpers for building Alipay payment result strings and holding
 * the last stored result memo.
 */
public class PayResultHelper {

    private static String lastMemo;

    private static boolean cacheEnabled = false;

    /** Stores the given result memo. */
    public static void setLastMemo(String memo) {
        lastMemo = memo;
    }

    /** Returns the stored result memo. */
    public static String getLastMemo() {
        return lastMemo;
    }

    /** Returns the stored flag. */
    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /** Sets the stored flag. */
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /** Builds a serialized “user cancelled” result string. */
    public static String canceledResult() {
        k errInfo = k.b(k.CANCELED.a());
        // All three canned results leave the result part empty and differ only in the error
        // constant looked up.
        return buildResult(errInfo.a(), errInfo.b(), "");
    }

    /** Builds a serialized “duplicate request” result string. */
    public static String doubleRequestResult() {
        k errInfo = k.b(k.DOUBLE_REQUEST.a());
        return buildResult(errInfo.a(), errInfo.b(), "");
    }

    /** Builds a serialized “invalid parameters” result string. */
    public static String paramsErrorResult() {
        k errInfo = k.b(k.PARAMS_ERROR.a());
        return buildResult(errInfo.a(), errInfo.b(), "");
    }

    public static String buildResult(int code, String m, String result) {
        // No escaping: buildResult(1, "m", "") yields resultStatus={1};memo={m};result={}, and
        // braces inside m are copied as they are.
        return "resultStatus=" + "{" + code + "};memo=" + "{" + m + "};result=" + "{" + result + "}";
    }
}
