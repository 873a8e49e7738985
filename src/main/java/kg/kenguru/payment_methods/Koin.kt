/*
 * Declares a Koin module that builds a new PaymentRepository from Context and ApiService on each
 * request, and a PaymentMethodsViewModel over it.
 */
package kg.kenguru.payment_methods

import android.content.Context
import kg.kenguru.network.ApiService
import kg.kenguru.payment_methods.repository.PaymentRepository
import kg.kenguru.payment_methods.ui.core.PaymentMethodsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val paymentMethodsModule = module {
    factory { PaymentRepository(get<Context>(), get<ApiService>()) }
    // override = true lets this definition replace an earlier one for the same type.
    viewModel(override = true) { PaymentMethodsViewModel(get<PaymentRepository>()) }
}
