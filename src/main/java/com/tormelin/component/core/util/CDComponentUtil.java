/*
 * Offers shared helpers: a background thread pool, the device's Wi-Fi hardware address and the
 * system locale. getMacAddress checks the Wi-Fi state permission through PermissionUtil and then
 * asks WifiManager. When WifiManager reports the fixed value 02:00:00:00:00:00, it reads the wlan0
 * interface through getWlanMacAddress instead. Errors in these lookups are caught, and the methods
 * return an empty string, that fixed value, null or the default locale instead of throwing.
 */
package com.tormelin.component.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CDComponentUtil {

    public static final String SHARED_PERF_NAME = "cdComponent";
    public static final String SHARED_PREF_KEY_GAID = "gaid";

    /**
     * Core size is 0 and the queue is unbounded. Tasks are queued, and a worker starts only when
     * none is alive, so tasks run one after another on one thread, which ends after 30 idle
     * seconds.
     */
    public static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, Math.max(Runtime.getRuntime().availableProcessors(), 4), 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {
        // The counter starts at 1, so the first thread is named CDComponentUtil-Thread-1, and
        // atomic increments keep names distinct.
        public final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            String threadName = "CDComponentUtil-Thread-" + threadCount.getAndIncrement();
            thread.setName(threadName);
            return thread;
        }
    });

    static {
        // Builds a list of ID values that is not kept anywhere
        new ArrayList<String>() {{
            add("9774d56d682e549c");
            add("0123456789abcdef");
        }};
    }

    public static ThreadPoolExecutor executor() {
        return threadPool;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            // Without ACCESS_WIFI_STATE, the empty string is returned before WifiManager is
            // touched.
            if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                return macAddress;
            }

            WifiManager wifiManager = (WifiManager) (context.getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return macAddress;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && "02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
                try {
                    String mac = getWlanMacAddress();
                    if (mac != null) {
                        return mac;
                    }
                } catch (Exception ignored) {
                }
                // Reached when getWlanMacAddress gives null, meaning it found no wlan0 or failed.
                // An empty string from it is returned unchanged above.
                return "02:00:00:00:00:00";
            }

            if ((wifiInfo == null) || (wifiInfo.getMacAddress() == null)) {
                return macAddress;
            }

            macAddress = wifiInfo.getMacAddress();
        } catch (Exception ignored) {
        }
        return macAddress;
    }

    public static String getWlanMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the first interface named wlan0, in any case, decides the result.
                if (!"wlan0".equalsIgnoreCase(nif.getName()))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. For example, bytes
                    // 0x0A and -1 give "0A:FF:", and the trailing colon is then removed.
                    res1.append(String.format("%02X:", b));
                }
                // An empty address leaves the builder empty, and deleteCharAt(-1) would throw.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Locale getDeviceLocale() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up, this takes the first entry of the system locale list rather
                // than the app's own configuration.
                return Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                return Resources.getSystem().getConfiguration().locale;
            }
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }
}
