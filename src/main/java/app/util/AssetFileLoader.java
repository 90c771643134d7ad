/*
 * Reads one asset bundled with the app fully into memory and returns its bytes, or null when
 * opening or reading fails.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class AssetFileLoader {

    public static byte[] readAsset(String file, Context context) {

        ByteArrayOutputStream baos = null;
        InputStream source = null;

        try {

            baos = new ByteArrayOutputStream();

            ContextWrapper contextWrapper = new ContextWrapper(context);
            source = contextWrapper.getAssets().open(file);

            byte[] buffer = new byte[512];

            // Copies in 512-byte chunks until read returns -1 at end of stream; only bytesRead
            // bytes are written because the last chunk is usually partly filled.
            for (int bytesRead; (bytesRead = source.read(buffer, 0, buffer.length)) != -1;) {
                baos.write(buffer, 0, bytesRead);
            }

        } catch (Exception e) {
            MposHelper.logException(e);
            // Any failure, such as a missing asset, is logged and reported as null rather than
            // thrown.
            return null;
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (Exception ignored) {
                }
            }
        }

        return baos.toByteArray();
    }

}
