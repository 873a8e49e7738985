/*
 * Routes the login click through the auth flow's router, which inherited exit also uses, so both
 * stay inside that flow.
 */
package kg.kenguru.auth.ui.welcome

import kg.kenguru.auth.ui.BaseAuthViewModel
import kg.kenguru.core.CR_AUTH_ROUTER
import kg.kenguru.core.navigation.KNRouter
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * @see [WelcomeFragment]
 */
internal class WelcomeViewModel : BaseAuthViewModel() {
    override val router: KNRouter by inject(named(CR_AUTH_ROUTER))

    fun clickLogin() {
        router.navigateTo(screens.authLogin())
    }
}
