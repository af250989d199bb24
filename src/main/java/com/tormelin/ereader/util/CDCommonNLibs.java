/*
 * Loads native library cdcommonlibs on class initialization, printing any load failure, and
 * declares native getAK.
 */
package com.tormelin.ereader.util;

import android.content.Context;

public class CDCommonNLibs {

    static {
        try {
            System.loadLibrary("cdcommonlibs");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static native String getAK(Context context, String value);
}
