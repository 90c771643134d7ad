/*
 * Reads stored bank transactions on the IO dispatcher, optionally filters them by status, orders
 * them by a timestamp picked from each record, and publishes the result as a
 * BanTransactionsUiModel through LiveData on the main thread. Each of the three loaders fills just
 * one list of the model and leaves the other two null, and since every emission replaces the whole
 * model, the latest call wins. Saving goes straight to the use case with no state update.
 */
package com.telvinix.mitpv.nextpay.fragments.transactions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvinix.mitpv.nextpay.database.room.domain.BanStatus
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransaction
import com.telvinix.mitpv.nextpay.database.room.domain.BanTransactionsUseCase
import com.telvinix.mitpv.nextpay.utilities.Utilities
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Seven sample records that set only amount and status, spanning approved, declined, error and
 * pending states.
 */
private val fakeAllList = listOf(
    BanTransaction(
        amount = "10.00",
        mitStatus = BanStatus.APPROVED
    ),
    BanTransaction(
        amount = "15.00",
        mitStatus = BanStatus.APPROVED
    ),
    BanTransaction(
        amount = "20.00",
        mitStatus = BanStatus.DECLINED
    ),
    BanTransaction(
        amount = "25.00",
        mitStatus = BanStatus.DECLINED
    ),
    BanTransaction(
        amount = "30.00",
        mitStatus = BanStatus.ERROR
    ),
    BanTransaction(
        amount = "35.00",
        mitStatus = BanStatus.PENDING
    ),
    BanTransaction(
        amount = "40.00",
        mitStatus = BanStatus.PENDING
    ),
)

@HiltViewModel
internal class BanTransactionsViewModel @Inject constructor(
        private val banTransactionsUseCase: BanTransactionsUseCase,
) : ViewModel() {
    // Written only by emitUiState; observers see the read-only view below.
    private val _banTransactionsUiModelState = MutableLiveData<BanTransactionsUiModel>()

    val banTransactionsUiModelState: LiveData<BanTransactionsUiModel>
        get() = _banTransactionsUiModelState

    // The completion callback is empty, so nothing here refreshes the lists after saving.
    fun saveBanTransactions(banTransactions: List<BanTransaction>): Job = viewModelScope.launch(Dispatchers.IO){
        banTransactionsUseCase.saveBanTransactions(banTransactions = banTransactions) {}
    }

    // A descending sort followed by reversed() yields oldest-first order: keys 12:00, 10:00, 11:00
    // sort to 12, 11, 10 and end as 10, 11, 12.
    fun getBanTransactions() {
        viewModelScope.launch(Dispatchers.IO) {
            // Sort key: pending records use the request timestamp, settled ones the completion
            // timestamp, others fall back to the request timestamp, and records with neither get
            // the current time.
            val banTransactions = banTransactionsUseCase.getBanTransactions().sortedByDescending {
                when {
                    it.requestDate.isNotEmpty() && it.requestTime.isNotEmpty() && it.mitStatus == BanStatus.PENDING -> {
                        Utilities.parseDateTime(date = it.requestDate, time = it.requestTime)
                    }
                    // A pending record lacking request fields skips this branch even when date and
                    // time are set, and falls through to the current-time fallback.
                    it.date.isNotEmpty() && it.time.isNotEmpty() && it.mitStatus != BanStatus.PENDING -> {
                        Utilities.parseDateTime(date = it.date, time = it.time)
                    }
                    it.requestDate.isNotEmpty() && it.requestTime.isNotEmpty() -> {
                        Utilities.parseDateTime(date = it.requestDate, time = it.requestTime)
                    }
                    else -> return@sortedByDescending Calendar.getInstance(TimeZone.getTimeZone("America/Mexico_City")).time
                }
            }.reversed()

            emitUiState(allTransactions = banTransactions)
        }
    }

    // Only APPROVED records; here the completion date/time wins over the request one, with the
    // same oldest-first ordering.
    fun getApprovedBanTransactions() {
        viewModelScope.launch(Dispatchers.IO) {
            val banTransactions = banTransactionsUseCase.getBanTransactions().filter { it.mitStatus == BanStatus.APPROVED }.sortedByDescending {
                when {
                    it.date.isNotEmpty() && it.time.isNotEmpty() -> {
                        Utilities.parseDateTime(date = it.date, time = it.time)
                    }
                    it.requestDate.isNotEmpty() && it.requestTime.isNotEmpty() -> {
                        Utilities.parseDateTime(date = it.requestDate, time = it.requestTime)
                    }
                    else -> return@sortedByDescending Calendar.getInstance(TimeZone.getTimeZone("America/Mexico_City")).time
                }
            }.reversed()

            emitUiState(approvedTransactions = banTransactions)
        }
    }

    // DECLINED and ERROR records both land in deniedTransactions; PENDING ones appear in none of
    // the filtered lists.
    fun getCanceledBanTransactions() {
        viewModelScope.launch(Dispatchers.IO) {
            val banTransactions = banTransactionsUseCase.getBanTransactions().filter { it.mitStatus == BanStatus.DECLINED || it.mitStatus == BanStatus.ERROR }.sortedByDescending {
                when {
                    it.date.isNotEmpty() && it.time.isNotEmpty() -> {
                        Utilities.parseDateTime(date = it.date, time = it.time)
                    }
                    it.requestDate.isNotEmpty() && it.requestTime.isNotEmpty() -> {
                        Utilities.parseDateTime(date = it.requestDate, time = it.requestTime)
                    }
                    else -> return@sortedByDescending Calendar.getInstance(TimeZone.getTimeZone("America/Mexico_City")).time
                }
            }.reversed()

            emitUiState(deniedTransactions = banTransactions)
        }
    }

    // Lists not passed stay null, so an emission from one loader clears the lists set by another.
    private suspend fun emitUiState(
            allTransactions: List<BanTransaction>? = null,
            approvedTransactions: List<BanTransaction>? = null,
            deniedTransactions: List<BanTransaction>? = null
    ) {
        // LiveData.value may only be set on the main thread, so the write happens after switching
        // away from IO.
        withContext(Dispatchers.Main) {
            Utilities.showLog("Todas: $allTransactions")
            Utilities.showLog("Aprobadas: $approvedTransactions")
            Utilities.showLog("Denegadas: $deniedTransactions")
            val banTransactionsUiModel = BanTransactionsUiModel(allTransactions, approvedTransactions, deniedTransactions)
            _banTransactionsUiModelState.value = banTransactionsUiModel
        }
    }
}
