/*
 * Saves one bank transaction off the main thread through the injected use case and only logs the
 * outcome; callers receive the launched Job but no saved id or error.
 */
package com.telvinix.mitpv.nextpay.fragments.sell

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransactionsUseCase
import com.telvinix.mitpv.nextpay.utilities.Utilities
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SellViewModel  @Inject constructor(private val banTransactionsUseCase: BanTransactionsUseCase) : ViewModel() {




    fun saveBanTransaction(banTransaction: BanTransaction): Job =
        viewModelScope.launch(Dispatchers.IO) {

            // Any exception is caught and logged here, so a failed save only produces log output
            // instead of propagating out of the coroutine.
            try {
                val id = banTransactionsUseCase.saveBanTransaction(banTransaction)
                // An id of -1 is treated as a failed insert; any other value counts as saved.
                if (id == -1L) {
                    Utilities.showLog("Error al guardar transacción cuenta CLABE: $banTransaction")
                } else {
                    Utilities.showLog("Transacción cuenta CLABE guardada")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utilities.showLog("Error: " + e.message + " al guardar transacción cuenta CLABE")
            }

        }
}
