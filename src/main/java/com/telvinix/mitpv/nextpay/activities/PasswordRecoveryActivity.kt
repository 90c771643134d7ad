/*
 * Hosts PasswordRecoveryFragment in recovery_content and lets outside code block the back button.
 * enableBack and disableBack flip a flag that onBackPressed checks. Back works by default.
 */
package com.telvinix.mitpv.nextpay.activities

import android.os.Bundle
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.fragments.PasswordRecoveryFragment

class PasswordRecoveryActivity : BaseActivity() {

    private var isBack: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_recovery)

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.recovery_content, PasswordRecoveryFragment::class.java, null)
            .commit()
    }

    fun enableBack(){
        isBack = true
    }

    fun disableBack(){
        isBack = false
    }

    /**
     * While disableBack is in effect, the press is swallowed and nothing happens.
     */
    override fun onBackPressed() {
        if (isBack){
            super.onBackPressed()
        }
    }
}
