/*
 * Sets up DBFlow for the app's lifetime and, in production, blocks screenshots, screen recording
 * and overlays on activities other than ResultActivity. onCreate initialises FlowManager and then
 * registers a lifecycle callback. For each activity created after that, the callback sets
 * FLAG_SECURE and, on Android 12 and later, hides non-system overlay windows. onTerminate tears
 * FlowManager down, and @HiltAndroidApp supplies the generated Hilt_DatabaseApplication base.
 */
package com.telvinix.mitpv.nextpay.database

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.telvinix.mitpv.nextpay.activities.ResultActivity
import com.telvinix.mitpv.nextpay.utilities.SERVER_MPOS

import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager

import dagger.hilt.android.HiltAndroidApp

import mx.com.telvinix.mposintegration.enums.MposEnvironment

@HiltAndroidApp
class DatabaseApplication: Hilt_DatabaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // FlowManager must be ready before any DBFlow table is touched, and Application.onCreate
        // runs before any activity.
        FlowManager.init(FlowConfig.Builder(this).build())
        disableRecordScreenAndScreenShoot()
    }
    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated processes, so on devices this cleanup
        // normally does not run.
        FlowManager.destroy()
    }

    private fun disableRecordScreenAndScreenShoot(){
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Only the production environment gets the protection; every other environment
                // leaves the window untouched.
                if (SERVER_MPOS == MposEnvironment.PROD) {
                    // ResultActivity is exempt, so its screen can still be captured.
                    if (activity !is ResultActivity) {
                        activity.window.setFlags(
                            WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE
                        )
                        // setHideOverlayWindows exists only from API 31, so older versions get
                        // FLAG_SECURE alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            activity.window.setHideOverlayWindows(true)
                        }
                    }
                }else{
                    return
                }
            }

            override fun onActivityStarted(activity: Activity) {
                // nothing to do
            }

            override fun onActivityResumed(activity: Activity) {
                // nothing to do
            }

            override fun onActivityPaused(activity: Activity) {
                // nothing to do
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // nothing to do
            }

            override fun onActivityStopped(activity: Activity) {
                // nothing to do
            }

            override fun onActivityDestroyed(activity: Activity) {
                // nothing to do
            }
        })
    }
}
