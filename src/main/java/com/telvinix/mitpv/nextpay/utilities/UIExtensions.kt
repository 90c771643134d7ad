/*
 * Holds Android UI helpers for text views, fragments, dialog windows and intents. The viewBinding
 * delegate follows the fragment's viewLifecycleOwnerLiveData through liveDataObserve. It registers
 * itself on each new view lifecycle, builds the binding lazily in getValue and drops it in
 * onDestroy, so each view instance gets its own binding. The window helper adds screen-capture and
 * overlay protection. The intent helpers pick the typed extra getters or the older untyped ones by
 * API level.
 */
package com.telvinix.mitpv.nextpay.utilities

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import mx.com.telvinix.mposintegration.enums.MposEnvironment

/** Disable copy action bar when select text from a TextView */
fun TextView.disableCopyAndCut() {
    customSelectionActionModeCallback = object :
        ActionMode.Callback,androidx.appcompat.view.ActionMode.Callback {
        // Returning false from onCreateActionMode cancels the mode, so no copy or cut bar is
        // shown; both the platform and appcompat callback shapes are covered.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onCreateActionMode(mode: androidx.appcompat.view.ActionMode?, menu: Menu): Boolean = false

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onPrepareActionMode(mode: androidx.appcompat.view.ActionMode?, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

        override fun onActionItemClicked(mode: androidx.appcompat.view.ActionMode?, item: MenuItem): Boolean = false

        override fun onDestroyActionMode(mode: ActionMode?){}

        override fun onDestroyActionMode(mode: androidx.appcompat.view.ActionMode?){}
    }
}

/** Disable paste action bar from a TextView binded with an edit text */
fun TextView.setOnPasteListener() {
    // Returning true consumes the long click, so the view's default long-press handling does not
    // start.
    setOnLongClickListener { true }
}

/** Support the use of view binding in fragments using delegated properties with an optimized memory access */
fun <T> Fragment.viewBinding(
    initialise: () -> T
): ReadOnlyProperty<Fragment, T> = object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {

    private var viewLifecycleOwner: LifecycleOwner? = null
    private var binding: T? = null

    init {
        liveDataObserve(viewLifecycleOwnerLiveData) {
            // Detaching from the previous view lifecycle first keeps this delegate from staying
            // registered on a stale view.
            viewLifecycleOwner?.lifecycle?.removeObserver(this)

            if (it != null) {
                it.lifecycle.addObserver(this)
            }
            viewLifecycleOwner = it
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clearing the binding here means the next getValue after the view is recreated calls
        // initialise again instead of returning the old view's binding.
        binding = null
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The binding is built on first access and reused until the view lifecycle is destroyed.
        return binding ?: initialise().also { binding = it }
    }
}

/** LiveData observer under a lifecyle owner under the view lifecycle */
fun <T, L : LiveData<T>>
        LifecycleOwner.liveDataObserve(liveData: L, body: (T) -> Unit) {
    // The observation is tied to this owner, so LiveData stops delivering once that owner is
    // destroyed.
    liveData.observe(this, Observer(body))
}

/** Set dialog window parameters to screen capture prevention and hide overlay windows on Android 12+ */
fun Window.setDialogWindowParams() {
    setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT)
    // FLAG_SECURE blocks screenshots and screen recording only when SERVER_MPOS is PROD.
    if (SERVER_MPOS == MposEnvironment.PROD)
        setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE)
    // setHideOverlayWindows exists from API 31.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        setHideOverlayWindows(true)

}

/** Safe way to get a serializable extra */
inline fun <reified T: Serializable> Intent.serializable(key: String): T? {
    // The typed getter exists from API 33; on older versions, as? turns an extra of the wrong type
    // into null instead of throwing.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getSerializableExtra(key, T::class.java)
    else
        @Suppress("DEPRECATION") getSerializableExtra(key) as? T
}

/** Safe way to get a parcelable extra */
inline fun <reified T: Parcelable> Intent.parcelable(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelableExtra(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelableExtra(key) as? T
}
