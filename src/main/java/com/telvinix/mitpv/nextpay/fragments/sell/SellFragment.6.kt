/*
 * SellFragment builds its sale screen from a FragmentSellBinding that it keeps between calls.
 * onCreateView runs a fixed series of setup calls and then attaches listeners to three payment
 * views. onItemClick reacts to a merchant pick: it stores that merchant as JSON in premerchant and
 * narrows the merchant spinner to that single entry.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import dagger.hilt.android.AndroidEntryPoint

// The rest of SellFragment (merged into SellFragment.kt) that stays out of the build (pom.xml):
// a second onCreateView (initBasicConfings, initSpn, the payL1002/payL1253/payI1255 views) and
// PaymentViewModel and MerchantConfiguration, which nothing in the tree declares.
@AndroidEntryPoint
class SellFragment : Fragment(), MerchantAdapter.OnItemClickListener {

    /**
     * Hilt supplies this view model through viewModels(), scoped to this fragment and created on
     * first access.
     */
    private val viewModel: PaymentViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflation happens only while binding is null, so later onCreateView calls reuse the same
        // binding and root view.
        if (binding == null) {
            binding = FragmentSellBinding.inflate(layoutInflater)
        }
        val root = binding!!.root

        initBasicConfings()
        initDates()
        initPreferences()
        initSpn(requireActivity(), Utilities.getUser(requireActivity()))
        validateConnectionViews()
        expirationFormat()
        validateConfiguration()

        // Each initPay call returns the listener object itself, so it runs once at view creation,
        // not on every click.
        binding!!.payL1002.setOnClickListener(initPayL1002())
        binding!!.payL1253.setOnClickListener(initPayL1253())
        binding!!.payI1255.setOnClickListener(initPayI1255())

        return root
    }

    /**
     * After a pick, the spinner's new adapter holds a one-element list, so only the chosen
     * merchant stays selectable.
     */
    override fun onItemClick(merchantConfiguration: MerchantConfiguration) {
        premerchant = gson.toJson(merchantConfiguration)
        binding!!.spnMerchant.adapter = MerchantAdapter(
            requireActivity(),
            mutableListOf(merchantConfiguration)
        )
    }

}
