/*
 * Koin module that wires the shopping-cart feature. A dedicated Cicerone is created once, and its
 * router and navigator holder are exposed under separate names. Screens that navigate and the host
 * that attaches a navigator therefore use the same instance. The repository and view models get
 * their other dependencies from the graph.
 */
package kg.kenguru.cart

import kg.kenguru.cart.repository.CartRepository
import kg.kenguru.cart.ui.core.ShoppingCartViewModel
import kg.kenguru.cart.ui.courierTracking.CourierTrackingViewModel
import kg.kenguru.cart.ui.flow.ShoppingCartFlowViewModel
import kg.kenguru.cart.ui.mobileWallet.MobileWalletViewModel
import kg.kenguru.cart.ui.orderConfirm.OrderConfirmationViewModel
import kg.kenguru.cart.ui.orderDetail.OrderDetailViewModel
import kg.kenguru.cart.ui.orderHistory.OrderHistoryViewModel
import kg.kenguru.cart.ui.orderProcessed.OrderProcessedViewModel
import kg.kenguru.cart.ui.rateCourier.RateDriverViewModel
import kg.kenguru.cart.ui.ratePlace.RateStoreViewModel
import kg.kenguru.cart.ui.savedCard.SavedCardViewModel
import kg.kenguru.cart.ui.yourShoppingCart.YourShoppingCartViewModel
import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.CR_SHOPPING_CART
import kg.kenguru.core.CR_SHOPPING_CART_HOLDER
import kg.kenguru.core.CR_SHOPPING_CART_ROUTER
import kg.kenguru.core.navigation.KNRouter
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder

val shoppingCartModule = module {
    // This is a singleton, so every lookup of the cart router or holder comes from this one
    // Cicerone. Its KNRouter is built around the main router, which must already be registered
    // under CR_MAIN_ROUTER.
    single<Cicerone<KNRouter>>(named(CR_SHOPPING_CART)) {
        val router: KNRouter = get(named(CR_MAIN_ROUTER))
        Cicerone.create(KNRouter(router))
    }

    single<KNRouter>(named(CR_SHOPPING_CART_ROUTER)) {
        get<Cicerone<KNRouter>>(named(CR_SHOPPING_CART)).router
    }
    single<NavigatorHolder>(named(CR_SHOPPING_CART_HOLDER)) {
        get<Cicerone<KNRouter>>(named(CR_SHOPPING_CART)).navigatorHolder
    }

    // This is a factory, so each view model that asks for it gets a new CartRepository rather than
    // a shared one.
    factory {
        CartRepository(get(), get())
    }

    // override = true lets each definition replace an earlier one for the same view model type
    // instead of failing on the duplicate.
    viewModel(override = true) {
        ShoppingCartFlowViewModel()
    }

    viewModel(override = true) {
        OrderHistoryViewModel(get())
    }

    viewModel(override = true) {
        YourShoppingCartViewModel(get(), get(), get())
    }

    viewModel(override = true) {
        OrderConfirmationViewModel(get(), get())
    }

    viewModel(override = true) {
        OrderDetailViewModel(get(), get())
    }

    viewModel(override = true) {
        ShoppingCartViewModel()
    }

    viewModel(override = true) {
        OrderProcessedViewModel()
    }

    viewModel(override = true) {
        CourierTrackingViewModel(get())
    }

    viewModel(override = true) {
        MobileWalletViewModel(get())
    }

    viewModel(override = true) {
        SavedCardViewModel(get())
    }

    // Parameters are read by position: callers must pass the place id first and then the order id,
    // e.g. parametersOf("p1", "o9").
    viewModel(override = true) { (placeId: String, orderId: String) ->
        RateStoreViewModel(get(), get(), placeId, orderId)
    }
    // The same positional rule applies here: courier id first, then order id.
    viewModel(override = true) { (courierId: String, orderId: String) ->
        RateDriverViewModel(get(), get(), courierId, orderId)
    }
}
