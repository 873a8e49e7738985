/*
 * Maps each navigation request declared by Screens to a Cicerone Screen for the matching fragment,
 * passing the arguments straight through. Flow screens cover whole sections such as auth, feed,
 * profile, search and cart, while the other methods open single pages. Some screens are built with
 * a call on each request and carry their own arguments. Others are referenced without a call, so
 * the same value comes back every time. Nothing is cached or kept between calls.
 */
package kg.kenguru

import android.os.Parcelable

import java.io.Serializable

import kg.kenguru.auth.ui.AuthFlowFragment
import kg.kenguru.auth.ui.confirm.ConfirmFragment
import kg.kenguru.auth.ui.login.LoginFragment
import kg.kenguru.auth.ui.welcome.WelcomeFragment
import kg.kenguru.cart.ui.core.ShoppingCartFragment
import kg.kenguru.cart.ui.courierTracking.CourierTrackingFragment
import kg.kenguru.cart.ui.flow.ShoppingCartFlowFragment
import kg.kenguru.cart.ui.mobileWallet.MobileWalletFragment
import kg.kenguru.cart.ui.orderConfirm.OrderConfirmationFragment
import kg.kenguru.cart.ui.orderDetail.OrderDetailFragment
import kg.kenguru.cart.ui.orderHistory.OrderHistoryFragment
import kg.kenguru.cart.ui.orderProcessed.OrderProcessedFragment
import kg.kenguru.cart.ui.rateCourier.RateDriverFragment
import kg.kenguru.cart.ui.ratePlace.RatePlaceFragment
import kg.kenguru.cart.ui.savedCard.SavedCardFragment
import kg.kenguru.cart.ui.yourShoppingCart.YourShoppingCartFragment
import kg.kenguru.core.navigation.Screens
import kg.kenguru.favorites.ui.core.FavouritesFragment
import kg.kenguru.favorites.ui.dishSearch.FavoriteDishSearchFragment
import kg.kenguru.feed.ui.express.ExpressFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.feed.ui.flow.FeedFlowFragment
import kg.kenguru.feed.ui.map.MapFragment
import kg.kenguru.main.MainFlowFragment
import kg.kenguru.payment_methods.ui.core.PaymentMethodsFragment
import kg.kenguru.profile.ui.aboutApp.AboutAppFragment
import kg.kenguru.profile.ui.accountSettings.AccountSettingsFragment
import kg.kenguru.profile.ui.becomePartner.BecomePartnerFragment
import kg.kenguru.profile.ui.becomePartnerDriver.BecomePartnerDriverFragment
import kg.kenguru.profile.ui.becomePartnerStore.BecomePartnerStoreFragment
import kg.kenguru.profile.ui.core.ProfileFragment
import kg.kenguru.profile.ui.faq.FAQFragment
import kg.kenguru.profile.ui.flow.ProfileFlowFragment
import kg.kenguru.profile.ui.lottery.OrderFragment
import kg.kenguru.profile.ui.paybox.PayboxFragment
import kg.kenguru.restaurant.ui.core.PlaceFragment
import kg.kenguru.restaurant.ui.recommendation.RecommendationFragment
import kg.kenguru.restaurant.ui.restaurants.PlacesFragment
import kg.kenguru.restaurant.ui.search.PlaceSearchFragment
import kg.kenguru.search.ui.flow.SearchFlowFragment
import kg.kenguru.search.ui.main.SearchMainFragment
import kg.kenguru.search.ui.search.SearchItemFragment

import ru.terrakok.cicerone.Screen

/**
 * Has no fields, so one instance can serve every caller; each method only builds and returns a
 * Screen.
 */
class ScreensImpl : Screens {
    /**
     * This and a few others (mainFeedFlow, userProfile, mainProfileFlow, mainSearchFlow,
     * searchItem) leave the return type to inference, so they return the concrete screen class,
     * which must still fit the Screens signature.
     */
    override fun mainFlow() = MainFlowFragment.MainScreenFlow()

    override fun authFlow(): Screen = AuthFlowFragment.AuthScreenFlow()

    override fun authWelcome(): Screen = WelcomeFragment.WelcomeScreen()

    override fun authLogin(): Screen = LoginFragment.LoginScreen()

    /**
     * The phone number travels inside the screen object to ConfirmFragment.
     */
    override fun authConfirm(phoneNumber: String): Screen = ConfirmFragment.ConfirmScreen(phoneNumber)

    /**
     * reselected is passed on unchanged to the flow screen, as in the other flow methods.
     */
    override fun mainFeedFlow(reselected: Boolean) = FeedFlowFragment.FeedFlowScreen(reselected)

    /**
     * Referenced without a call and taking no arguments, so every request returns the same
     * FeedScreen value.
     */
    override fun feed(): Screen = FeedFragment.FeedScreen

    override fun express(): Screen = ExpressFragment.ExpressScreen

    /**
     * Here router is a String that goes to ProfileScreen as is; searchItem handles its router
     * argument the same way.
     */
    override fun userProfile(router: String) = ProfileFragment.ProfileScreen(router)

    override fun mainProfileFlow(reselected: Boolean) = ProfileFlowFragment.ProfileFlowScreen(reselected)

    override fun place(placeId: String): Screen = PlaceFragment.PlaceScreen(placeId)

    /**
     * tag and withTag are forwarded untouched; AppViewModel.openStoreList passes a SearchTag as
     * tag.
     */
    override fun places(tag: Parcelable,withTag:Boolean): Screen = PlacesFragment.PlacesScreen(tag,withTag)

    override fun placeSearch(placeId: String): Screen = PlaceSearchFragment.PlaceSearchScreen(placeId)

    override fun favoriteDishSearch(searchText: String): Screen = FavoriteDishSearchFragment.FavoriteDishSearchScreen(searchText)

    override fun favourites(): Screen = FavouritesFragment.FavouritesScreen()

    override fun paymentMethods(): Screen = PaymentMethodsFragment.PaymentMethodsScreen

    override fun accountSettings(): Screen = AccountSettingsFragment.AccountSettingsScreen

    override fun becomeRestaurateurPartner(): Screen = BecomePartnerStoreFragment.BecomePartnerStoreScreen

    override fun becomeDriverPartner(): Screen = BecomePartnerDriverFragment.BecomePartnerDriverScreen

    override fun becomePartner(): Screen = BecomePartnerFragment.BecomePartnerScreen

    override fun lottery(): Screen = OrderFragment.OrderScreen

    override fun feedMap(): Screen = MapFragment.MapScreen

    /**
     * The payload is typed as Parcelable; AppViewModel passes its Notification here and to
     * ratePlace.
     */
    override fun rateDriver(notificationPayload: Parcelable): Screen = RateDriverFragment.RateDriverScreen(notificationPayload)

    override fun ratePlace(notificationPayload: Parcelable): Screen = RatePlaceFragment.RatePlaceScreen(notificationPayload)

    /**
     * tab is forwarded unchanged, in the same way as in searchMain and searchItem.
     */
    override fun mainSearchFlow(reselected: Boolean, tab: Int) = SearchFlowFragment.SearchFlowScreen(reselected, tab)

    override fun searchMain(tab: Int): Screen = SearchMainFragment.SearchMainScreen(tab)

    override fun searchItem(router: String, tab: Int) = SearchItemFragment.SearchItemScreen(router, tab)

    override fun mainShoppingCartFlow(reselected: Boolean): Screen = ShoppingCartFlowFragment.ShoppingCartFlowScreen(reselected)

    /**
     * ShoppingCartScreen always receives 0 here, so callers can't choose another value through
     * this method.
     */
    override fun shoppingCart(): Screen = ShoppingCartFragment.ShoppingCartScreen(0)

    override fun yourShoppingCart(): Screen = YourShoppingCartFragment.YourShoppingCartScreen()

    override fun orderDetail(item: Parcelable): Screen = OrderDetailFragment.OrderDetailScreen(item)

    override fun orderProcessed(): Screen = OrderProcessedFragment.OrderProcessedScreen

    override fun orderHistory(): Screen = OrderHistoryFragment.OrderHistoryScreen

    /**
     * Every payment value, including sum, is a string; isSaveCard and savedCardToken go through
     * unchanged.
     */
    override fun paybox(paymentSystem: String, sum: String, orderId: String, isSaveCard: Boolean, savedCardToken: String): Screen =
        PayboxFragment.PayboxScreen(paymentSystem, sum, orderId, isSaveCard, savedCardToken)

    override fun payboxSaveCard(): Screen = SavedCardFragment.SavedCardScreen

    override fun aboutApp(): Screen = AboutAppFragment.AboutAppScreen()

    override fun faq(): Screen = FAQFragment.FAQScreen()

    override fun courierTracking(item: Parcelable): Screen = CourierTrackingFragment.CourierTrackingScreen(item)

    /**
     * Two ways into RecommendationFragment: a whole Serializable object here, or only an id below,
     * which AppViewModel.openRecommendationFragment uses.
     */
    override fun recommendation(recommendation: Serializable): Screen = RecommendationFragment.RecommendationScreen(recommendation)

    override fun recommendationById(id: String): Screen = RecommendationFragment.RecommendationScreenById(id)
    /**
     * The nine arguments are passed by position, so their order must match
     * OrderConfirmationScreen's constructor. The prices are strings and pickUp is the only
     * Boolean, so two swapped prices would still compile.
     */
    override fun confirmOrder(
        com: String, deliveryPrice: String, discountPrice: String,
        foodPrice: String, totalPrice: String, totalPriceWithDiscount: String,
        orderId: String, pickUp: Boolean, pickUpPrice: String
    ): Screen =
        OrderConfirmationFragment.OrderConfirmationScreen(
            com,
            deliveryPrice,
            discountPrice,
            foodPrice,
            totalPrice,
            totalPriceWithDiscount,
            orderId,
            pickUp,
            pickUpPrice
        )


    /**
     * All eleven arguments are strings passed by position, so a reordering still compiles but
     * shows the wrong values; keep the order matching MobileWalletScreen's constructor.
     */
    override fun mobileWallet(
        com: String, deliveryPrice: String, discountPrice: String,
        foodPrice: String, totalPrice: String, totalPriceWithDiscount: String,
        paymentTitleA: String, paymentDescriptionA: String, paymentIdA: String,
        orderId: String, driverComment: String
    ): Screen =
        MobileWalletFragment.MobileWalletScreen(
            com,
            deliveryPrice,
            discountPrice,
            foodPrice,
            totalPrice,
            totalPriceWithDiscount,
            paymentTitleA,
            paymentDescriptionA,
            paymentIdA,
            orderId,
            driverComment
        )

}
