/*
 * Navigates the profile flow on the router registered under CR_PROFILE_ROUTER. start replaces the
 * current screen with the user profile, reselected makes the user profile the new root, and exit
 * finishes the flow.
 */
package kg.kenguru.profile.ui.flow

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_PROFILE_ROUTER
import kg.kenguru.core.navigation.KNRouter

import org.koin.core.inject
import org.koin.core.qualifier.named

class ProfileFlowViewModel : BaseViewModel() {
    override val router: KNRouter by inject(named(CR_PROFILE_ROUTER))

    fun start() {
        router.replaceScreen(screens.userProfile(CR_PROFILE_ROUTER))
    }

    fun reselected() {
        router.newRootScreen(screens.userProfile(CR_PROFILE_ROUTER))
    }

    override fun exit() {
        router.finishFlow()
    }
}
