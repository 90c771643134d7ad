package com.telvinix.mitpv.nextpay.utilities

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootUtilities {

    // Function to check multiple indicators of device rooting or debugging
    fun isDeviceRootedOrDebuggable(contentResolver: ContentResolver): SecurityErrorCodes? {
        // Checks run in order and the first hit wins, so only one code is returned. null means
        // nothing matched.
        return when {
            rootMethod1() -> SecurityErrorCodes.SEC_001A
            rootMethod2() -> SecurityErrorCodes.SEC_001B
            rootMethod3() -> SecurityErrorCodes.SEC_001C
            rootMethod4() -> SecurityErrorCodes.SEC_001D
            isDebuggable(contentResolver) -> SecurityErrorCodes.SEC_0002
            else -> null
        }
    }

    // Method 1: Check for 'test-keys' in build tags
    private fun rootMethod1(): Boolean {
        val buildTags = Build.TAGS
        // Build.TAGS may be null, which counts as not found.
        return buildTags?.contains("test-keys") == true
    }

    // Method 2: Check for 'Superuser.apk' file
    private fun rootMethod2(): Boolean {
        return File("/system/app/Superuser.apk").exists()
    }

    // Method 3: Check for common paths where the 'su' binary may exist
    private fun rootMethod3(): Boolean {
        val paths = arrayOf(
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )

        for (path in paths) {
            if (File(path).exists()) {
                return true
            }
        }
        return false
    }

    // Method 4: Check whether 'which' finds an 'su' binary
    private fun rootMethod4(): Boolean {
        var process: Process? = null
        return try {
            // Any output line from which means su was found. A missing which binary or any
            // exception counts as not found.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val inStream = BufferedReader(InputStreamReader(process.inputStream))
            val result = inStream.readLine()
            result != null
        } catch (t: Throwable) {
            false
        } finally {
            // Releases the child process on success and failure alike.
            process?.destroy()
        }
    }

    // Function to check if developer options are enabled
    fun isDebuggable(contentResolver: ContentResolver): Boolean {
        // When the setting is absent, eng builds count as enabled and all other builds as
        // disabled.
        val isDebuggable = Settings.Secure.getInt(
            contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            if (Build.TYPE == "eng") 1 else 0
        ) != 0

        return isDebuggable
    }

    /**
     * Codes A to D match rooting checks 1 to 4. SEC_0002 matches developer options.
     */
    enum class SecurityErrorCodes {
        SEC_001A,
        SEC_001B,
        SEC_001C,
        SEC_001D,
        SEC_0002
    }

}
