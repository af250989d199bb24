/*
 * Collects diagnostic data for one upload report. The constructor captures the header, app, SDK,
 * client and device sections once, and the appendRecord methods add event records separated by a
 * caret. buildReport then adds order fields parsed from an order string and wraps all ten sections
 * in brackets and parentheses. Most values go through escapeValue so that brackets, parentheses,
 * commas, hyphens and carets inside them can't clash with the report's own separators, and a lone
 * hyphen marks an empty field.
 */
package app.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import client.ClientSession;
import session.SessionStore;
import util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatInfo {
    
    public String appInfo;

    public String clientInfo;

    public String deviceInfo;

    public String extraInfo;

    public String header;

    public String networkInfo;

    /**
     * Filled only by buildReport, from the order string it is given.
     */
    public String orderInfo;

    public String otherInfo;

    /**
     * Starts empty, and buildReport returns an empty string while it stays empty.
     */
    public String records;

    public String sdkInfo;

    /**
     * Switches to the application context when one is given; with a null context, buildAppInfo
     * falls back to '-' for both package and version.
     */
    public StatInfo(Context context) {
        records = "";
        if (context != null) {
            context = context.getApplicationContext();
        }
        header = buildHeader();
        appInfo = buildAppInfo(context);
        sdkInfo = buildSdkInfo();
        clientInfo = buildClientInfo();
        deviceInfo = buildDeviceInfo(context);
        // The network, extra and other sections stay as a single '-' placeholder.
        networkInfo = "-";
        extraInfo = "-";
        otherInfo = "-";
    }

    /**
     * If any step throws, the values found so far are kept: with the package name read but no
     * package info, the result is "com.example,-,-,-,-".
     */
    public final String buildAppInfo(Context context) {
        String versionName = "-";
        String packageName = "-";
        try {
            if (context != null) {
                context = context.getApplicationContext();
                packageName = context.getPackageName();
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            }
        } catch (Throwable th) {
        }
        return String.format("%s,%s,-,-,-", new Object[] {packageName, versionName});
    }

    public final String buildClientInfo() {
        // The account comes from the session stored for the current client profile, and both
        // values are escaped so a comma inside them can't split the field.
        String account = SessionStore.getSession(ClientSession.getInstance().getProfile()).getAccount();
        String deviceId = ClientSession.getInstance().getDeviceId();
        return String.format("%s,%s,-,-,-", new Object[] {escapeValue(account), escapeValue(deviceId)});
    }

    public final String buildDeviceInfo(Context context) {
        String deviceName = DeviceUtils.getDeviceName(context);
        String platform = "android";
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String emptyField = "-";
        String operator = DeviceUtils.getNetworkInfo(context).getOperator();
        String language = DeviceUtils.getLocale(context).getLanguage();
        String channel = "gw";
        String networkType = DeviceUtils.getNetworkInfo(context).getType();
        // Gives ten comma-separated fields: name, platform, OS release, model, a '-' placeholder,
        // operator, language, channel, network type and a trailing '-'.
        return String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,-", new Object[] {
            escapeValue(deviceName), platform, escapeValue(osVersion), escapeValue(model),
            emptyField, escapeValue(operator), escapeValue(language), channel, escapeValue(networkType)
        });
    }

    @SuppressLint("SimpleDateFormat")
    public final String buildHeader() {
        // The fixed prefix is followed by the current time to the second, in the device's default
        // time zone.
        return String.format("123456789,%s", new Object[] {
            new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date())
        });
    }

    // Reads trade_no and out_trade_no from an "key=value&key=value" order string.
    public final String buildOrderInfo(String orderString) {
        String tradeNo = null;
        String outTradeNo = null;
        // The order string must not be null. A pair counts only if it splits into exactly two
        // parts on '=', keys match case-insensitively and double quotes are stripped from values.
        // For example, out_trade_no="A1"&trade_no=T9 gives "T9,A1,-,A1,-,-,-", and missing keys
        // leave those fields empty.
        String[] params = orderString.split("&");
        if (params != null) {
            for (String param : params) {
                String[] pair = param.split("=");
                if (pair != null && pair.length == 2) {
                    if (pair[0].equalsIgnoreCase("partner")) {
                        pair[1].replace("\"", "");
                    } else if (pair[0].equalsIgnoreCase("out_trade_no")) {
                        outTradeNo = pair[1].replace("\"", "");
                    } else if (pair[0].equalsIgnoreCase("trade_no")) {
                        tradeNo = pair[1].replace("\"", "");
                    }
                }
            }
        }
        return String.format(
            "%s,%s,-,%s,-,-,-",
            new Object[] {escapeValue(tradeNo), escapeValue(outTradeNo), escapeValue(escapeValue(outTradeNo)) });
    }

    public final String buildSdkInfo() {
        return String.format(
            "android,3,%s,%s,com.alipay.mcpay,5.0,-,-,-",
            new Object[] {escapeValue("15.6.8"), escapeValue("h.a.3.6.8")});
    }

    /**
     * Builds "Class:message 》 frame 》 frame 》 …", with a separator after every frame; a null
     * message appears as "null". Any exception while reading the throwable is swallowed, and the
     * text built so far is returned.
     */
    public final String describeThrowable(Throwable th) {
        if (th == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(th.getClass().getName());
            sb.append(":");
            sb.append(th.getMessage());
            sb.append(" 》 ");
            StackTraceElement[] sts = th.getStackTrace();
            if (sts != null) {
                for (int i = 0; i < sts.length; i++) {
                    sb.append(sts[i].toString() + " 》 ");
                }
            }
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }

    // Replaces the characters used as separators in the report with full-width ones.
    public final String escapeValue(String str) {
        // Null and empty both give ""; for example, "a-b,c" becomes "a=b，c".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.replace("[", "【")
            .replace("]", "】")
            .replace("(", "（")
            .replace(")", "）")
            .replace(",", "，")
            .replace("-", "=")
            .replace("^", "~");
    }

    public void appendRecord(String traceId, String eventType, String payload, String result) {
        String prefix = "";
        // The '^' prefix is added only from the second record on. Two appends give
        // "t1,e1,p1,-^t2,e2,p2,-". Only the payload is escaped; trace id, event type and result go
        // in as given.
        if (!TextUtils.isEmpty(records)) {
            prefix = "" + "^";
        }
        records += (prefix + String.format("%s,%s,%s,%s", new Object[] {
            traceId, eventType, escapeValue(payload), result
        }));
    }

    public void appendRecord(String traceId, String eventType, String payload) {
        appendRecord(traceId, eventType, payload, "-");
    }

    public void appendThrowableRecord(String traceId, String eventType, Throwable error, String result) {
        appendRecord(traceId, eventType, describeThrowable(error), result);
    }

    public void appendThrowableRecord(String traceId, String eventType, Throwable error) {
        appendRecord(traceId, eventType, describeThrowable(error));
    }

    public String buildReport(String orderInfo) {
        // With no records there is nothing to report, so the upload task later skips the empty
        // string.
        if (isRecordsEmpty()) {
            return "";
        }
        this.orderInfo = buildOrderInfo(orderInfo);
        // Each section sits in parentheses and the whole report in brackets, which is why
        // escapeValue replaces those characters inside values.
        return String.format(
            "[(%s),(%s),(%s),(%s),(%s),(%s),(%s),(%s),(%s),(%s)]",
            new Object[] {header, this.orderInfo, appInfo, sdkInfo,
                clientInfo, deviceInfo, networkInfo, extraInfo,
                records, otherInfo });
    }

    public boolean isRecordsEmpty() {
        return TextUtils.isEmpty(records);
    }
}
