/*
 * Turns the partner screen's taps into forward navigation on the main router, one target screen
 * per partner kind.
 */
package kg.kenguru.profile.ui.becomePartner

import kg.kenguru.core.BaseViewModel

class BecomePartnerViewModel : BaseViewModel() {

    fun clickBecomeDriver() {
        mainRouter.navigateTo(screens.becomeDriverPartner())
    }

    fun clickBecomeRestaurateur() {
        mainRouter.navigateTo(screens.becomeRestaurateurPartner())
    }
}
