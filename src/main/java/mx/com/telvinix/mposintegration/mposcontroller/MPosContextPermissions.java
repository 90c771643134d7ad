/*
 * Hosts Android runtime permission prompts in an activity and reports the outcome to a
 * PermissionResultListener. onCreate reads an "action" string extra and asks either for the
 * general set, which adds the Bluetooth scan and connect permissions on Android 12 and above, or
 * for record-audio. Each request carries its own code, so onRequestPermissionsResult can tell
 * which kind it is answering. The listener sits in a static field set by the one-argument
 * constructor, since the instance the system starts uses the no-argument one, and the activity
 * finishes itself after reporting.
 */
package mx.com.telvinix.mposintegration.mposcontroller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.util.MposHelper;

import mx.com.telvinix.mposintegration.enums.Permissions;

public class MPosContextPermissions extends AppCompatActivity {

    /**
     * The two codes only need to differ from each other; they route each result back to its
     * matching branch.
     */
    private final int generalRequestCode = 100;
    private final int audioRequestCode = 101;
    /**
     * Static, so a value set through one instance is read by whichever instance receives the
     * result, and it stays set after the activity finishes.
     */
    private static PermissionResultListener permissionListener;
    private String requestAction;

    public MPosContextPermissions() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            requestAction = i.getStringExtra("action");
            // An action other than general or audio requests nothing, so no result callback
            // follows.
            if (requestAction.equals("general")) {
                MposHelper.log("Se piden permisos de geo y phone");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MposHelper.log("Es android > 12");
                    // The order of these permissions does not affect the outcome, since allGranted
                    // checks every entry.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, generalRequestCode);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, generalRequestCode);
                }
            } else if (requestAction.equals("audio")) {
                MposHelper.log("Se piden permisos de audio");
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, audioRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MposHelper.log("onRequestPermissionsResult " + requestCode);
        if (requestCode == generalRequestCode) {
            // Every requested permission must be granted. An empty result, as from a cancelled
            // prompt, is reported as denied.
            if (allGranted(grantResults)) {
                permissionListener.onPermissionResult(true, Permissions.GENERAL);
            } else {
                permissionListener.onPermissionResult(false, Permissions.GENERAL);
            }
            // The activity closes only after one of the two known codes; any other request code
            // leaves it open.
            finish();
        } else if (requestCode == audioRequestCode) {
            // RECORD_AUDIO is the only permission requested under this code, so the first entry is
            // the whole answer.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionListener.onPermissionResult(true, Permissions.AUDIO);
            } else {
                permissionListener.onPermissionResult(false, Permissions.AUDIO);
            }
            finish();
        }
    }

    /**
     * Only sets the static listener; the instance built this way is not one the system starts.
     */
    public MPosContextPermissions(PermissionResultListener listener) {
        permissionListener = listener;
    }

    /**
     * Example: [GRANTED, GRANTED] returns true, while [GRANTED, DENIED] stops at the second entry
     * and returns false.
     */
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
