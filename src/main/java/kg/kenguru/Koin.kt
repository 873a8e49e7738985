/*
 * Registers the app's Koin dependencies: shared singletons for accounts, resources, config values,
 * Firebase and navigation, plus the view models. Navigation runs on two Cicerone instances. The
 * main-screen Cicerone's router takes the app router as its constructor argument. Each router and
 * navigator holder is read from its Cicerone by qualifier.
 */
package kg.kenguru

import android.content.Context
import kg.kenguru.core.CR_APP
import kg.kenguru.core.CR_APP_HOLDER
import kg.kenguru.core.CR_APP_ROUTER
import kg.kenguru.core.CR_MAIN
import kg.kenguru.core.CR_MAIN_HOLDER
import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.KOIN_SERVER_URL
import kg.kenguru.core.KOIN_VERSION_NAME
import kg.kenguru.core.SERVER_SETTING
import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.core.navigation.Screens
import kg.kenguru.core.notification.FirebaseManager
import kg.kenguru.main.MainViewModel
import kg.kenguru.notification.KNFirebaseRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone

val mainModule = module {
  // global modules
  single { AccountManager(context = get<Context>()) }
  // As a factory, each injection gets a new repository, unlike the singles around it.
  factory { KNFirebaseRepository(get(), get()) }
  single { get<Context>().resources }

  // Config
  single(named(KOIN_SERVER_URL)) { System.getProperty(SERVER_SETTING) ?: "https://api.sample-host.example/v1/ " }
  single(named(KOIN_VERSION_NAME)) { "1.8.4.0" }

  // Navigation
  single(named(CR_APP)) { Cicerone.create(KNRouter(null)) }
  // Reads from the CR_APP single, so this router and the holder below share one Cicerone.
  single(named(CR_APP_ROUTER)) { get<Cicerone<KNRouter>>(named(CR_APP)).router }
  single(named(CR_APP_HOLDER)) { get<Cicerone<KNRouter>>(named(CR_APP)).navigatorHolder }
  single<Screens> { ScreensImpl() }

  // Firebase
  single { FirebaseManager(get<Context>(), get()) }

  // Main screens
  single(named(CR_MAIN)) {
    // Resolving this first creates the app Cicerone through CR_APP_ROUTER.
    Cicerone.create(KNRouter(get<KNRouter>(named(CR_APP_ROUTER))))
  }
  single(named(CR_MAIN_ROUTER)) {
    get<Cicerone<KNRouter>>(named(CR_MAIN)).router
  }
  single(named(CR_MAIN_HOLDER)) {
    get<Cicerone<KNRouter>>(named(CR_MAIN)).navigatorHolder
  }


  // ViewModels

  viewModel { AppViewModel(get()) }
  // Its three arguments are resolved by type without qualifiers.
  viewModel { MainViewModel(get(), get(), get()) }
}
