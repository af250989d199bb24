/*
 * Stores and reads string values encrypted with SdkCipher's key in two forms. The first is single
 * entries in a FileStore. The second is a JSON object named by fileName whose members each hold
 * one encrypted value; it is written as a system property and, when external storage is available,
 * as a file, and it is read back through PropertyStore. Every method swallows its exceptions, so
 * callers get null or nothing happens.
 */
package com.alipay.apmobilesecuritysdk.f;

import storage.FileStore;
import storage.PropertyStore;
import storage.StorageUtils;

import crypto.SdkCipher;

import util.StringUtils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a_2 {
    /**
     * Returns the decrypted value under key, or null when context is null, either name is empty,
     * the entry is missing or empty, or reading or decryption throws.
     */
    public static String a(Context context, String fileStore, String key) {
        String value = null;
        if (context != null) {
            if (!StringUtils.isEmpty(fileStore)) {
                if (!StringUtils.isEmpty(key)) {
                    try {
                        String stored = FileStore.getString(context, fileStore, key, "");
                        if (StringUtils.isEmpty(stored)) {
                            return null;
                        }
                        value = SdkCipher.decrypt(SdkCipher.getKey(), stored);
                    } catch (Throwable th) {
                    }
                }
            }
        }
        return value;
    }

    /**
     * Encrypts value and saves it as a one-entry map under key. With a null context or an empty
     * name nothing is written, and any exception from encryption or saving is dropped.
     */
    public static void a(Context context, String fileStore, String key, String value) {
        if (!StringUtils.isEmpty(fileStore)) {
            if (!StringUtils.isEmpty(key)) {
                if (context != null) {
                    try {
                        value = SdkCipher.encrypt(SdkCipher.getKey(), value);
                        Map<String, String> configMap = new HashMap();
                        configMap.put(key, value);
                        FileStore.saveMap(context, fileStore, configMap);
                    } catch (Throwable th) {
                    }
                }
            }
        }
    }

    /**
     * Adds or replaces key in the JSON for fileName. For example, a stored {"k1":"c1"} plus a call
     * with k2 gives {"k1":"c1","k2":c2}, where c2 is value encrypted on its own; the object as a
     * whole is not encrypted.
     */
    public static synchronized void a(String fileName, String key, String value) {
        // The method modifier and this block take the same a_2.class monitor, which one thread may
        // re-enter. The monitor keeps this read-modify-write from interleaving with another call
        // to it or to the reader below.
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(fileName)) {
                if (!StringUtils.isEmpty(key)) {
                    try {
                        String config = PropertyStore.getProperty(fileName);
                        JSONObject jsonObject = new JSONObject();
                        if (StringUtils.isNotEmpty(config)) {
                            try {
                                // Text that is not a JSON object falls back to an empty object, so
                                // earlier members are lost and only the new key is written.
                                jsonObject = new JSONObject(config);
                            } catch (Exception e) {
                                jsonObject = new JSONObject();
                            }
                        }
                        try {
                            value = SdkCipher.encrypt(SdkCipher.getKey(), value);
                            jsonObject.put(key, value);
                            String json = jsonObject.toString();
                            try {
                                // A failure to set the system property is ignored, so the
                                // external file step below still runs.
                                System.setProperty(fileName, json);
                            } catch (Throwable th) {
                            }
                            if (StorageUtils.isSdcardAvailable()) {
                                String directory = ".SystemConfig" + File.separator + fileName;
                                try {
                                    if (StorageUtils.isSdcardAvailable()) {
                                        File cacheFile = new File(Environment.getExternalStorageDirectory(), directory);
                                        // Only a regular file at .SystemConfig/fileName under
                                        // external storage is written. A directory there is left
                                        // alone.
                                        if (!cacheFile.exists() || cacheFile.isFile()) {
                                            File parent = cacheFile.getParentFile();
                                            if (parent != null && !parent.exists()) {
                                                // If the parent cannot be created, the FileWriter
                                                // constructor throws and the catch below skips only
                                                // the file write, because the system property is
                                                // already set.
                                                parent.mkdirs();
                                            }
                                            // Passing false for append truncates the file, so each
                                            // successful write leaves it holding exactly the
                                            // latest full JSON text.
                                            FileWriter writer = new FileWriter(cacheFile, false);
                                            try {
                                                writer.write(json);
                                            } finally {
                                                writer.close();
                                            }
                                        }
                                    }
                                } catch (Exception e2) {
                                }
                            }
                        } catch (Throwable th2) {
                        }
                    } catch (Throwable th3) {
                    }
                }
            }
        }
    }

    /**
     * Returns the decrypted value of key, or null when either name is empty, no JSON is stored,
     * the JSON does not parse, the key is absent (getString throws), the value is empty, or
     * decryption throws.
     */
    public static synchronized String a(String fileName, String key) {
        synchronized (a_2.class) {
            if (!StringUtils.isEmpty(fileName)) {
                if (!StringUtils.isEmpty(key)) {
                    try {
                        String config = PropertyStore.getProperty(fileName);
                        if (StringUtils.isEmpty(config)) {
                            return null;
                        }
                        String value = new JSONObject(config).getString(key);
                        if (StringUtils.isEmpty(value)) {
                            return null;
                        }
                        return SdkCipher.decrypt(SdkCipher.getKey(), value);
                    } catch (Throwable th) {
                        return null;
                    }
                }
            }
            return null;
        }
    }
}
