/*
 * Checks the main activity's shell: bottom tabs and back, badges, the update dialog, deep links,
 * notification intents, push messages, token upload, fonts and crash logging. Each test launches
 * the app and then drives it through the bottom navigation (select) or by sending intents to the
 * running activity with controller.newIntent. Idling the main looper after each action lets the
 * fragment transactions finish before the next check.
 */
package kg.kenguru

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import kg.kenguru.cart.ui.rateCourier.RateDriverFragment
import kg.kenguru.cart.ui.yourShoppingCart.YourShoppingCartFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.feed.ui.flow.FeedFlowFragment
import kg.kenguru.font.FontReplacer
import kg.kenguru.main.MainFlowFragment
import kg.kenguru.model.Notification
import kg.kenguru.notification.KNFirebaseMessagingService
import kg.kenguru.profile.ui.core.ProfileFragment
import kg.kenguru.restaurant.ui.core.PlaceFragment
import kg.kenguru.restaurant.ui.recommendation.RecommendationFragment
import kg.kenguru.restaurant.ui.restaurants.PlacesFragment
import kg.kenguru.search.ui.main.SearchMainFragment
import java.net.SocketTimeoutException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

class MainFlowTest : AppTestBase() {

    /**
     * A getter, so the navigation view is looked up again on every use from the current activity.
     */
    private val nav get() = activity.findViewById<BottomNavigationView>(R.id.navigation)

    private fun select(item: Int) {
        nav.selectedItemId = item
        idle()
    }

    @Test
    fun tabsOpenTheirFlowsAndReselectingRefreshes() {
        launch(signedIn = true)
        // Holds on to the feed's parent flow so it can be compared later.
        val flow = waitForScreen<FeedFragment>().parentFragment
        select(R.id.navigation_search)
        waitForScreen<SearchMainFragment>()
        select(R.id.navigation_shopping_cart)
        waitForScreen<YourShoppingCartFragment>()
        select(R.id.navigation_profile)
        waitForScreen<ProfileFragment>()
        select(R.id.navigation_feed)
        waitForScreen<FeedFragment>()
        select(R.id.navigation_feed)
        // Reselecting the feed tab has to replace the flow. The check is by identity against the
        // flow saved at the start, so an identical but new instance passes.
        waitFor("a new feed flow") { top() is FeedFragment && top()!!.parentFragment is FeedFlowFragment && top()!!.parentFragment !== flow }
    }

    @Test
    fun backGoesThroughTabsAndSyncsSelection() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        select(R.id.navigation_search)
        waitForScreen<SearchMainFragment>()
        select(R.id.navigation_shopping_cart)
        waitForScreen<YourShoppingCartFragment>()
        activity.onBackPressed()
        waitForScreen<SearchMainFragment>()
        // Back has to sync the selected tab too: item 1 is search and item 0 is the feed.
        assertTrue(nav.menu.getItem(1).isChecked)
        activity.onBackPressed()
        waitForScreen<FeedFragment>()
        assertTrue(nav.menu.getItem(0).isChecked)
    }

    @Test
    fun badgesShowCartCountAndActiveOrders() {
        api("POST", "order", """{"menu_id":"m1","count":2}""")
        api("POST", "order", """{"menu_id":"m4","count":1}""")
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // The cart badge sums the counts: 2 of m1 plus 1 of m4 makes 3.
        waitFor("cart badge 3") { nav.getBadge(R.id.navigation_shopping_cart)?.number == 3 }
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"проспект Чуй, 150","description":""}""")
        api("POST", "order/confirm", """{"store_comment":"","driver_comment":""}""")
        // Pausing and resuming makes the activity reload the badges after the order is placed
        // behind its back.
        controller.pause().resume()
        waitFor("active order badge") { nav.getBadge(R.id.navigation_profile)?.number == 1 }
        // Once confirmed, the order leaves the cart, so the cart badge hides and the profile badge
        // counts one active order.
        waitFor("empty cart badge") { nav.getBadge(R.id.navigation_shopping_cart)?.isVisible == false }
    }

    /**
     * Matches only a showing dialog whose AppCompat alert title is the outdated-app text.
     */
    private fun updateDialogShown() = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Приложение устарело"
    }

    @Test
    fun outdatedVersionShowsUpdateDialog() {
        // A minimum version above the app's own must bring up the update dialog.
        restartBackend { addProperty("minVersion", "2.0.0.0") }
        launch(signedIn = true)
        waitFor("the update dialog") { updateDialogShown() }
    }

    @Test
    fun currentVersionShowsNoUpdateDialog() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // One more idle gives the version check time to finish before asserting that no dialog
        // appeared.
        idle()
        assertTrue(!updateDialogShown())
    }

    private fun deepLink(uri: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        idle()
    }

    @Test
    fun deepLinksOpenStoreRecommendationAndStoreList() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        deepLink("https://kenguru.kg/store?id=s1")
        // The id query parameter becomes the place fragment's placeId argument.
        assertEquals("s1", waitForScreen<PlaceFragment>().requireArguments().getString("placeId"))
        deepLink("https://kenguru.kg/recommendation?id=r1")
        assertEquals("r1", waitForScreen<RecommendationFragment>().requireArguments().getString("id"))
        deepLink("https://kenguru.kg/list?key=pizza")
        waitForScreen<PlacesFragment>()
    }

    @Test
    fun recreatedActivityKeepsItsScreenAndDoesNotReplayTheLaunchLink() {
        launch(signedIn = true, intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://kenguru.kg/store?id=s1")))
        // Advances the clock by four seconds so delayed start-up work and the launch link's
        // navigation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        goBack(waitForScreen<PlaceFragment>())
        waitForScreen<FeedFragment>()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        idle()
        // After recreation the feed must stay on top, so the launch link is not opened again.
        assertTrue(top() is FeedFragment)
    }

    @Test
    fun notificationExtrasOpenTheirScreens() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        controller.newIntent(Intent().putExtra("notification", Notification("1001", Notification.TYPE_RATE_DRIVER, """{"like":["Быстро"],"dislike":["Долго"]}""")))
        idle()
        waitForScreen<RateDriverFragment>()
        // The orderId extra carries the store id when actionType is store.
        controller.newIntent(Intent().putExtra("orderId", "s2").putExtra("actionType", "store"))
        idle()
        assertEquals("s2", waitForScreen<PlaceFragment>().requireArguments().getString("placeId"))
    }

    @Test
    fun pushIsShownAndItsTapOpensTheStore() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // Builds and creates the messaging service under Robolectric to call its callbacks
        // directly.
        val service = Robolectric.buildService(KNFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf("orderId" to "s3", "actionType" to "store"), RemoteMessage.Notification("Навват", "Скидка 20%")))
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val shown = shadowOf(manager).allNotifications.single()
        // Sends the intent saved in the notification's PendingIntent to the activity, as a tap
        // would.
        controller.newIntent(shadowOf(shown.contentIntent).savedIntent)
        idle()
        assertEquals("s3", waitForScreen<PlaceFragment>().requireArguments().getString("placeId"))
    }

    @Test
    fun newDeviceTokenIsSentToBackend() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        Robolectric.buildService(KNFirebaseMessagingService::class.java).create().get().onNewToken("device-token-2")
        // The new token has to be recorded by the test backend.
        waitFor("the token on the backend") { "device-token-2" in backend.deviceTokens }
    }

    @Test
    fun fontsAreLoadedAndLogsGoToCrashReporter() {
        launch()
        assertNotNull(FontReplacer.defaultFont)
        // The default and black fonts must be loaded as separate objects.
        assertNotSame(FontReplacer.defaultFont, FontReplacer.blackFont)
        Timber.e("order failed")
        Timber.e(SocketTimeoutException("slow"), "timeout")
        val logged = ShadowLog.getLogsForTag("Crashlytics").map { it.msg }
        // Priority 6 is Log.ERROR. The plain error reaches the Crashlytics tag in this format.
        assertTrue(logged.contains("priority: 6, tag: null, msg: order failed"))
        // An error logged with a SocketTimeoutException is not forwarded at all, neither its
        // message nor the exception text.
        assertTrue(logged.none { it.contains("slow") || it.contains("timeout") })
    }
}
