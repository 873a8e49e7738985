/*
 * Declares one factory method per navigation destination, each returning a Cicerone Screen.
 * Callers depend on this interface, and an implementation supplies the concrete screens. Arguments
 * are strings, ints, booleans, Serializable or Parcelable values, all types an Android Bundle can
 * hold.
 */
package kg.kenguru.core.navigation

import android.os.Parcelable
import ru.terrakok.cicerone.Screen
import java.io.Serializable

interface Screens {
    fun mainFlow(): Screen
    /**
     * The defaults of false and 0 let callers pass only the arguments they need.
     */
    fun mainFeedFlow(reselected: Boolean = false): Screen
    fun mainSearchFlow(reselected: Boolean = false, tab: Int = 0): Screen
    fun mainShoppingCartFlow(reselected: Boolean = false): Screen
    fun mainProfileFlow(reselected: Boolean = false): Screen

    fun feed(): Screen
    fun place(placeId: String): Screen
    fun placeSearch(placeId: String): Screen
    fun recommendation(recommendation: Serializable): Screen
    fun recommendationById(id: String): Screen
    fun searchMain(tab: Int = 0): Screen
    fun searchItem(router: String, tab: Int = 0): Screen

    fun shoppingCart(): Screen
    fun yourShoppingCart(): Screen
    /**
     * Prices arrive as Strings, so any parsing or formatting is up to the caller and the
     * implementation.
     */
    fun confirmOrder(
        com: String,
        deliveryPrice: String,
        discountPrice: String,
        foodPrice: String,
        totalPrice: String,
        totalPriceWithDiscount: String,
        orderId: String,
        pickUp: Boolean,
        pickUpPrice: String
    ): Screen

    /**
     * Parcelable keeps the parameter open; the implementation decides which concrete class it
     * accepts.
     */
    fun orderDetail(item: Parcelable): Screen
    fun orderHistory(): Screen
    fun orderProcessed(): Screen

    fun lottery(): Screen
    fun ratePlace(notificationPayload: Parcelable): Screen
    fun rateDriver(notificationPayload: Parcelable): Screen
    fun courierTracking(item: Parcelable): Screen

    fun faq(): Screen

    fun becomePartner(): Screen
    fun becomeDriverPartner(): Screen
    fun becomeRestaurateurPartner(): Screen

    fun aboutApp(): Screen
    fun accountSettings(): Screen
    fun feedMap(): Screen
    fun express(): Screen
    fun places(tag: Parcelable, withTag: Boolean = false): Screen
    /**
     * Because savedCardToken follows the defaulted isSaveCard, callers that skip isSaveCard must
     * pass savedCardToken by name.
     */
    fun paybox(paymentSystem: String, sum: String, orderId: String, isSaveCard: Boolean = false, savedCardToken: String): Screen
    fun payboxSaveCard(): Screen
    fun favourites(): Screen
    fun favoriteDishSearch(searchText: String): Screen

    fun userProfile(router: String): Screen

    fun paymentMethods(): Screen
    /**
     * Takes the same price strings as confirmOrder, plus payment-method fields and a driver
     * comment, with no pickUp arguments.
     */
    fun mobileWallet(
        com: String,
        deliveryPrice: String,
        discountPrice: String,
        foodPrice: String,
        totalPrice: String,
        totalPriceWithDiscount: String,
        paymentTitleA: String,
        paymentDescriptionA: String,
        paymentIdA: String,
        orderId: String,
        driverComment: String
    ): Screen

    fun authLogin(): Screen
    fun authWelcome(): Screen
    fun authConfirm(phoneNumber: String): Screen
    fun authFlow(): Screen
}
