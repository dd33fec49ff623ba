package Q;

import android.os.Environment;

/**
 * External-storage state check used by ConfigStore.
 */
public class ExternalStorage {

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
