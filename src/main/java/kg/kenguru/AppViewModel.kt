/*
 * Picks the app's starting flow from whether a current token exists, and pushes screens for
 * notifications, stores and recommendations onto the main router. start swaps the root screen,
 * while each open method adds a screen on top.
 */
package kg.kenguru

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.account.AccountManager
import kg.kenguru.model.Notification
import kg.kenguru.model.SearchTag

class AppViewModel(private val accountManager: AccountManager) : BaseViewModel() {

    fun start() {
        // An empty token sends the user to the auth flow, and replaceScreen swaps the current
        // screen instead of adding one.
        if (accountManager.getCurrentToken().isNotEmpty()) {
            router.replaceScreen(screens.mainFlow())
        } else {
            router.replaceScreen(screens.authFlow())
        }
    }

    fun openRatePlace(notificationData: Notification) {
        mainRouter.navigateTo(screens.ratePlace(notificationData))
    }

    fun openRateDriver(notificationData: Notification) {
        mainRouter.navigateTo(screens.rateDriver(notificationData))
    }

    fun openStoreFragment(id: String) {
        mainRouter.navigateTo(screens.place(id))
    }

    fun openStoreList(key: String) {
        mainRouter.navigateTo(screens.places(SearchTag(null, key, "Рестораны")))
    }

    fun openRecommendationFragment(id: String) {
        mainRouter.navigateTo(screens.recommendationById(id))
    }
}
