/*
 * Asks for the runtime permissions the mPOS flow needs as soon as the activity is created. It then
 * reports one combined granted flag, tagged as GENERAL, to a listener stored in the companion
 * object, and closes itself. setListener must run before the activity starts, or the result is
 * dropped. Because the listener is static, it outlives the activity, and the last one set receives
 * the result.
 */
package mx.com.telvinix.mposintegration.mposcontroller

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.util.MposHelper
import mx.com.telvinix.mposintegration.enums.Permissions

class MPosActivityPermissions: AppCompatActivity() {

    /**
     * This is checked in onRequestPermissionsResult so that results from any other request are
     * ignored.
     */
    private val requestCode = 200

    companion object {
        private var listener: PermissionResultListener? = null

        fun setListener(listener: PermissionResultListener?) {
            this.listener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listPermissionsNeeded: MutableList<String> = ArrayList()
        // Bluetooth scan and connect are runtime permissions only from Android 12 (API 31), so
        // they are left out of the request on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN)
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE)
        listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        ActivityCompat.requestPermissions(
            this,
            listPermissionsNeeded.toTypedArray(),
            requestCode
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MposHelper.log("onRequestPermissionsResult $requestCode - " + permissions)
        if (requestCode == this.requestCode) {
            // Granted only if every requested permission was granted
            var areGranted = grantResults.isNotEmpty()
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    areGranted = false
                }
            }
            listener?.onPermissionResult(areGranted, Permissions.GENERAL)
            // This finishes the activity after reporting, which returns the user to the calling
            // screen.
            onBackPressed()
        }
    }
}
