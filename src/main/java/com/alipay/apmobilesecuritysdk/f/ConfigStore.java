package com.alipay.apmobilesecuritysdk.f;

import A0.StringUtils;

import Q.ExternalStorage;
import Q.Preferences;
import Q.SystemConfigFile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import z0.ValueCipher;

public class ConfigStore {

    public static String getValue(Context mContext, String name, String key) {
        String value = null;

        // A null context or a rejected name or key returns null without touching storage.
        if ((mContext != null) && !StringUtils.isBlank(name) && !StringUtils.isBlank(key)) {
            try {
                // A missing entry falls back to the default in the fourth argument and returns
                // null below.
                String val = Preferences.getString(mContext, name, key, "");
                if (StringUtils.isBlank(val)) {
                    return null;
                }
                // Any failure while reading or decoding is swallowed, so callers see null, not an
                // exception.
                value = ValueCipher.decrypt(ValueCipher.key(), val);
            } catch (Throwable e) {
            }
        }
        return value;
    }

    public static String getValueFromFile(String name, String key) {
        // Locks the class monitor, which putValueToFile also holds, so a read never overlaps a
        // store.
        synchronized (ConfigStore.class) {
            String value = null;
            if (!StringUtils.isBlank(name) && !StringUtils.isBlank(key)) {
                try {
                    String json = SystemConfigFile.read(name);
                    if (!StringUtils.isBlank(json)) {
                        JSONObject jsonObj = new JSONObject(json);
                        // org.json getString throws when the key is absent; the catch below turns
                        // that into a null result.
                        String val = jsonObj.getString(key);
                        if (StringUtils.isBlank(val)) {
                            return null;
                        }
                        value = ValueCipher.decrypt(ValueCipher.key(), val);
                    }
                } catch (Throwable e) {
                }
            }
            return value;
        }
    }

    public static void putValue(Context mContext, String name, String key, String val) {
        if (!StringUtils.isBlank(name) && !StringUtils.isBlank(key) && mContext != null) {
            try {
                String value = ValueCipher.encrypt(ValueCipher.key(), val);
                Map<String, String> pmap = new HashMap<>();
                pmap.put(key, value);
                // Failures are swallowed, so a store can be lost without any signal to the caller.
                Preferences.putStrings(mContext, name, pmap);
            } catch (Throwable e) {
            }
        }
    }

    public static void putValueToFile(String name, String key, String val) {
        synchronized (ConfigStore.class) {
            if (StringUtils.isBlank(name) || StringUtils.isBlank(key)) {
                return;
            }
            try {
                String json = SystemConfigFile.read(name);
                JSONObject jsonObj = new JSONObject();
                // An existing body that fails to parse is replaced by an empty object, so only the
                // new key survives.
                if (StringUtils.isNotBlank(json)) {
                    try {
                        jsonObj = new JSONObject(json);
                    } catch (Exception e) {
                        jsonObj = new JSONObject();
                    }
                }

                // The value is encoded with the same key source that getValueFromFile decodes
                // with, so the two must change together.
                jsonObj.put(key, ValueCipher.encrypt(ValueCipher.key(), val));
                json = jsonObj.toString();

                // Clear the system property and write the merged JSON to the external-storage copy
                try {
                    // Any system property under this name is cleared whenever a value is stored
                    // here, even when the external-storage check below is false.
                    System.clearProperty(name);
                } catch (Throwable e) {
                }
                if (ExternalStorage.isWritable()) {
                    String path = ".SystemConfig" + File.separator + name;
                    try {
                        if (ExternalStorage.isWritable()) {
                            File file = new File(Environment.getExternalStorageDirectory(), path);
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(json.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

}
