/*
 * Runs a four-box PIN screen that either sets up a new PIN or checks an existing one, with
 * optional fingerprint login. init loads the user record off the main thread, then wires the
 * keypad buttons so each press stores its digit in the shared digit field and calls setPin, which
 * fills the next empty box and acts once all four hold a digit. When the stored PIN is null, two
 * rounds of entry are needed: the first is kept in pin, and the second must match it before the
 * PIN is encrypted and saved; otherwise each entry is compared with the decrypted stored PIN. Both
 * paths share one countdown of attempts in intents, and running out calls clearData and returns to
 * login. When a PIN already exists, validateFinger checks the hardware and creates a keystore key
 * and cipher, and the FingerPrintListener callbacks react to the scan outcome.
 */
package com.telvinix.mitpv.nextpay.activities

import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import com.telvinix.mitpv.nextpay.R
import com.telvinix.mitpv.nextpay.biometrics.FingerPrintListener
import com.telvinix.mitpv.nextpay.biometrics.FingerprintHandler
import com.telvinix.mitpv.nextpay.databinding.ActivityPinBinding
import com.telvinix.mitpv.nextpay.utilities.setDialogWindowParams
import com.telvinix.mitpv.nextpay.utilities.Utilities

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mx.com.telvinix.mposintegration.crypto.AES

class PinActivity : BaseActivity(), FingerPrintListener {
    lateinit var binding: ActivityPinBinding

    /**
     * Assigned in checkFinger from the system service; it stays null where that service is
     * unavailable, and validateFinger then skips key setup.
     */
    private var fingerprintManager: FingerprintManager? = null
    /**
     * Wraps the cipher from generateCipher; it is set in validateFinger before the user can tap
     * accept in the fingerprint dialog, which passes it to doAuth.
     */
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    /**
     * Created in init only when a PIN already exists; it is set back to null when key generation
     * fails or the user cancels the dialog, which turns the accept action into a no-op.
     */
    var fingerprintHandler: FingerprintHandler? = null
    /**
     * Loaded in generateKey and read again in generateCipher to fetch the key by KEY_NAME, so
     * generateKey must run first.
     */
    private var keyStore: KeyStore? = null
    private var keyGenerator: KeyGenerator? = null
    /**
     * True from init until the first full four-digit entry during setup; it marks that entry as
     * the new PIN rather than a confirmation.
     */
    var isFirstTime: Boolean = false
    /**
     * Keystore alias shared by generateKey and generateCipher.
     */
    private val KEY_NAME = "mykey"
    /**
     * Last keypad digit pressed; each button listener writes it just before calling setPin.
     */
    var digit: String? = null
    /**
     * During setup it holds the first entry; at login it holds the entry being checked.
     */
    private var pin: String? = null
    /**
     * Second setup entry, compared with pin before anything is saved.
     */
    private var pinAux: String? = null
    /**
     * Remaining PIN attempts, set to 4 in init and shared by the confirmation and login checks.
     */
    var intents: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinBinding.inflate(layoutInflater)
        setContentView(binding.root)

        init()
    }

    /**
     * Reads the user on Dispatchers.IO, then switches to the main thread for all view work. Keypad
     * listeners are attached only after the user is loaded, so setPin reads an already loaded
     * beanUser.
     */
    private fun init() {
        val scope = lifecycleScope
        scope.launch(Dispatchers.IO) {
            beanUser = getUser()
            withContext(Dispatchers.Main) {
                intents = 4
                // A null stored PIN starts setup mode, and the check further down then skips
                // fingerprint login.
                if (beanUser?.get(0)?.pin == null) {
                    showDialog(
                        null,
                        getString(R.string.label_set_pin),
                        false
                    )
                    isFirstTime = true
                }

                binding.num0.setOnClickListener {
                    digit = "0"
                    setPin()
                }
                binding.num1.setOnClickListener {
                    digit = "1"
                    setPin()
                }
                binding.num2.setOnClickListener {
                    digit = "2"
                    setPin()
                }
                binding.num3.setOnClickListener {
                    digit = "3"
                    setPin()
                }
                binding.num4.setOnClickListener {
                    digit = "4"
                    setPin()
                }
                binding.num5.setOnClickListener {
                    digit = "5"
                    setPin()
                }
                binding.num6.setOnClickListener {
                    digit = "6"
                    setPin()
                }
                binding.num7.setOnClickListener {
                    digit = "7"
                    setPin()
                }
                binding.num8.setOnClickListener {
                    digit = "8"
                    setPin()
                }
                binding.num9.setOnClickListener {
                    digit = "9"
                    setPin()
                }
                binding.numx.setOnClickListener {
                    deletePin()
                }

                // Adds the focus-advancing watchers once; they move focus whenever a box reaches
                // one character, whichever way the text got there.
                focusPin()
                if (!isFirstTime) {
                    //Validar existencia de lector de huellas
                    fingerprintHandler = FingerprintHandler(this@PinActivity)
                    validateFinger()
                }
            }
        }
    }

    /*===============================================================================*/
    /**
     * Método que asigna el pin cuando la longitud de cada caja sea 1
     */
    internal fun setPin() {
        // Fills the first empty box in the order pin1 to pin4. For example, with "1" and "2"
        // already entered and digit "7", pin3 gets "7" and focus moves to pin4.
        if (binding.pin1.length() == 0) {
            binding.pin1.setText(digit)
            binding.pin2.requestFocus()
        } else if (binding.pin2.length() == 0) {
            binding.pin2.setText(digit)
            binding.pin3.requestFocus()
        } else if (binding.pin3.length() == 0) {
            binding.pin3.setText(digit)
            binding.pin4.requestFocus()
        } else if (binding.pin4.length() == 0) {
            binding.pin4.setText(digit)
            binding.pin4.setSelection(binding.pin4.text.length)
        }
        // Acts only when every box holds exactly one digit, and joins them in order, so 1, 2, 7, 9
        // gives "1279".
        if (binding.pin1.length() == 1 && binding.pin2.length() == 1 && binding.pin3.length() == 1 && binding.pin4.length() == 1) {
            // First setup round: keeps the entry in pin, clears the boxes and leaves setup mode,
            // so the next complete entry reaches the confirmation branch below because the stored
            // PIN is still null.
            if (isFirstTime) {
                showDialog(
                    null,
                    getString(R.string.label_confirm_pin),
                    false
                )
                pin = "${binding.pin1.text}${binding.pin2.text}${binding.pin3.text}${binding.pin4.text}"
                Utilities.showLog("pin ****")
                resetPin()
                isFirstTime = false
                return
            }

            // A stored PIN that is still null here means this entry is the confirmation of pin.
            if (beanUser!!.get(0).pin == null) {
                pinAux =
                    "${binding.pin1.text}${binding.pin2.text}${binding.pin3.text}${binding.pin4.text}"
                Utilities.showLog("pin ****")
                Utilities.showLog("aux ****")
                if (pin == pinAux) {
                    // The PIN is stored only in the encrypted form from AES.encrypt_AES; the login
                    // branch reverses it with AES.decrypt_AES3.
                    beanUser!!.get(0).pin = AES.encrypt_AES(pin, this)
                    // Uses a MainScope, which the activity lifecycle does not cancel. The bean is
                    // updated and reloaded on IO, and MainActivity is launched only after that, on
                    // the main thread.
                    val scope = MainScope()
                    scope.launch(Dispatchers.IO) {
                        beanUser!!.get(0).update()
                        beanUser = getUser()
                        withContext(Dispatchers.Main) {
                            Utilities.showLog("Bean actualizado " + beanUser!!.get(0))
                            launchActivity(
                                MainActivity(),
                                true
                            )
                        }
                    }
                    return
                } else {
                    // Worked count: starting from 4, three mismatches show the error and leave 3,
                    // 2 and 1; the fourth reaches 0, calls clearData and goes to LoginActivity. A
                    // mismatched confirmation keeps the first entry in pin, so the retry is
                    // compared with it again.
                    intents -= 1
                    if (intents == 0) {
                        clearData()
                        launchActivity(
                            LoginActivity(),
                            true
                        )
                        return
                    }
                    showDialog(
                        null,
                        getString(R.string.label_incorrect_pin),
                        false
                    )
                    makeVibration()
                    resetPin()
                }
            } else {
                pin =
                    "${binding.pin1.text}${binding.pin2.text}${binding.pin3.text}${binding.pin4.text}"
                // Compares the typed digits with the decrypted stored PIN as strings; a wrong
                // entry uses the same attempt countdown as the confirmation step.
                if (pin == AES.decrypt_AES3(beanUser!!.get(0).pin, this)) {
                    launchActivity(MainActivity(), true)
                    return
                } else {
                    intents -= 1
                    if (intents == 0) {
                        clearData()
                        launchActivity(
                            LoginActivity(),
                            true
                        )
                        return
                    }
                    showDialog(
                        null,
                        getString(R.string.label_incorrect_pin),
                        false
                    )

                    makeVibration()
                    resetPin()
                }
            }
        }
    }

    //Borrar Pin
    private fun resetPin(): Boolean {
        // Clears all four boxes. Empty text does not trigger the focus watchers, so focus is moved
        // back to pin1 explicitly; callers ignore the Boolean from requestFocus.
        binding.pin1.setText("")
        binding.pin2.setText("")
        binding.pin3.setText("")
        binding.pin4.setText("")
        return binding.pin1.requestFocus()
    }

    /*===============================================================================*/
    /**
     * Método que elimina el último dígito ingresado y regresa el cursor a la caja anterior
     */
    internal fun deletePin() {
        // Scans from pin4 back to pin1 and clears only the last filled box, moving focus to the
        // box before it; pin1 keeps focus itself. With nothing entered, the call changes nothing.
        if (binding.pin4.text.length == 1) {
            Utilities.showLog("pin4 ")
            binding.pin4.text = Editable.Factory.getInstance().newEditable("")
            binding.pin3.requestFocus()
        } else if (binding.pin3.text.length == 1) {
            Utilities.showLog("pin3 ")
            binding.pin3.text = Editable.Factory.getInstance().newEditable("")
            binding.pin2.requestFocus()
        } else if (binding.pin2.text.length == 1) {
            Utilities.showLog("pin2 ")
            binding.pin2.text = Editable.Factory.getInstance().newEditable("")
            binding.pin1.requestFocus()
        } else if (binding.pin1.text.length == 1) {
            Utilities.showLog("pin1 ")
            binding.pin1.text = Editable.Factory.getInstance().newEditable("")
            binding.pin1.requestFocus()
        }

    }

    /**
     * Each watcher moves focus forward once its box holds one character, mirroring the focus moves
     * in setPin; the watcher on pin4 keeps focus on pin4 as the last box. Clearing a box leaves
     * its length at 0, so deleting never advances focus.
     */
    internal fun focusPin() {
        binding.pin1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (binding.pin1.text.length == 1)
                    binding.pin2.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        binding.pin2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (binding.pin2.text.length == 1)
                    binding.pin3.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })


        binding.pin3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (binding.pin3.text.length == 1)
                    binding.pin4.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        binding.pin4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (binding.pin4.text.length == 1)
                    binding.pin4.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })


    }

    /*===============================================================================*/
    /**
     * Método para inicializar el envío de los intentos de huella digital
     */
    internal fun validateFinger() {
        // On success checkFinger also shows the fingerprint dialog, so the dialog appears before
        // the key and cipher below exist. Its accept button can only be tapped after this method
        // returns, by which time cryptoObject is set.
        if (!checkFinger()) {
            binding.finger.visibility = View.INVISIBLE
            return
        }

        if (fingerprintManager != null) {
            // generateKey returns Unit when it catches an exception, so this type check treats
            // that, or null, as failure.
            if (generateKey() !is SecretKey) {
                binding.finger.visibility = View.INVISIBLE
                fingerprintHandler = null
                return
            }
            val cipher: Cipher = generateCipher()
            cryptoObject =
                FingerprintManager.CryptoObject(cipher)
        }
    }

    /*===============================================================================*/
    /**
     * Método que verifica la existencia de un dispositivo con lector de huella digital
     */
    private fun checkFinger(): Boolean {
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        try {
            // The nullable cast lets a missing fingerprint service yield null instead of throwing;
            // in that case the method still returns true and validateFinger skips key setup.
            fingerprintManager =
                (getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?)
            if (fingerprintManager != null) {
                // Checks run in order: hardware, then enrolled prints, then a secure lock screen.
                // The first check that fails hides the icon and returns false.
                if (!fingerprintManager!!.isHardwareDetected) {
                    Utilities.showLog("finger no soportado")
                    binding.finger.visibility = View.INVISIBLE
                    return false
                } else if (!fingerprintManager!!.hasEnrolledFingerprints()) {
                    Utilities.showLog("finger no configurado")
                    binding.finger.visibility = View.INVISIBLE
                    return false
                } else if (!keyguardManager.isKeyguardSecure) {
                    Utilities.showLog("finger no habilitado")
                    binding.finger.visibility = View.INVISIBLE
                    return false
                } else if (fingerprintManager!!.hasEnrolledFingerprints()) {
                    //Mostrar dialog para solicitar uso de touch_id_icon
                    showDialogFinger()
                }
            }
            return true
        } catch (e: SecurityException) {
            e.printStackTrace()
            return false
        }
    }

    /*===============================================================================*/
    /**
     * Método que genera una clave única para las huellas digitales
     */
    private fun generateKey(): Any? {
        // Creates an AES-256 key in the Android keystore under KEY_NAME, for CBC with PKCS7
        // padding and usable only after user authentication. Loading the keystore with null is
        // needed before it can be used. Returns the SecretKey, or Unit on any exception, hence the
        // Any? return type.
        try {
            Utilities.updateSecurityProvider(this)
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyStore?.load(null)
            keyGenerator?.init(
                KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setKeySize(256)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            return keyGenerator?.generateKey()
        } catch (e: Exception) {
            e.printStackTrace()
            Utilities.showLog("PinActivity.generateKey: Fallo al generar key")
            return Unit
        }
    }

    /*===============================================================================*/
    /**
     * Método que muestra el botón de iniciar lectura de huellas
     */
    protected fun showDialogFinger() {
        // The dialog cannot be dismissed with back or outside taps, so the user must choose accept
        // or cancel.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_finger_auth)
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            window.setDialogWindowParams()
        }
        val message = dialog.findViewById<TextView>(R.id.message)
        val accept = dialog.findViewById<Button>(R.id.accept)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        message.text = getString(R.string.process_touch_id) + getString(R.string.app_name)
        accept.setOnClickListener {
            dialog.dismiss()
            binding.finger.visibility = View.VISIBLE
            // When the handler is null, the safe call skips the whole call, so the non-null
            // assertions on its arguments are never evaluated.
            fingerprintHandler?.doAuth(
                fingerprintManager!!,
                cryptoObject!!
            )
            binding.labelAccess.text = getString(R.string.label_access_input_finger)
        }
        cancel.setOnClickListener {
            dialog.dismiss()
            binding.finger.visibility = View.INVISIBLE
            // Dropping the handler turns off fingerprint login for the rest of this screen; the
            // PIN keypad remains.
            fingerprintHandler = null
        }
        dialog.show()
    }

    /*===============================================================================*/
    /**
     * Método que crea el cifrador con la clave generada para el uso de lectura de huellas
     */
    private fun generateCipher(): Cipher {
        // Builds an AES/CBC/PKCS7Padding cipher that matches the key parameters and initialises it
        // for encryption with the keystore key. It is called only after generateKey returned a
        // SecretKey, so the alias holds a key for the cast.
        Utilities.updateSecurityProvider(this)
        val cipher =
            Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        val key = keyStore?.getKey(KEY_NAME, null) as SecretKey
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher
    }

    /*===============================================================================*/
    /* Validaciones de la lectura de la huella */
    override fun onAuthenticationError() {
        // Error callbacks hide the icon and restore the PIN prompt, leaving the keypad as the way
        // in.
        binding.finger.visibility = View.INVISIBLE
        binding.labelAccess.text = getString(R.string.label_access_input)
    }

    /**
     * A recognised fingerprint skips the PIN entirely and leaves the attempt count untouched.
     */
    override fun onAuthenticationSucceeded() {
        launchActivity(MainActivity(), true)
    }

    override fun onAuthenticationFailed() {
        // A failed scan only changes the label and leaves the icon visible.
        binding.labelAccess.text = getString(R.string.label_auth_failed)
    }

    override fun onAuthenticationHelp() {

    }

    override fun doAuthError() {
        binding.finger.visibility = View.INVISIBLE
        binding.labelAccess.text = getString(R.string.label_access_input)
    }
}
