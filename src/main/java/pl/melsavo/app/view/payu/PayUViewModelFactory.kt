/*
 * Gives ViewModelProvider a PayUCardsViewModel built with PayUCardActivity.provideRepository
 * whenever that type fits the requested class, and throws IllegalArgumentException otherwise.
 */
package pl.melsavo.app.view.payu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PayUViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PayUCardsViewModel::class.java)) {
            return PayUCardsViewModel(PayUCardActivity.provideRepository()) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
