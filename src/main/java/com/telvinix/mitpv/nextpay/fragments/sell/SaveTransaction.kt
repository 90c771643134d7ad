/*
 * Saves a card sale for later upload. The merchant value is chosen by card prefix, and the plain
 * sale XML is built with Utilities.getXMLMoto. That XML is encrypted with a fresh random key, the
 * key is encrypted by RSAHelper with the first user's publicKey, and Utilities.xmlOffline wraps
 * both. Two rows are then saved under the same id from Utilities.getDate(): a
 * BeanOfflineTransactions row with the masked card, and a BeanLocalTransactions row holding the
 * final XML. onFinish runs at each early return and after the try block.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.beans.BeanLocalTransactions
import com.telvinix.mitpv.nextpay.beans.BeanOfflineTransactions
import com.telvinix.mitpv.nextpay.beans.BeanUser
import com.telvinix.mitpv.nextpay.crypto.RSAHelper
import com.telvinix.mitpv.nextpay.utilities.Utilities

internal fun SellFragment.saveTransaction(onFinish: () -> Unit, user: List<BeanUser>?) {
    var merchAmex: String
    var merchVMC: String

    val dateOperation: String
    val mDate=this.getSelectedDate()

    // A card number starting with "3" takes the merchantAmex path and any other prefix takes
    // merchantVMC; if the chosen merchant is null, an error dialog shows and onFinish runs before
    // returning without saving.
    val condition =
        binding!!.card.text.toString().startsWith("3")
    val newCurrency =
        binding!!.viewAmount.amount.text.toString()
            .replace("$", "")
    if (condition) {
        if (merchantAmex != null) {
            merchAmex = merchantAmex!!
            merchVMC = "0000"
        } else {
            showDialog(
                getString(R.string.error_offline_amex_merchant),
                false
            )
            onFinish()
            return
        }
    } else {
        if (merchantVMC != null) {
            merchAmex = merchantVMC!!
            merchVMC = "000"
        } else {
            showDialog(
                getString(R.string.error_offline_vmc_merchant),
                false
            )
            onFinish()
            return
        }
    }
    // Spaces in the business line become underscores ("Retail Sales" gives "Retail_Sales"), and
    // only the first word of the promotion is kept ("3 months" gives "3"). The date is sent empty
    // when the selected date equals currentDate.
    val xmlSinEncriptar =
        Utilities.getXMLMoto(
            amount = newCurrency,
            mCompany = user?.firstOrNull()?.company ?: "",
            mBranch = user?.firstOrNull()?.branch ?: "",
            userController,
            mPassword = this.passwordController ?: "",
            iccid = this.userController,
            kernel = merchAmex,
            reference = binding!!.viewAmount.reference.text.toString(),
            cardNumber = binding!!.card.text.toString(),
            cardExpiration = binding!!.expirationDate.text.toString(),
            nameOnCard = binding!!.cardholder.text.toString(),
            cardCvv = merchVMC,
            currency = currencyValue,
            context = requireActivity(),
            newE = binding!!.email.text.toString(),
            newDate = if (mDate == this.currentDate) "" else mDate,
            strReferenceType,
            businessLine = binding!!.spnBusinessLine.adapter.getItem(binding!!.spnBusinessLine.selectedItemPosition).toString().replace(" ", "_"),
            binding!!.spnPromotion.adapter.getItem(binding!!.spnPromotion.selectedItemPosition).toString().substringBefore(" "),
        )
    // el XML en claro lleva datos de la tarjeta y credenciales, no se registra su contenido
    Utilities.showLog("XML a salvar")
    try {
        Utilities.updateSecurityProvider(requireActivity())

        // GENERADOR DE IDs PARA LA BD OFFLINE
        dateOperation = Utilities.getDate()
        // Key generation, both encryptions and the saves run inside the try, so a null from
        // encrypt (failing on !!) or any other thrown error shows error_offline_saved instead of
        // saving.
        val randomKey = Utilities.generaKey()
        Utilities.showLog("randomKey generada")
        // PRIMERA ENCRIPTACION CON AES
        val xmlEncriptado = Utilities.encrypt(xmlSinEncriptar, randomKey)!!
        Utilities.showLog("xml AES $xmlEncriptado")
        //SEGUNDA ENCRIPTACION CON RSA
        val randomKeyEncriptado = RSAHelper.cifrar(
            randomKey,
            user?.firstOrNull()?.publicKey.orEmpty()
        )
        Utilities.showLog("randomKey RSA $randomKeyEncriptado")
        // ARMAR EL XML DE ALMACENAMIENTO
        val finalXML =
            Utilities.xmlOffline(
                randomKeyEncriptado, xmlEncriptado
            )
        Utilities.showLog("XML FINAL $finalXML")
        //guardar el xml
        val sizeOperations = getLocalTransactions()!!.size
        // Saving goes ahead while the stored count is at most 20, so with 20 stored a 21st is
        // accepted, and with 21 stored the limit dialog shows.
        if (sizeOperations <= 20) {
            Utilities.showLog("Fecha con la que se guarda ${mDate}")
            // stOffline is "1" when the sale is dated currentDate and "0" for any other selected
            // date.
            val prefFecha = when (mDate) {
                currentDate -> {
                    "1"
                }

                else -> {
                    "0"
                }
            }
            val sell = BeanOfflineTransactions().apply {
                id = dateOperation
                // Keeps only the last four digits, so "4111111111111111" is stored as
                // "************1111"; a number shorter than four characters throws here and
                // reaches the catch.
                card = "************${
                    binding!!.card.text.toString()
                        .substring(binding!!.card.text.toString().length - 4)
                }"
                amount = binding!!.viewAmount.amount.text.toString()
                    .replace("$", "")
                reference = binding!!.viewAmount.reference.text.toString()
                date = mDate
                status =
                    "Pendiente de cobro"
                intents = "-"
                stOffline = prefFecha
            }
            Utilities.showLog("Operacion almacenada $sell")
            sell.save()
            // almacenar xml para el service
            val local = BeanLocalTransactions().apply {
                id = dateOperation
                xml = finalXML
            }
            local.save()
            Utilities.showLog("xml almacenado para server $local")
            showDialog(
                getString(R.string.process_offline_saved),
                false
            )
            // Runs only after both saves, so a refused or failed sale leaves the entered data on
            // screen.
            clearViews()
        } else {
            showDialog(
                getString(R.string.error_offline_limit),
                false
            )
        }
    } catch (e: Exception) {
        Utilities.showLog(e)
        showDialog(
            getString(R.string.error_offline_saved),
            false
        )
    }
    onFinish()
}
