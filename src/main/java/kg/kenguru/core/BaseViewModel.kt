package kg.kenguru.core

import androidx.lifecycle.ViewModel
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.core.navigation.Screens
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * Launches run on the main thread and end with the view model. The router defaults to the app
 * router; a screen of a flow overrides it with its flow's router.
 */
abstract class BaseViewModel : ViewModel(), KoinComponent, CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    open val router: KNRouter by inject(named(CR_APP_ROUTER))
    val mainRouter: KNRouter by inject(named(CR_MAIN_ROUTER))
    val appRouter: KNRouter by inject(named(CR_APP_ROUTER))
    val screens: Screens by inject()

    open fun exit() {
        router.exit()
    }

    override fun onCleared() {
        cancel()
        super.onCleared()
    }
}
