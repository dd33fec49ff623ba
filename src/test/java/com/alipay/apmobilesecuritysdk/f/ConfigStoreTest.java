/*
 * Tests ConfigStore under Robolectric. A value stored with putValue lands in the named
 * SharedPreferences as encrypted text, and getValue reads it back. A blank name, a blank key or a
 * null context reads null and writes nothing. The external file .SystemConfig/<name> holds a JSON
 * object of encrypted values, which getValueFromFile reads and putValueToFile merges into. Entries
 * are made with ValueCipher and its app key, so these tests expect ConfigStore to use that same
 * cipher and key.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import z0.ValueCipher;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void putValueStoresEncodedTextThatGetValueDecodes() {
        ConfigStore.putValue(context, "cfg", "token", "secret-value");

        String stored = context.getSharedPreferences("cfg", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(stored);
        // The stored text differs from the plain value, so it was encoded on the way in.
        assertNotEquals("secret-value", stored);
        assertEquals("secret-value", ConfigStore.getValue(context, "cfg", "token"));
    }

    @Test
    public void blankNameOrKeyOrNullContextReadsNullAndStoresNothing() throws Exception {
        // Real encoded entries under a blank name and a blank key, so only the guard yields null.
        String encoded = ValueCipher.encrypt(ValueCipher.key(), "hidden");
        // The name is a single space. The test therefore expects whitespace-only names to count as
        // blank, not just empty ones.
        context.getSharedPreferences(" ", Context.MODE_PRIVATE).edit().putString("token", encoded).commit();
        SharedPreferences cfg = context.getSharedPreferences("cfg", Context.MODE_PRIVATE);
        cfg.edit().putString(" ", encoded).putString("token", encoded).commit();

        // A key with no entry reads null.
        assertNull(ConfigStore.getValue(context, "cfg", "absent"));
        assertNull(ConfigStore.getValue(context, " ", "token"));
        assertNull(ConfigStore.getValue(context, "cfg", " "));
        assertNull(ConfigStore.getValue(null, "cfg", "token"));

        ConfigStore.putValue(context, " ", "fresh", "x");
        // A key of two spaces is blank as well.
        ConfigStore.putValue(context, "cfg", "  ", "x");
        ConfigStore.putValue(null, "cfg", "fresh", "x");
        assertFalse(context.getSharedPreferences(" ", Context.MODE_PRIVATE).contains("fresh"));
        assertFalse(cfg.contains("  "));
        assertFalse(cfg.contains("fresh"));
    }

    @Test
    public void getValueFromFileReadsExternalCopyAndPutValueToFileMergesIntoIt() throws Exception {
        // The external copy is only reached while storage reports itself mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/cfg");
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case.
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        JSONObject json = new JSONObject().put("token", ValueCipher.encrypt(ValueCipher.key(), "from-file"));
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        assertEquals("from-file", ConfigStore.getValueFromFile("cfg", "token"));
        assertNull(ConfigStore.getValueFromFile("cfg", "absent"));

        // The test expects putValueToFile to clear a system property with the same name as the
        // store.
        System.setProperty("cfg", "old");
        ConfigStore.putValueToFile("cfg", "other", "new-value");

        assertNull(System.getProperty("cfg"));
        assertEquals("new-value", ConfigStore.getValueFromFile("cfg", "other"));
        // The existing token entry survives the write of other, so the file is merged rather than
        // replaced.
        assertEquals("from-file", ConfigStore.getValueFromFile("cfg", "token"));
    }
}
