/*
 * A tap on tokenize first checks the typed card number and then starts a controller login.
 * Tokenizing runs only from onDoLoginResult, once that login succeeds, and uses the reference and
 * card fields as they read at that moment. Each token that comes back is stamped with the current
 * date, kept in an in-memory list and shown on screen. The e-mail button sends that whole list to
 * the typed address. Every controller callback reports errors through showDialog.
 */
package com.telvinix.mitpv.nextpay.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.utilities.CardEditTextWatcher
import com.telvinix.mitpv.nextpay.utilities.Utilities
import com.telvinix.mitpv.nextpay.utilities.validations.CardValidator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mx.com.telvinix.mitcontroller.beans.BeanToken
import mx.com.telvinix.mitcontroller.beans.MITError
import mx.com.telvinix.mitcontroller.beans.MITHelperLogin

/**
 * Tokenizes typed cards through the MIT layer, which needs its own login first, and e-mails the
 * tokens made on this screen.
 */
class TokenizerFragment : BaseFragment(R.layout.fragment_tokenizer) {

    /**
     * Grows by one for each successful tokenization and is never cleared while this instance
     * lives; a send with no tokens passes an empty list.
     */
    private val tokens = ArrayList<BeanToken>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val card: EditText = view.findViewById(R.id.card)
        card.addTextChangedListener(CardEditTextWatcher(card))
        initController()
        MainScope().launch { initCredentialsSuspend() }
        view.findViewById<Button>(R.id.tokenize).setOnClickListener {
            // Spaces are stripped before validation, so whatever spacing the field shows does not
            // reach the validator; a null result means the number passed.
            val error = CardValidator(card.text.toString().replace(" ", ""), requireContext()).isValid()
            if (error != null) {
                showDialog(error.description, false)
            } else {
                // Login runs again on every valid tap; the card number is read again in
                // onDoLoginResult rather than passed along, so edits made in between are what get
                // tokenized.
                mitController?.doLogin(userController, passwordController)
            }
        }
        view.findViewById<Button>(R.id.sendEmail).setOnClickListener {
            mitController?.sendTokensEmail(getString(R.string.app_name), tokens,
                view.findViewById<EditText>(R.id.email).text.toString())
        }
    }

    override fun onDoLoginResult(iMitHelperLogin: MITHelperLogin?, error: MITError?) {
        if (error != null) {
            showDialog(error.description, false)
            return
        }
        // Strips spaces the same way as the tap handler, so the number tokenized matches the
        // validated format.
        mitController?.doTokenizeCard(requireView().findViewById<EditText>(R.id.reference).text.toString(),
            requireView().findViewById<EditText>(R.id.card).text.toString().replace(" ", ""))
    }

    override fun onTokenCardResult(mitToken: BeanToken?, error: MITError?) {
        // Covers both a null result and a result without a token; the message prefers the error's
        // description and falls back to the result's nbResponse text.
        if (mitToken?.token == null) {
            showDialog(error?.description ?: mitToken?.nbResponse, false)
            return
        }
        // The date is set on the device when the token arrives, before it is stored for the
        // e-mail.
        mitToken.date = Utilities.getCurrentDate()
        tokens.add(mitToken)
        requireView().findViewById<TextView>(R.id.token).text = mitToken.token
    }

    override fun onEmailTokenResult(tokenSent: Boolean, error: MITError?) {
        // Shows the fixed "sent" text on success, otherwise the error's description, which may be
        // null.
        showDialog(if (tokenSent) getString(R.string.process_tokens_sent) else error?.description, false)
    }

    override fun onMITError(error: MITError?) {
        showDialog(error?.description, false)
    }
}
