package Q;

import android.os.Environment;

/**
 * Renamed external-storage state check used by ConfigStore.
 */
public class c_2 {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean b() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
