/*
 * Registers the profile feature's objects with Koin. The Cicerone, its router and holder, and the
 * payment gateway are singletons shared by every consumer. The repository is built anew on each
 * request. Each view model comes from Koin's viewModel factory, with its arguments resolved by
 * type or, for the server URL, by the KOIN_SERVER_URL name.
 */
package kg.kenguru.profile

import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.CR_PROFILE
import kg.kenguru.core.CR_PROFILE_HOLDER
import kg.kenguru.core.CR_PROFILE_ROUTER
import kg.kenguru.core.KOIN_SERVER_URL
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.profile.repository.ProfileRepository
import kg.kenguru.profile.ui.aboutApp.AboutAppViewModel
import kg.kenguru.profile.ui.accountSettings.AccountSettingsViewModel
import kg.kenguru.profile.ui.becomePartner.BecomePartnerViewModel
import kg.kenguru.profile.ui.becomePartnerDriver.BecomePartnerDriverViewModel
import kg.kenguru.profile.ui.becomePartnerStore.BecomePartnerStoreViewModel
import kg.kenguru.profile.ui.core.ProfileViewModel
import kg.kenguru.profile.ui.faq.FAQViewModel
import kg.kenguru.profile.ui.flow.ProfileFlowViewModel
import kg.kenguru.profile.ui.lottery.OrderViewModel
import kg.kenguru.profile.ui.paybox.PayboxViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import paybox.PayboxGateway
import ru.terrakok.cicerone.Cicerone

val profileModule = module {
    // The profile flow's router and holder come from one Cicerone, inside the main flow.
    single(named(CR_PROFILE)) { Cicerone.create(KNRouter(get<KNRouter>(named(CR_MAIN_ROUTER)))) }
    // This router's parent is the main flow's router, so its finishFlow exits the main flow's
    // current screen and newRootFlow replaces the main flow's stack, not the profile flow's.
    single(named(CR_PROFILE_ROUTER)) { get<Cicerone<KNRouter>>(named(CR_PROFILE)).router }
    single(named(CR_PROFILE_HOLDER)) { get<Cicerone<KNRouter>>(named(CR_PROFILE)).navigatorHolder }

    // Unnamed get() calls resolve by parameter type, so a matching unqualified definition must be
    // loaded in some module.
    factory { ProfileRepository(get(), get(), get()) }
    single { PayboxGateway() }

    viewModel { ProfileFlowViewModel() }
    viewModel { ProfileViewModel(get(), get(), get(named(KOIN_SERVER_URL))) }
    viewModel { AccountSettingsViewModel(get(), get(named(KOIN_SERVER_URL)), get()) }
    viewModel { AboutAppViewModel() }
    viewModel { FAQViewModel() }
    viewModel { BecomePartnerViewModel() }
    viewModel { BecomePartnerDriverViewModel(get(), get()) }
    viewModel { BecomePartnerStoreViewModel(get(), get()) }
    viewModel { OrderViewModel(get()) }
    viewModel { PayboxViewModel(get(), get(), get()) }
}
