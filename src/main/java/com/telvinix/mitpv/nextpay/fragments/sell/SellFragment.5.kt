package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import dagger.hilt.android.AndroidEntryPoint

// The rest of SellFragment (merged into SellFragment.kt) that stays out of the build (pom.xml):
// these members use SellModelView, GuidPosition and setupScanner, which nothing in the tree declares.
@AndroidEntryPoint
class SellFragment : Fragment(), MerchantAdapter.OnItemClickListener {

    private val model: SellModelView by viewModels()

    private lateinit var guidePosition: GuidPosition

    /**
     * Registered as a property so it exists before the fragment is created, as AndroidX requires
     * for activity-result launchers.
     */
    private val cardResponse = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                setupScanner(result)
            }
            RESULT_CANCELED -> {
                // alertDialog is lateinit, so a cancelled scan may come back before any dialog was
                // assigned.
                if (::alertDialog.isInitialized)
                    alertDialog.dismiss()
            }
        }
    }
}
