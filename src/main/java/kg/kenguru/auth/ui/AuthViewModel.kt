/*
 * Gets its router from Koin's root scope and, when created, resets the flow with the welcome
 * screen as its root.
 */
package kg.kenguru.auth.ui

import kg.kenguru.core.CR_AUTH_ROUTER
import kg.kenguru.core.navigation.KNRouter
import org.koin.core.KoinComponent
import org.koin.core.qualifier.named

internal class AuthViewModel : BaseAuthViewModel(), KoinComponent {

    override val router: KNRouter by lazy { getKoin().rootScope.get(named(CR_AUTH_ROUTER)) }

    init {
        router.newRootScreen(screens.authWelcome())
    }
}
