/*
 * Shows an untitled currency picker that back presses and outside taps do not close, so it closes
 * through its MXN or USD button. Each button writes its code to the amount view's currency field
 * and to currencyValue.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.Button
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams

internal fun SellFragment.showRetailCurrencyDialog(user: List<BeanUser>?) {
    val dialog = Dialog(requireActivity())
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_currency_retail)
    dialog.setCancelable(false)
    dialog.window?.setDialogWindowParams()
    val mxn: Button = dialog.findViewById(R.id.mxn)
    val usd: Button = dialog.findViewById(R.id.usd)

    user?.firstOrNull()?.currencyMoto.orEmpty().contains("MXN")
    // el boton de pesos se muestra siempre
    mxn.visibility = View.VISIBLE

    // This is a plain text search on the stored currencyMoto string, so any occurrence of "USD" in
    // it shows the dollar button; otherwise that button keeps the visibility the layout gives it.
    val containsDolar: Boolean = user?.firstOrNull()?.currencyMoto.orEmpty().contains("USD")

    if (containsDolar) {
        usd.visibility = View.VISIBLE
    }
    mxn.setOnClickListener {
        // The choice is written to the amount view's currency field and to currencyValue, which
        // the sale reads.
        binding!!.viewAmount.currency.setText("MXN")
        currencyValue = "MXN"
        dialog.dismiss()
    }
    usd.setOnClickListener {
        binding!!.viewAmount.currency.setText("USD")
        currencyValue = "USD"
        dialog.dismiss()
    }
    dialog.show()
}
