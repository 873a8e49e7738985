package kg.kenguru.network

class KGAuthenticator constructor(private val refresher: TokenRefresher) {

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
}
