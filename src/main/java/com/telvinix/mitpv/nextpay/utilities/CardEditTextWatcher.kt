package com.telvinix.mitpv.nextpay.utilities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.R
import com.telvinix.mitpv.nextpay.utilities.validations.CardValidator

/**
 * The CardEditTextWatcher class implements the TextWatcher class to provide a class in charge of monitoring user interaction with a {@link EditText} with the purpose of
 * do not allow the user to put invalid values and on the other hand warn them of an invalid credit card number.
 */
class CardEditTextWatcher
/**
 * Class constructor
 *
 * @param card EditText to use in the information capture screen.
 * @param scan ImageView that represents the icon to launch the credit card scan request.
 * @param viewCard ImageView that shows the full card number when clicked.
 * @param hideCard ImageView that masks the card number when clicked.
 */
    (
        private val card: EditText,
        private val scan: ImageView? = null,
        private val viewCard: ImageView? = null,
        private val hideCard: ImageView? = null
        ) : TextWatcher {
    // Trimmed text captured before each edit, so afterTextChanged can measure how much a single
    // edit added.
    private var originalString = ""
    private val cardTransformationMethod = CardTransformationMethod()
    private val cardValidation: CardValidator = CardValidator("", card.context)
    private val currentTextColor: Int = card.currentTextColor
    internal var isScanning: Boolean = false

    /**
     * Use this method to set the initial settings on the card EditText.
     * */
    init {
        card.transformationMethod = cardTransformationMethod
        hideCard?.setOnClickListener {
            card.transformationMethod = cardTransformationMethod
            viewCard?.visibility = View.VISIBLE
            hideCard.visibility = View.GONE
        }
        viewCard?.setOnClickListener {
            card.transformationMethod = null
            hideCard?.visibility = View.VISIBLE
            viewCard.visibility = View.GONE
        }
    }

    /**
     * Method is executed just before the character sequence referenced by s is about to be modified.
     * @param s Character sequence referenced.
     * @param start Text start index.
     * @param count Size of amount to be changed.
     * @param after New size of the sequence.
     * */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Overwritten on every edit, including the one that setText in afterTextChanged triggers.
        originalString = s.toString().trim()
    }

    /**
     * Method is executed while the character sequence referenced by s is about to be modified.
     * Use this method to mark visual elements that require interaction such as color change and viewing of different items.
     * @param s Character sequence referenced.
     * @param start Text start index.
     * @param before Value of the old item before the modification.
     * @param count Value of the amount used in the modification.
     * */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // At four characters or fewer the scan icon returns, both toggles hide and masking is
        // re-applied, so a short number is never left unmasked.
        if (s.toString().trim().length <= 4) {
            scan?.visibility = View.VISIBLE
            viewCard?.visibility = View.GONE
            hideCard?.visibility = View.GONE
            card.transformationMethod = cardTransformationMethod
            card.setSelection(s?.length ?: 0)
        } else {
            scan?.visibility = View.GONE
            viewCard?.visibility = if (card.transformationMethod == null) View.GONE else View.VISIBLE
            card.setSelection(s?.length ?: 0)
        }


        // The text turns to the error color on every change and gets its original color back only
        // when more than 10 characters are entered and the validator reports a null isValid.
        card.setTextColor(card.context.getColor(R.color.design_default_color_error))
        if (s.toString().trim().length > 10) {
            cardValidation.card = s.toString().trim()

            if (cardValidation.isValid() == null) {
                card.setTextColor(currentTextColor)
            }
        }
    }

    /**
     * Method is executed when the modification of the character sequence is complete.
     * @param s Character sequence referenced.
     * */
    override fun afterTextChanged(s: Editable?) {
        // An edit that adds more than one character at once, such as "4111" becoming "41111111",
        // is undone unless isScanning is set. The scanner must set it before it fills the field.
        if (s.toString().trim().length - originalString.length > 1 && !isScanning) {
            card.setText(originalString)
        }
    }

}
