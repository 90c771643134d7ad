/*
 * Wraps one fragment as a no-argument function that returns that same instance on each call.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import androidx.fragment.app.Fragment

class ViewModelFragmentSupplier(private val fragment: Fragment) :
    () -> Fragment {

    override operator fun invoke(): Fragment {
        return fragment
    }

}
