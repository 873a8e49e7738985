/*
 * Backs the main tabbed screen: each open method picks a tab flow through the router, and start()
 * syncs the Firebase messaging token, checks for an app update and then refreshes the auth token.
 * getCart and getActiveOrders fetch through the Firebase repository and post counts to LiveData
 * for the view to observe. Every non-Success result, missing payload or exception in those two
 * methods posts 0. The coroutines started here run through launch in BaseViewModel's scope.
 */
package kg.kenguru.main

import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.FirebaseMessaging
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.CR_MAIN_ROUTER
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.core.notification.FirebaseManager
import kg.kenguru.model.activeOrders
import kg.kenguru.network.KGAuthenticator
import kg.kenguru.notification.KNFirebaseRepository
import kotlinx.coroutines.launch
import org.koin.core.inject
import org.koin.core.qualifier.named
import timber.log.Timber

class MainViewModel(
    private val manager: FirebaseManager,
    private val firebaseRepo: KNFirebaseRepository,
    private val tokenRepo: KGAuthenticator) : BaseViewModel() {

    /**
     * Resolved lazily from Koin under the CR_MAIN_ROUTER qualifier instead of being passed to the
     * constructor.
     */
    override val router: KNRouter by inject(named(CR_MAIN_ROUTER))

    val showAlert = MutableLiveData<Boolean>()
    val showCount = MutableLiveData<Int>()
    val showActiveOrderCount = MutableLiveData<Int>()

    fun onExit() {
        router.finishFlow()
    }

    /**
     * A reselected tab goes through replaceScreen instead of navigateTo; the other three open
     * methods follow the same rule.
     */
    fun openFeed(reselected: Boolean = false) {
        if (reselected) {
            router.replaceScreen(screens.mainFeedFlow(reselected))
        } else {
            router.navigateTo(screens.mainFeedFlow(reselected))
        }
    }

    fun openSearch(reselected: Boolean = false) {
        if (reselected) {
            router.replaceScreen(screens.mainSearchFlow(reselected))
        } else {
            router.navigateTo(screens.mainSearchFlow(reselected))
        }
    }

    fun openShoppingCart(reselected: Boolean = false) {
        if (reselected) {
            router.replaceScreen(screens.mainShoppingCartFlow(reselected))
        } else {
            router.navigateTo(screens.mainShoppingCartFlow(reselected))
        }
    }

    fun openProfile(reselected: Boolean = false) {
        if (reselected) {
            router.replaceScreen(screens.mainProfileFlow(reselected))
        } else {
            router.navigateTo(screens.mainProfileFlow(reselected))
        }
    }

    /**
     * checkFirebaseToken only registers a listener and returns, so checkVersion starts without
     * waiting for the token result.
     */
    fun start() {
        checkFirebaseToken()
        checkVersion()
    }

    private fun checkFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener {
            launch {
                try {
                    // When the token differs from the saved one, it is saved and passed through
                    // registerToken(false). When it is null or unchanged and not yet registered,
                    // it is registered through the repository. When it is unchanged and already
                    // registered, nothing happens.
                    if (it != null && manager.getFirebaseToken() != it) {
                        manager.saveFirebaseToken(it)
                        manager.registerToken(false)
                    } else if (!manager.isRegisteredToken()) {
                        firebaseRepo.registrationFirebaseID()
                    }
                } catch (e: Exception) {
                    // Failures are only logged at debug level and are not retried.
                    Timber.d(e.localizedMessage)
                }
            }
        }
    }

    private fun checkVersion() {
        launch {
            try {
                val result = firebaseRepo.checkUpdate()
                // A non-Success result posts nothing, so showAlert keeps its previous value.
                if (result is Success) {
                    // optBoolean returns false when the key is absent, so that also shows the
                    // alert.
                    val success = result.data.optBoolean("success")
                    showAlert.postValue(success == false)
                }
                // updateToken is also called in the catch block, so a failed update check never
                // skips the auth token refresh.
                updateToken()
            } catch (e: Exception) {
                Timber.d(e.localizedMessage)
                updateToken()
            }
        }
    }

    fun getCart() {
        launch {
            try {
                val response = firebaseRepo.fetchCart()
                if (response is Success) {
                    // A null store list means an empty cart and posts 0.
                    val orders = response.data.data.stores
                    if (orders != null) {
                        // Counts are summed per store; a store with an empty item list adds 0
                        var orderItems = 0
                        orders.forEach { store ->
                            if (store.items != null) {
                                // Item counts 2 and 3 in one store and 1 in another give 6.
                                orderItems += store.items!!.map { it.count }.sum()
                            }
                        }
                        showCount.postValue(orderItems)
                    } else showCount.postValue(0)
                } else showCount.postValue(0)
            } catch (e: Exception) {
                showCount.postValue(0)
            }
        }
    }

    fun getActiveOrders(){
        launch {
            try {
                val response = firebaseRepo.fetchActiveOrder()
                if (response is Success) {
                    // Null data at either level posts 0 and leaves activeOrders untouched.
                    if (response.data != null) {
                        val items = response.data?.data
                        if (items != null) {
                            // The shared activeOrders list is replaced only when the fetch returns
                            // a non-null list.
                            activeOrders = items
                            // The badge shows the number of orders, not the number of items in
                            // them.
                            showActiveOrderCount.postValue(items.size)
                        } else showActiveOrderCount.postValue(0)
                    } else showActiveOrderCount.postValue(0)
                } else showActiveOrderCount.postValue(0)
            } catch (e: Exception) {
                showActiveOrderCount.postValue(0)
            }
        }
    }

    /**
     * The lambda passed to updateToken opens the feed flow; when it runs is decided by
     * KGAuthenticator.
     */
    private fun updateToken() {
        launch {
            try {
                // This call runs in its own coroutine, so checkVersion's coroutine does not wait
                // for it.
                tokenRepo.updateToken {
                    router.navigateTo(screens.mainFeedFlow())
                }
            } catch (e: Exception) {
                Timber.d(e.localizedMessage)
            }
        }
    }
}
