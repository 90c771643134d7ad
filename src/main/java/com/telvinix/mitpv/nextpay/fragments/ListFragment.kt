/*
 * Shows a tab bar where each selection swaps a new child fragment into content2 and updates the
 * heading text. Tab 0 shows TransactionsFragment. Tabs 1 and 2 both show OfflineFragment,
 * differing only in the "action" argument ("offline" or "programed"). Tab 3 shows
 * BanTransactionsFragment. onViewCreated calls init, which attaches the listener and then places
 * TransactionsFragment as the first content.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.databinding.FragmentListBinding
import com.telvinix.mitpv.nextpay.fragments.transactions.BanTransactionsFragment
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.viewBinding

class ListFragment : BaseFragment(R.layout.fragment_list) {
    /**
     * The binding is built lazily from requireView(), so it can only be read once the view exists,
     * as it is from onViewCreated on.
     */
    private val binding by viewBinding {
        FragmentListBinding.bind(requireView())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        binding.tabs.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                Utilities.showLog("tab ${tab.text}")
                // A new Bundle is created for each selection, but only tabs 1 and 2 fill it and
                // attach it.
                val bundle = Bundle()
                // A position outside 0 to 3 matches no branch, so the container and the heading
                // stay as they were.
                when(tab.position) {
                    0 -> {
                        binding.labelTransactions.text = getString(R.string.label_online_transactions)
                        val transactionsFragment = TransactionsFragment()
                        // content2 is this fragment's own container, so its child fragment
                        // manager holds the tab's fragment.
                        childFragmentManager.beginTransaction().replace(R.id.content2, transactionsFragment, transactionsFragment.javaClass.simpleName).commit()
                    }
                    1 -> {
                        binding.labelTransactions.text = getString(R.string.label_offline_transactions)
                        val offlineFragment = OfflineFragment()
                        // Tab 2 uses the same fragment class, and this "action" value is the only
                        // thing that differs between the two tabs.
                        bundle.putString("action", "offline")
                        offlineFragment.arguments = bundle
                        childFragmentManager.beginTransaction().replace(R.id.content2, offlineFragment, offlineFragment.javaClass.simpleName).commit()
                    }
                    2 -> {
                        binding.labelTransactions.text = getString(R.string.label_programed_transactions)
                        val offlineFragment = OfflineFragment()
                        bundle.putString("action", "programed")
                        offlineFragment.arguments = bundle
                        childFragmentManager.beginTransaction().replace(R.id.content2, offlineFragment, offlineFragment.javaClass.simpleName).commit()
                    }
                    3 -> {
                        binding.labelTransactions.text = getString(R.string.label_ban_transactions)
                        val banFragment = BanTransactionsFragment()
                        // Every replace uses the class's simple name as the tag, so tabs 1 and 2
                        // put their fragments under the same tag.
                        childFragmentManager.beginTransaction().replace(R.id.content2, banFragment, banFragment.javaClass.simpleName).commit()
                    }
                }
            }

            // Reselecting the current tab does nothing, so its fragment is neither recreated nor
            // reset.
            override fun onTabUnselected(tab: TabLayout.Tab) { }

            override fun onTabReselected(tab: TabLayout.Tab) { }
        })
        // The first fragment is placed directly, with no tab callback, so labelTransactions keeps
        // its layout text until a tab is selected.
        val transactionsFragment = TransactionsFragment()
        childFragmentManager.beginTransaction().replace(R.id.content2, transactionsFragment, transactionsFragment.javaClass.simpleName).commit()
    }
}
