/*
 * Signs each outgoing request and attaches device and app details as a header. intercept collects
 * fields from Build and CDComponent and hashes the request body. It joins both into a sorted
 * key=value string and signs that string with the app key. The fields and the signature are then
 * sent as JSON in a clientinfo header, next to an x-sign-version header.
 */
package com.tormelin.component.httpbiz;


import android.content.res.Resources;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;

import com.tormelin.component.core.CDComponent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public final class SignatureInterceptor implements Interceptor {
    @Override
    public final Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        final HashMap hashMap = new HashMap();
        // Fields are added in order, so if one getter throws, the later fields are skipped and the
        // earlier ones kept. The request is still signed and sent.
        try {
            final CDComponent instance = CDComponent.getInstance();
            hashMap.put("device", Build.MODEL);
            hashMap.put("device2", Build.DEVICE);
            hashMap.put("device3", Build.PRODUCT);
            hashMap.put("sw", instance.getScreenWidth());
            hashMap.put("sh", instance.getScreenHeight());
            hashMap.put("osver", Build.VERSION.RELEASE);
            hashMap.put("appver", instance.getAppVersion());
            hashMap.put("corever", instance.getCoreVersion());
            hashMap.put("mt", instance.getMt());
            hashMap.put("x", instance.getProductX());
            hashMap.put("appid", instance.getAppId());
            hashMap.put("langid", instance.getLangId());
            hashMap.put("chl", instance.getChannel());
            hashMap.put("androidid", instance.getAndroidId());
            hashMap.put("UniqueCdReaderId", instance.getAndroidId());
            hashMap.put("sid", instance.getSid());
            hashMap.put("guid", instance.getGuid());
            hashMap.put("userid", instance.getUserId());
            hashMap.put("utcoffset", CDHttpUtil.INSTANCE.getUTCOffset());
            hashMap.put("supportutctime", 1);
            // The millisecond timestamp changes the signed string on every call, so two otherwise
            // identical requests get different signatures.
            hashMap.put("timestamp", System.currentTimeMillis());
            hashMap.put("ver", instance.getServerProtocolVersion());
            // The first system locale is stored as a Locale object and is turned into text by
            // string concatenation when the signed string is built, for example "en_US".
            final Locale mostSpecific = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            hashMap.put("syslanguage", mostSpecific);
            hashMap.put("idfa", instance.getGaid());
            hashMap.put("locale", mostSpecific);
            hashMap.put("build", Build.ID);
            hashMap.put("sendid", instance.getSendId());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // With no body, or if writing the body into the buffer fails, the digest is taken of an
        // empty string.
        String readUtf8 = "";
        final RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = null;
            try {
                buffer = new Buffer();
                body.writeTo(buffer);
                readUtf8 = buffer.readUtf8();
            } catch (final Exception ex) {
                ex.printStackTrace();
            } finally {
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (final Exception closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
        // The body digest goes only into the signed copy; the header map never gets a "body"
        // entry.
        final String md5 = CDHttpUtil.INSTANCE.md5(readUtf8);
        final Map signParams = MapsKt.toMutableMap(hashMap);
        signParams.put("body", md5);
        String hmacSha256 = "";
        try {
            if (!signParams.isEmpty()) {
                // Keys sort ignoring case, so keys that differ only in case would collapse into
                // one entry. For example, {sw=1080, appid=7, body=ab12} joins to
                // "appid=7&body=ab12&sw=1080" once the trailing & is cut.
                final TreeMap<String, Object> sortedParams = new TreeMap<String, Object>(CaseInsensitiveComparator.INSTANCE);
                sortedParams.putAll(signParams);
                final StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> entry : sortedParams.entrySet()) {
                    sb.append(entry.getKey() + '=' + entry.getValue() + '&');
                }
                final String string = sb.toString();
                String substring;
                if (string.length() > 1 && StringsKt.endsWith(string, "&", false)) {
                    substring = string.substring(0, string.length() - 1);
                } else {
                    substring = string;
                }
                // If anything in this block throws, sign is sent as an empty string.
                hmacSha256 = CDHttpUtil.INSTANCE.hmacSha256(substring, CDComponent.getInstance().getAppKey());
            }
        } catch (final Exception ex2) {
            ex2.printStackTrace();
        }
        // sign is added after signing, so it is not part of the string it covers.
        hashMap.put("sign", hmacSha256);
        final Request.Builder builder = request.newBuilder();
        // addHeader appends, so any clientinfo header already on the request is kept next to this
        // one.
        builder.addHeader("clientinfo", CDHttpUtil.INSTANCE.toJsonStr(hashMap));
        builder.addHeader("x-sign-version", "v2");
        return chain.proceed(builder.build());
    }
}
