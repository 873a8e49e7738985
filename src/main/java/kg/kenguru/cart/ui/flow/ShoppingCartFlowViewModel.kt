/*
 * Drives the shopping cart flow's router, fetched lazily from Koin's root scope by a named
 * qualifier. start replaces the current screen with the cart, reselected makes the cart the new
 * root, and exit finishes the flow.
 */
package kg.kenguru.cart.ui.flow

import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_SHOPPING_CART_ROUTER
import kg.kenguru.core.navigation.KNRouter

import org.koin.core.qualifier.named

class ShoppingCartFlowViewModel : BaseViewModel() {
    private val qualifier = named(CR_SHOPPING_CART_ROUTER)

    private val rootScope = getKoin().rootScope

    override val router: KNRouter by lazy {
        rootScope.get(qualifier)
    }

    fun start() {
        router.replaceScreen(screens.yourShoppingCart())
    }

    fun reselected() {
        router.newRootScreen(screens.yourShoppingCart())
    }

    override fun exit() {
        router.finishFlow()
    }
}
