/*
 * Tests the order history and its screens, rating flows and the date format. openHistory builds
 * two orders through the backend first. The earlier one is advanced three times and the later one
 * is left just placed, and both must be listed before a test clicks one. Rating is checked through
 * backend.ratings entries with id, count and, for drivers, actionType. Driver rating starts from a
 * notification intent, not from the history.
 */
package kg.kenguru

import android.content.Intent
import android.widget.RatingBar
import android.widget.TextView
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.courierTracking.CourierTrackingFragment
import kg.kenguru.cart.ui.orderDetail.OrderDetailFragment
import kg.kenguru.cart.ui.orderHistory.OrderHistoryFragment
import kg.kenguru.cart.ui.rateCourier.RateDriverFragment
import kg.kenguru.cart.ui.ratePlace.RatePlaceFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.core.formatDate
import kg.kenguru.model.Notification
import kg.kenguru.profile.ui.core.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrdersTest : AppTestBase() {

    /** Order 1001 from Навват, delivered; order 1002 from Суши Мастер, just placed. */
    private fun order(dish: String) {
        // Each order is a single portion of the given dish, placed right after being added.
        api("POST", "order", """{"menu_id":"$dish","count":1}""")
        api("POST", "order/confirm", """{"store_comment":"","driver_comment":""}""")
    }

    private fun openHistory(): OrderHistoryFragment {
        // An address is stored first so the confirmations can go through.
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"проспект Чуй, 150","description":""}""")
        order("m6")
        // The first order is advanced before the second is placed, so the history holds one
        // finished and one active order.
        repeat(3) { backend.advanceActiveOrder() }
        order("m4")
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        selectTab(kg.kenguru.R.id.navigation_profile)
        click(waitForScreen<ProfileFragment>().view(kg.kenguru.profile.R.id.history))
        val history = waitForScreen<OrderHistoryFragment>()
        waitFor("both orders") { findText("Навват") != null && findText("Суши Мастер") != null }
        return history
    }

    @Test
    fun historyListsOrdersAndActiveOneOpensTracking() {
        openHistory()
        clickText("Суши Мастер")
        val tracking = waitForScreen<CourierTrackingFragment>()
        // The active order opens tracking, which must show the accepted status.
        waitFor("the status") { tracking.view<TextView>(R.id.statusTV).text.toString() == "Ваш заказ принят" }
        // Four map objects are expected, which the wait's label gives as the route with store,
        // driver and user.
        waitFor("the route with store, driver and user") { tracking.view<com.yandex.mapkit.mapview.MapView>(R.id.mapview).map.mapObjects.objects.size == 4 }
    }

    @Test
    fun orderDetailRepeatsAndHidesOrder() {
        openHistory()
        clickText("Навват")
        val detail = waitForScreen<OrderDetailFragment>()
        assertEquals("Навват", detail.view<TextView>(R.id.restaurant_name).text.toString())
        click(detail.view(R.id.retry_order))
        // Repeating copies the finished order's Лагман back into the cart.
        waitFor("the order in the cart again") { api("GET", "order/1").contains("Лагман") }
        openDetailAgain()
        click(waitForScreen<OrderDetailFragment>().view(R.id.delete_order))
        // The delete confirmation dialog also has a delete_order button, and that one is pressed.
        click(views(dialog()).first { it.id == R.id.delete_order })
        // A hidden order disappears from the history reply by its id.
        waitFor("the order hidden") { !api("GET", "order/history").contains("\"id\":\"1001\"") }
    }

    private fun openDetailAgain() {
        // Reopens the detail only when repeating has returned to the history; otherwise the detail
        // is still on top.
        if (top() !is OrderHistoryFragment) return
        clickText("Навват")
    }

    @Test
    fun storeIsRatedFromOrderDetail() {
        openHistory()
        clickText("Навват")
        click(waitForScreen<OrderDetailFragment>().view(R.id.rate_order))
        val rate = waitForScreen<RatePlaceFragment>()
        rate.view<RatingBar>(R.id.ratingBar).rating = 5f
        click(rate.view(R.id.rate))
        waitFor("the rating") { backend.ratings.any { it["id"].asString == "1001" && it["count"].asInt == 5 } }
        // Rating the store also marks the order as reviewed in the history.
        assertTrue(api("GET", "order/history").contains("\"didReview\":true"))
    }

    @Test
    fun driverIsRatedFromNotification() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"проспект Чуй, 150","description":""}""")
        order("m6")
        controller.newIntent(Intent().putExtra("notification", Notification("1001", Notification.TYPE_RATE_DRIVER, """{"like":["Быстро"],"dislike":["Долго"]}""")))
        val rate = waitForScreen<RateDriverFragment>()
        rate.view<RatingBar>(R.id.ratingBar).rating = 3f
        click(rate.view(R.id.rate))
        waitFor("the rating") { backend.ratings.any { it["id"].asString == "1001" && it["actionType"].asString == "rateDriver" && it["count"].asInt == 3 } }
    }

    @Test
    fun driverIsRatedFromNotificationWithoutCommentOptions() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // An empty comment-options string must still open the rating screen and let a rating be
        // sent.
        controller.newIntent(Intent().putExtra("notification", Notification("1001", Notification.TYPE_RATE_DRIVER, "")))
        val rate = waitForScreen<RateDriverFragment>()
        rate.view<RatingBar>(R.id.ratingBar).rating = 2f
        click(rate.view(R.id.rate))
        waitFor("the rating") { backend.ratings.any { it["id"].asString == "1001" && it["count"].asInt == 2 } }
    }

    @Test
    fun orderTimesShowOnTheTwentyFourHourClock() {
        // formatDate turns "yyyy-MM-dd HH:mm" into "HH:mm / dd.MM.yyyy" with a 24-hour clock. For
        // example, "2026-12-18 15:30" becomes "15:30 / 18.12.2026".
        assertEquals("15:30 / 18.12.2026", "2026-12-18 15:30".formatDate())
    }
}
