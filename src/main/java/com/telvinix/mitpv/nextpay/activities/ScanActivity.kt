/*
 * Runs a camera preview that reads barcodes and returns the first value found to the calling
 * screen. Each onResume builds a new detector and camera source and rebinds the surface callback,
 * while onPause releases the source, so the camera is held only while this screen is in front. The
 * camera starts from surfaceCreated or, when the surface already exists, from onResume, and in
 * both cases only if camera permission is granted. The detector's processor posts the result to
 * the UI thread, sets result code 790 with the value under "data", and finishes.
 */
package com.telvinix.mitpv.nextpay.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import androidx.core.app.ActivityCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.telvinix.mitpv.nextpay.databinding.ActivityScanBinding
import java.io.IOException

class ScanActivity : BaseActivity() {

    private lateinit var binding: ActivityScanBinding
    /**
     * Request code passed to requestPermissions when surfaceCreated finds the camera permission
     * missing.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null
    /**
     * Holds the last value read: an email barcode gives its address, and any other barcode gives
     * its display value.
     */
    var intentData = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanBinding.inflate(layoutInflater)
        setContentView(binding.root)


    }

    override fun onPause() {
        super.onPause()
        // Releases the source built in onResume; the next onResume builds a fresh one rather than
        // restarting this one.
        cameraSource?.release()

    }

    override fun onResume() {
        super.onResume()

        initialiseDetectorsAndSources()
        // If the surface already exists (e.g. after the permission dialog), surfaceCreated will not
        // fire again, so the new source is started here.
        if (binding.surfaceView.holder.surface.isValid && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                cameraSource?.start(binding.surfaceView.holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun initialiseDetectorsAndSources() {
        // All barcode formats are accepted, so any code in view can end the scan.
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        // The preview size is only requested; the source uses the closest size the camera
        // supports.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1920, 1080)
            .setAutoFocusEnabled(true)
            .build()
        // Removes the callback added by an earlier onResume so that callbacks do not pile up on
        // the same holder.
        surfaceCallback?.let { binding.surfaceView.holder.removeCallback(it) }
        surfaceCallback = object :SurfaceHolder.Callback{
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    if (ActivityCompat.checkSelfPermission(this@ScanActivity,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        cameraSource?.start(binding.surfaceView.holder)
                    } else {
                        // Without permission the camera is not started here; a permission dialog
                        // is shown instead.
                        ActivityCompat.requestPermissions(
                            this@ScanActivity, arrayOf(
                                Manifest.permission.CAMERA
                            ), REQUEST_CAMERA_PERMISSION
                        )
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the preview when the surface goes away; the source is released only in
                // onPause.
                cameraSource?.stop()
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }
        }
        binding.surfaceView.holder.addCallback(surfaceCallback)

        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(
                detections: Detector.Detections<Barcode>
            ) {
                val barcodes = detections.detectedItems
                // The result is handled inside post so that setResult and finish run on the UI
                // thread; several detections can post before finish takes effect, and each one
                // sets the result again.
                if (barcodes.size() != 0) {
                    binding.txtBarcodeValue.post {
                        // Only the first detected barcode is used.
                        intentData = if (barcodes.valueAt(0)
                                .email != null
                        ) barcodes.valueAt(
                            0
                        ).email.address else barcodes.valueAt(
                            0
                        ).displayValue
                        // Return the scanned value to the caller
                        val returnIntent = Intent()
                        returnIntent.putExtra("data", intentData)
                        // The caller has to check for result code 790 rather than RESULT_OK to
                        // read the "data" extra.
                        setResult(790, returnIntent)
                        finish()

                    }
                }
            }

            override fun release() {

            }
        })
    }

}
