/*
 * Registers the auth feature with Koin: one Cicerone built around a KNRouter made from the app
 * router, its router and navigator holder under qualifiers, a repository and the screen view
 * models.
 */
package kg.kenguru.auth

import kg.kenguru.auth.repository.AuthRepository
import kg.kenguru.auth.ui.AuthViewModel
import kg.kenguru.auth.ui.confirm.ConfirmViewModel
import kg.kenguru.auth.ui.login.LoginViewModel
import kg.kenguru.auth.ui.welcome.WelcomeViewModel
import kg.kenguru.core.CR_AUTH
import kg.kenguru.core.CR_APP_ROUTER
import kg.kenguru.core.CR_AUTH_HOLDER
import kg.kenguru.core.CR_AUTH_ROUTER
import kg.kenguru.core.navigation.KNRouter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone

val authModule = module {

    single(named(CR_AUTH)) { Cicerone.create(KNRouter(get<KNRouter>(named(CR_APP_ROUTER)))) }

    // Router and holder both come from the single CR_AUTH Cicerone, so commands sent through this
    // router reach the navigator set on that holder.
    single(named(CR_AUTH_ROUTER)) { get<Cicerone<KNRouter>>(named(CR_AUTH)).router }

    single(named(CR_AUTH_HOLDER)) { get<Cicerone<KNRouter>>(named(CR_AUTH)).navigatorHolder }

    single { AuthRepository(get(), get(), get()) }

    viewModel(override = true) { WelcomeViewModel() }
    viewModel(override = true) { AuthViewModel() }
    viewModel(override = true) { LoginViewModel(get(), get()) }
    // Callers must pass the code string as a Koin parameter when requesting this view model.
    viewModel(override = true) { (code: String) -> ConfirmViewModel(code, get(), get(), get()) }
}
