package util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Root detection for the MPos SDK: test-keys build, Superuser.apk, a known su location, or su
 * found by which.
 */
public class DeviceManager {

    public boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys") || new File("/system/app/Superuser.apk").exists()) {
            return true;
        }

        final String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Any output line means which located su
            return in.readLine() != null;
        } catch (Throwable e) {
            // If the command fails the device is taken as not rooted
            return false;
        } finally {
            if (process != null)
                process.destroy();
        }
    }
}
