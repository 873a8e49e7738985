package kg.kenguru.network

import java.util.concurrent.CountDownLatch
import kg.kenguru.core.account.AccountManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class KGAuthenticator constructor(private val refresher: TokenRefresher, private val manager: AccountManager) : Authenticator {

    /**
     * Exceptions thrown while starting the refresh are printed, not rethrown.
     */
    fun updateToken(callback: (success: Boolean) -> Unit) {
        try {
            refresher.updateToken(callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A 401 refreshes the token pair once, unless another request already did, and repeats the
     * request with the new access token. A failed refresh gives the 401 back to the caller.
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.priorResponse != null) return null
        if (response.request.header("Authorization") == manager.getCurrentToken()) {
            val done = CountDownLatch(1)
            var refreshed = false
            refresher.updateToken { refreshed = it; done.countDown() }
            done.await()
            if (!refreshed) return null
        }
        return response.request.newBuilder().header("Authorization", manager.getCurrentToken()).build()
    }
}
