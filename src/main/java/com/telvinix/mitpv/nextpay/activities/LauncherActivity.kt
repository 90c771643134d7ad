/*
 * Serves as the app's entry screen. It goes fullscreen and, in production, updates the security
 * provider and runs a root/debug check, then asks Play for update info after a one-second delay.
 * An available, allowed immediate update starts the Play flow, whose result returns through the
 * registered launcher. A successful flow, or no update, leads to init, which reads the stored user
 * off the main thread and opens the login or PIN screen. onResume separately resumes an update
 * already in progress, and checkForAppUpdates leaves that state alone so the two paths don't both
 * act.
 */
package com.telvinix.mitpv.nextpay.activities

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.ActivityLauncherBinding
import com.telvinix.mitpv.nextpay.utilities.RootUtilities
import com.telvinix.mitpv.nextpay.utilities.SERVER_MPOS
import com.telvinix.mitpv.nextpay.utilities.Utilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mposintegration.enums.MposEnvironment

class LauncherActivity : BaseActivity() {
    /**
     * This is fixed to IMMEDIATE, so every update flow here is the blocking kind, and the
     * allowed-check below only ever tests that type.
     */
    private val updateType = AppUpdateType.IMMEDIATE
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var binding: ActivityLauncherBinding

    /**
     * This receives the Play update flow's outcome. Only RESULT_OK continues to init; any other
     * code shows an error dialog that is given finish as its callback.
     */
    private val activityUpdateResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult())
        { result: ActivityResult ->
            if (result.resultCode != Activity.RESULT_OK) {
                Utilities.showLog("Falló el Flow de actualización. Result code: ${result.resultCode}")

                // RESULT_FIRST_USER gets a description that includes the numeric code. Any other
                // non-OK code, such as RESULT_CANCELED, gets the canceled text.
                if (result.resultCode == Activity.RESULT_FIRST_USER) {
                    showDialog(
                        getString(R.string.error_update_title),
                        getString(R.string.error_update_desc, result.resultCode.toString())
                    ) { finish() }
                } else {
                    showDialog(
                        getString(R.string.error_update_title),
                        getString(R.string.error_update_canceled_desc)
                    ) { finish() }
                }
            } else if (result.resultCode == Activity.RESULT_OK) {
                init()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        binding = ActivityLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

        // Security checks run only in the PROD environment. Other environments go straight to
        // startLauncher.
        if (SERVER_MPOS == MposEnvironment.PROD) {
            Utilities.updateSecurityProvider(this)

            val detectedLocks = RootUtilities.isDeviceRootedOrDebuggable(contentResolver)
            // A non-null result is treated as the detected problems, and its text is prefixed to
            // the message. Returning here means startLauncher and the update check never run.
            if (detectedLocks != null) {
                val title = getString(R.string.label_security_label)
                val desc = detectedLocks.toString() + getString(R.string.error_security_locks)
                showDialog(title, desc, true)
                return
            }
            startLauncher()
        } else {
            startLauncher()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one after onCreate, so an interrupted
        // immediate update is restarted rather than left stalled.
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                //check if an update is stalled in IMMEDIATE update Mode
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            activityUpdateResultLauncher,
                            AppUpdateOptions.newBuilder(updateType).build()
                    )
                }
            }
    }

    private fun startLauncher() {
        hideActionBar()
        // The 1000 ms delay keeps the launcher screen up for about a second before the update
        // query starts.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                checkForAppUpdates()
            },
            1000
        )
    }

    private fun init() {
        // getUser runs on the IO dispatcher, and the code switches back to Main because activities
        // must be launched from the UI thread.
        MainScope().launch(Dispatchers.IO) {
            val user = getUser()

            withContext(Dispatchers.Main) {
                // Both null and "" count as no stored user and lead to login. Any other value goes
                // to PIN entry.
                if (user.isNullOrEmpty()) {
                    launchActivity(LoginActivity(), true)
                } else {
                    launchActivity(PinActivity(), true)
                }
            }
        }
    }

    private fun checkForAppUpdates() {
        // Returns a task that resolves to the current update information.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            val isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            // Because updateType is fixed to IMMEDIATE, this always asks whether immediate updates
            // are allowed. Any other type would yield false and skip the flow.
            val isUpdateAllowed = if (updateType == AppUpdateType.IMMEDIATE) {
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            } else {
                false
            }

            when {
                isUpdateAvailable && isUpdateAllowed -> {
                    Utilities.showLog("Se detectó una actualización disponible, intentando actualizar la App...")
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        activityUpdateResultLauncher,
                        AppUpdateOptions.newBuilder(updateType).build())
                }

                // onResume resumes an in-progress update, so this branch does nothing. In
                // particular it does not call init, which would navigate away mid-update.
                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> Unit

                else -> init()
            }
        }

        // On failure, the error is logged and init still runs, so a failed update check doesn't
        // block entry to the app.
        appUpdateManager.appUpdateInfo.addOnFailureListener {
            it.printStackTrace()
            Utilities.showLog("Ocurrio un error al buscar actualizaciones [${it.message}]")
            init()
        }
    }
}
