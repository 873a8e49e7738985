/*
 * Replaces the current screen on the main router with the main feed flow.
 */
package kg.kenguru.cart.ui.orderProcessed

import kg.kenguru.core.BaseViewModel

class OrderProcessedViewModel : BaseViewModel() {

    fun returnToHome(){
        mainRouter.replaceScreen(screens.mainFeedFlow(true))
    }


}
