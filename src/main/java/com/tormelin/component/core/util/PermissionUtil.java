package com.tormelin.component.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionUtil {
    /**
     * Permissions mapped to the API level that introduced them; hasSelfPermissions skips any whose
     * level is above the device's.
     */
    public static final SimpleArrayMap<String, Integer> permissionMinSdkLevels = new SimpleArrayMap<>(13);

    static {
        permissionMinSdkLevels.put(Manifest.permission.ADD_VOICEMAIL, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        permissionMinSdkLevels.put(Manifest.permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdkLevels.put(Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdkLevels.put(Manifest.permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdkLevels.put(Manifest.permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);
        permissionMinSdkLevels.put(Manifest.permission.SYSTEM_ALERT_WINDOW, Build.VERSION_CODES.M);
        permissionMinSdkLevels.put(Manifest.permission.WRITE_SETTINGS, Build.VERSION_CODES.M);
        permissionMinSdkLevels.put(Manifest.permission.READ_PHONE_NUMBERS, Build.VERSION_CODES.O);
        permissionMinSdkLevels.put(Manifest.permission.ANSWER_PHONE_CALLS, Build.VERSION_CODES.O);
        permissionMinSdkLevels.put(Manifest.permission.ACCEPT_HANDOVER, Build.VERSION_CODES.P);
        // 29 is used directly because it has no named constant here.
        permissionMinSdkLevels.put(Manifest.permission.ACTIVITY_RECOGNITION, 29);
        permissionMinSdkLevels.put(Manifest.permission.ACCESS_MEDIA_LOCATION, 29);
        permissionMinSdkLevels.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, 29);
    }

    /**
     * Returns a PackageManager grant constant. The package lookup runs first so that a failing
     * lookup routes to the ContextCompat branch.
     */
    public static int checkPermission(Context context, String permission) {
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ContextCompat.checkSelfPermission(context, permission);
            } else {
                // Below API 23, PermissionChecker also reflects app-op state, which ContextCompat
                // does not.
                return PermissionChecker.checkSelfPermission(context, permission);
            }
        } catch (Exception ignore) {
            return ContextCompat.checkSelfPermission(context, permission);
        }
    }

    /**
     * Always returns a non-null set, empty when the lookup fails or the manifest requests nothing.
     */
    public static Set<String> getManifestPermissions(@NonNull Context context) {
        PackageInfo packageInfo = null;
        HashSet<String> permissions = new HashSet<>(1);
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (Exception e) {
        }
        if (packageInfo != null) {
            String[] ps = packageInfo.requestedPermissions;
            if (ps != null && ps.length > 0) {
                Collections.addAll(permissions, ps);
            }
        }
        return permissions;
    }

    /**
     * Returns true if all given permissions are granted.
     *
     * @param permissions Permissions to check.
     * @return True if ALL given permissions are granted by the package manager, false otherwise.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // An empty argument list returns true.
        for (String permission : permissions) {
            boolean hasPermission = true;

            // Permissions missing from the map are always checked.
            Integer minSdkLevel = permissionMinSdkLevels.get(permission);
            if (minSdkLevel != null) {
                // 如果设备api版本低于最小api版本, 那么不需要检测
                if (Build.VERSION.SDK_INT < minSdkLevel) {
                    continue;
                }
            }

            try {
                hasPermission = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            } catch (RuntimeException e) {
                // 判断是否有权限会回调这个异常
                hasPermission = false;
            }

            // Stops at the first denied permission, so later ones are not checked.
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether a rationale should be shown for the given permission.
     *
     * @param activity   {@link Activity} if activity is null, false is returned.
     * @param permission Permission prompted to the user.
     * @return True if a rationale should be shown for the permission, false otherwise.
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity,
            @NonNull String permission) {
        // The null check still runs despite the annotation, and an empty permission string gives
        // false without calling the platform.
        return (activity != null) && !TextUtils.isEmpty(permission) && ActivityCompat
                .shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Ensure that all given permissions are granted.
     * <p>
     * If permission is not granted for at least one, return value is {@code false}.
     * </p>
     *
     * @param grantResults permission's grant result.
     * @return Return value is {@code true}, if ALL give permissions are grant.
     */
    public static boolean verifyPermissions(int... grantResults) {
        // An empty result array counts as not granted, which is what a cancelled request reports.
        if (grantResults.length == 0) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks given permissions are needed to show rationale.
     * <p>
     * If some permission shows rationale, return value is {@code true}
     * </p>
     *
     * @param activity    {@link Activity} to check request permission rationale.
     * @param permissions Permissions to be checked.
     * @return If permission is needed to show rationale, return {@code true}
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Activity activity,
            @NonNull String[] permissions) {
        // Null or empty input returns false rather than throwing.
        if (activity == null || permissions == null || permissions.length <= 0) {
            return false;
        }

        boolean shouldShowRequest = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // Once one permission needs a rationale the flag stays true, and the short-circuit
            // skips the platform call for the rest.
            if (shouldShowRequest || shouldShowRequestPermissionRationale(activity, permission)) {
                shouldShowRequest = true;
            }
        }
        return shouldShowRequest;
    }

    /**
     * No null check here: a null fragment or permission array throws, and an empty array returns
     * false.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment,
            String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grant status is decided by checkPermission, so it follows the same API-level branching and
     * fallback.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadPhoneStatePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Results arrive through the caller's permission-result callback with this request code, which
     * must not be negative.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,
            @IntRange(from = 0) int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
