/*
 * Hosts the signed-in main screen: a toolbar whose menu offers logout, and a bottom navigation
 * that swaps one fragment at a time into the content container. On creation it shows SellFragment
 * unless a restored fragment is already there. If the ConnectionBackground service is not found
 * running, it updates the security provider and starts that service. Logout hands over to
 * PinActivity.
 */
package com.telvinix.mitpv.nextpay.activities

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.background.ConnectionBackground
import com.telvinix.mitpv.nextpay.databinding.ActivityMainBinding
import com.telvinix.mitpv.nextpay.fragments.ListFragment
import com.telvinix.mitpv.nextpay.fragments.SettingsFragment
import com.telvinix.mitpv.nextpay.fragments.TokenizerFragment
import com.telvinix.mitpv.nextpay.fragments.VoucherFragment
import com.telvinix.mitpv.nextpay.fragments.sell.SellFragment
import com.telvinix.mitpv.nextpay.utilities.Utilities
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity: Hilt_MainActivity() {
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        initCredentials()
        initToolbar()
        binding.navigation.inflateMenu(R.menu.menu_navigation)
        // Every selection builds a new fragment instance and replaces the current one, tagged with
        // its simple class name. Returning true marks the item as selected, while false for an
        // unknown id leaves the selection unchanged.
        binding.navigation.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.navigation_sell -> {
                    val fragment = SellFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, fragment, fragment.javaClass.simpleName)
                        .commit()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_tokenizer -> {
                    val fragment = TokenizerFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, fragment, fragment.javaClass.simpleName)
                        .commit()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_reports -> {
                    val fragment = ListFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, fragment, fragment.javaClass.simpleName)
                        .commit()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_add -> {
                    val fragment = VoucherFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, fragment, fragment.javaClass.simpleName)
                        .commit()
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_settings -> {
                    val fragment = SettingsFragment()
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.content, fragment, fragment.javaClass.simpleName)
                        .commit()
                    return@setOnNavigationItemSelectedListener true
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
        }
        //Forzar el inicio del fragmento
        if (supportFragmentManager.findFragmentById(R.id.content) == null) {
            val fragment = SellFragment()
            // When the activity is recreated, the restored content fragment is kept instead.
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, fragment, fragment.javaClass.simpleName)
                .commit()
        }
        // The service is started only when no running service has its class name, so recreating
        // this activity while it runs skips both calls; updateSecurityProvider runs only on that
        // start path.
        if (!isMyServiceRunning(ConnectionBackground().javaClass)) {
            Utilities.updateSecurityProvider(this)
            startService(Intent(baseContext, ConnectionBackground().javaClass))
        }
    }

    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar as the action
        // bar.
        supportActionBar!!.apply {
            title = getString(R.string.app_name)
            elevation = 4F
            setDisplayShowHomeEnabled(true)
            setDisplayUseLogoEnabled(true)
        }
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
    }

    /**
     * Compares the given class name against each entry from ActivityManager.getRunningServices,
     * where Int.MAX_VALUE asks for every entry. Returns false when none match, including an empty
     * list.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager: ActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_toolbar, menu)
        // The toolbar menu is inflated first, and super's result decides whether the menu is
        // shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Logout is the only item handled here; every other item goes to super.
        if (item.itemId == R.id.action_logout) {
            launchActivity(PinActivity(), true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
