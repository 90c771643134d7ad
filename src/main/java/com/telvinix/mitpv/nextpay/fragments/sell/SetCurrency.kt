/*
 * Fills the sell screen's currency choices from the first user's currencyMoto JSON. Gson parses it
 * into MPosCurrencyBean items, and their currencyCode values go into arrayListCurrency. The first
 * code is shown in the amount view's currency field and copied to currencyValue; the field is
 * locked when there is one code and tappable when there are more. A missing user, an empty
 * currencyMoto or an empty list shows a credentials error toast, clears data and opens
 * LoginActivity.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.activities.LoginActivity
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.utilities.Utilities
import java.lang.reflect.Type
import java.util.ArrayList
import mx.com.telvinix.mposintegration.beans.MPosCurrencyBean

/**
 * Setear la moneda por default de acuerdo a las credenciales
 *
 */
internal fun SellFragment.setCurrency(user: List<BeanUser>?) {
    this.arrayListCurrency = ArrayList<String>()
    val gson = Gson()
    val type: Type = object : TypeToken<Collection<MPosCurrencyBean?>?>() {}.type

    if (user?.firstOrNull() != null && user?.firstOrNull()?.currencyMoto?.isNotEmpty() == true) {
        val monedas: Collection<MPosCurrencyBean> = gson.fromJson(
            (user?.firstOrNull()?.currencyMoto ?: "[]").ifEmpty { "[]" },
            type
        )
        // A JSON value of "[]" parses to an empty collection and takes this path.
        if (monedas.isEmpty()) {
            Toast.makeText(
                requireActivity(),
                getString(R.string.error_getting_credentials),
                Toast.LENGTH_LONG
            )
                .show()
            clearData()
            launchActivity(LoginActivity(), true)
        } else {
            Utilities.showLog("size ${monedas.size}")
            for (current in monedas) {
                this.arrayListCurrency?.add(current.currencyCode)
            }
            Utilities.showLog("arrayListCurrency ${this.arrayListCurrency?.size}")
            Utilities.showLog("arrayListCurrency ${this.arrayListCurrency}")
            // With ["MXN"] the field is disabled and shows MXN; with ["MXN","USD"] it stays
            // enabled and shows MXN until the dialog changes it.
            if (this.arrayListCurrency?.size == 1) {
                binding!!.viewAmount.currency.isEnabled = false
                binding!!.viewAmount.currency.setText(this.arrayListCurrency?.get(0))
            } else if (this.arrayListCurrency!!.size > 1) {
                Utilities.showLog("mayor a 1")
                binding!!.viewAmount.currency.isEnabled = true
                binding!!.viewAmount.currency.setText(this.arrayListCurrency?.get(0))
            }
        }
        this.currencyValue = binding!!.viewAmount.currency.text.toString()
        // The payment method is checked on each tap, so the dialog opens only while paymentMethod
        // is CARD.
        binding!!.viewAmount.currency.setOnClickListener {
            if (paymentMethod == PaymentMethodEnum.CARD) {
                showRetailCurrencyDialog()
            }
        }
    } else {
        Toast.makeText(
            requireActivity(),
            getString(R.string.error_getting_credentials),
            Toast.LENGTH_LONG
        )
            .show()
        clearData()
        launchActivity(LoginActivity(), true)
    }
}
