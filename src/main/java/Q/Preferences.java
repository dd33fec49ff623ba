package Q;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences helpers used by ConfigStore.
 */
public class Preferences {

    /**
     * Reads the string under key from the preferences file name, or defaultValue when absent.
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Writes every entry of values into the preferences file name.
     */
    public static void putStrings(Context context, String name, Map<String, String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
