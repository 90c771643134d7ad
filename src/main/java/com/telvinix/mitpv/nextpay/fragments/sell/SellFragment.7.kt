package com.telvinix.mitpv.nextpay.fragments.sell

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.adapters.MerchantAdapter
import com.telvinix.mitpv.nextpay.beans.PaymentMethodEnum
import com.telvinix.mitpv.nextpay.databinding.FragmentSellBinding
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.Utilities.empty
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.com.telvinix.mposintegration.beans.MPosError
import mx.com.telvinix.mposintegration.beans.MPosMerchant

/**
 * Esta clase permite realizar ventas con tarjetas no presentes.
 */

@AndroidEntryPoint
class SellFragment : BaseFragment(), MerchantAdapter.OnItemClickListener {

    val currentDate: String
    private var merchantAmex: String? = null
    private var merchantVMC: String? = null
    var binding: FragmentSellBinding? = null
    var isPrompToSave = false
    lateinit var localLimitDate: Date
    private lateinit var dialogMerchant:Dialog
    private var isLocalLimitDate = false
    private var paymentMethod: PaymentMethodEnum



    fun getMerchants() {
        // Se extrae el valor de "merchant=" de las afiliaciones MOTO del usuario
        try {
            merchantVMC = beanUser?.firstOrNull()?.afiliacionesVMCMoto?.let {
                // The text from "merchant=" up to the next comma is kept, then the prefix and
                // quotes are removed. For example, "id=9,merchant='1234',x=1" gives
                // "merchant='1234'" and then "1234". If "merchant=" is absent, indexOf returns -1,
                // substring throws, and the catch leaves the value null.
                it.substring(it.indexOf("merchant=")).substringBefore(",").replace("merchant=", "").replace("'","")
            }
            Utilities.showLog("merchant vmc $merchantVMC")
        }catch (ex:Exception){
            merchantVMC = null
            Utilities.showLog("merchant vmc nulo")
        }
        try {
            merchantAmex = beanUser?.firstOrNull()?.afiliacionesAmexMoto?.let {
                it.substring(it.indexOf("merchant=")).substringBefore(",").replace("merchant=","").replace("'","")
            }
            Utilities.showLog("merchant amex $merchantAmex")
        }catch (ex:Exception){
            merchantAmex = null
            Utilities.showLog("merchant amex nulo")
        }

    }






    fun showDialogDate() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_date)
        dialog.setCancelable(true)
        val cancelar = dialog.findViewById<View>(R.id.cancel) as Button
        val aceptar = dialog.findViewById<View>(R.id.accept) as Button
        val datePicker = dialog.findViewById<View>(R.id.datepicker) as DatePicker
        val today = Calendar.getInstance()
        // Accepting without picking a date keeps currentDate, which takes the else branch and
        // restores the connection views.
        var date = currentDate
        today.timeInMillis = System.currentTimeMillis()
        datePicker.init(
            today[Calendar.YEAR],
            today[Calendar.MONTH],
            today[Calendar.DAY_OF_MONTH],
        ) { _, year, month, day ->
            requireActivity().runOnUiThread {
                // DatePicker months are zero-based, so 1 is added. The dd/MM/yyyy text must match
                // the pattern that compareDates parses.
                date = "${Utilities.formatDate(day)}/${Utilities.formatDate(month + 1)}/$year"
                date = compareDates(date)
            }
        }

        cancelar.setOnClickListener { dialog.dismiss() }

        aceptar.setOnClickListener {
            // An empty date means compareDates rejected the choice, and currentDate means nothing
            // was chosen. Both reset the label to today.
            if (date != String.empty() && date != currentDate) {
                changePayHint(paymentMethod, false)
                validatePaymentLink(paymentMethod, false)
                binding!!.date.setText("${resources.getString(R.string.label_date)} $date")
            } else {
                validateConnectionViews()
                binding!!.date.setText("${resources.getString(R.string.label_date)} $currentDate")
            }
            dialog.dismiss()
        }
        // Establecer las propiedades del layout para el diálogo
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.setDialogWindowParams()
        dialog.show()
        // This is assigned after show(), using attributes copied before setDialogWindowParams()
        // ran, so the shown window ends with these width and height values.
        dialog.window!!.attributes = layoutParams
    }

    /**
     * Returns an empty string when the chosen date is after the limit date or before now, and
     * shows an error. Returns the date and sets isPrompToSave when it is in range. Returns
     * currentDate for the same day, a failed parse or a null date.
     */
    private fun compareDates(date: String): String {
        try {
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            val selectedDate: Date? = simpleDateFormat.parse(date)
            // A missing user limitDate falls back to currentDate, so any later date is out of
            // range.
            val baseDate: Date? = simpleDateFormat.parse(beanUser?.firstOrNull()?.limitDate ?: currentDate)

            Utilities.showLog("selectedDate $selectedDate")
            Utilities.showLog("baseDate $baseDate")

            // When isLocalLimitDate is set, localLimitDate overrides the user's limit date.
            val dateToCompare = if (isLocalLimitDate) {
                localLimitDate
            } else {
                baseDate
            }
            if (isLocalLimitDate) {
                Utilities.showLog("Se cambia baseDate $dateToCompare")
            }

            if (currentDate == date) {
                Utilities.showLog("Misma fecha y se valida conexión")
            } else if (selectedDate != null) {
                when {
                    selectedDate.after(dateToCompare) -> {
                        Utilities.showLog("Se pasa de rango")
                        showDialog(getString(R.string.error_date3), false)
                        return String.empty()
                    }

                    selectedDate.before(Date()) -> {
                        Utilities.showLog("Es menor rango")
                        showDialog(getString(R.string.error_date3), false)
                        return String.empty()
                    }

                    else -> {
                        Utilities.showLog("Está en rango para guardar")
                        isPrompToSave = true
                        return date
                    }
                }
            }
        } catch (e: Exception) {
            Utilities.showLog(e)
        }
        return currentDate
    }

    fun enableViews(enabled: Boolean) {
        try {
            binding!!.apply {
                spnBusinessLine.isEnabled = enabled
                spnReferenceType.isEnabled = enabled
                spnPromotion.isEnabled = enabled
                cardholder.isEnabled = enabled
                card.isEnabled = enabled
                expirationDate.isEnabled = enabled
                cvv.isEnabled = enabled
                viewAmount.amount.isEnabled = enabled
                viewAmount.currency.isEnabled = enabled
                binding!!.viewAmount.reference.isEnabled = enabled
                email.isEnabled = enabled
                // The date and payment link controls are only ever enabled for card payments.
                date.isEnabled = enabled && paymentMethod == PaymentMethodEnum.CARD
                pay.isEnabled = enabled
                paymentLink.isEnabled = enabled && paymentMethod == PaymentMethodEnum.CARD
                if (!enabled) {
                    layoutProgressProccContainer.visibility = View.VISIBLE
                    layoutProgressProcc.layoutProgress.visibility = View.VISIBLE
                } else {
                    layoutProgressProccContainer.visibility = View.GONE
                    layoutProgressProcc.layoutProgress.visibility = View.GONE
                }
                // With an automatic reference, the reference field stays disabled even when the
                // other views are enabled.
                if (binding!!.spnReferenceType.selectedItem.toString()
                        .equals(getString(R.string.label_automatic_reference), ignoreCase = true)
                ) {
                    if (enabled) binding!!.viewAmount.reference.isEnabled = false
                }
            }
        } catch (e: IllegalStateException) {
            Utilities.showLog(e)
        }
    }

    fun clearViews() {
        binding!!.apply {
            initSpinners()
            cardholder.setText("")
            card.setText("")
            expirationDate.setText("")
            cvv.setText("")
            viewAmount.amount.setText("")
            viewAmount.reference.setText("")
            email.setText("")
            birthday.setText("")
        }
    }

    private fun showMerchants(
        list: ArrayList<MPosMerchant?>?
    ) {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = layoutInflater
        val buildDialogo = inflater.inflate(R.layout.dialog_merchant_contado, null)
        builder.setView(buildDialogo)
        builder.setCancelable(true)
        val dialog = builder.create()
        dialog.window?.setDialogWindowParams()
        dialog.show()
        val adaptador: ArrayAdapter<String> = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_selectable_list_item
        )
        // Each row shows the merchant name followed by its affiliation, in list order, so the
        // clicked position indexes the same list.
        for (i in list?.indices!!) adaptador.add("${list[i]?.name} ${list[i]?.afiliacion}")
        val cancelar = buildDialogo.findViewById<View>(R.id.cancel) as Button
        val listbanks = buildDialogo.findViewById<View>(R.id.list) as ListView
        listbanks.adapter = adaptador
        listbanks.setOnItemClickListener { _, _, i, _ ->
            Utilities.showLog("Se manda merchant ${list[i]?.merchant}")
            // dialogMerchant must already be initialized before a row is clicked, or this dismiss
            // throws.
            dialogMerchant.dismiss()
            dialog.cancel()
            mposController?.sendPay(list[i]?.merchant)
        }
        // Cancelling aborts the sale, so the form is re-enabled and cleared.
        cancelar.setOnClickListener {
            dialog.cancel()
            enableViews(true)
            clearViews()
        }
    }

    fun saveTransaction(onFinish: () -> Unit) {
        // The user is read on the IO dispatcher, and saving continues on the main thread.
        MainScope().launch(Dispatchers.IO) {
            val user = getUserThread()
            withContext(Dispatchers.Main) {
               saveTransactionOnMain(onFinish,user)
            }
        }
    }

    override fun onMPosError(error: MPosError?) {
        enableViews(true)
        // A null error or description shows an empty message.
        showDialog(error?.description?.let { Utilities.formatErrorDescription(it) } ?: "", false)
    }


}
