package Q;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * External-storage reader used by ConfigStore.
 */
public class SystemConfigFile {

    /**
     * Returns the text of .SystemConfig/name on external storage, or null when the file is
     * absent or cannot be read.
     */
    public static String read(String name) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(),
                    ".SystemConfig" + File.separator + name);
            if (!file.isFile()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
