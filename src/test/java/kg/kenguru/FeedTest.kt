/*
 * Tests the feed screen, the map address picker and screens opened from the feed, each starting
 * from a fresh launch. openFeed stores an address and sets the device position to the same point,
 * then waits until store names render. Later steps can therefore rely on the feed's content.
 * banners() picks out the recommendation and category images by the shape of the view tree, so a
 * test can count or click them. Address changes are checked on the backend first and then on the
 * feed's location text.
 */
package kg.kenguru

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.os.Looper
import com.braronor.stagestepbar.StageStepBar
import java.time.Duration
import kg.kenguru.feed.R
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.feed.ui.map.MapFragment
import kg.kenguru.restaurant.ui.recommendation.RecommendationFragment
import kg.kenguru.restaurant.ui.restaurants.PlacesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FeedTest : AppTestBase() {

    /** Opens the feed for a user whose delivery address is stored, at the device's position. */
    private fun openFeed(): FeedFragment {
        // Stores the address on the backend before launch, so the feed header can show it from the
        // start.
        api("POST", "location", """{"lat":42.876,"lng":74.604,"address":"проспект Чуй, 150","description":""}""")
        deviceAt(42.876, 74.604)
        launch(signedIn = true)
        val feed = waitForScreen<FeedFragment>()
        waitFor("the stores") { findText("Навват") != null }
        return feed
    }

    @Test
    fun firstLaunchSendsDeviceLocationAndShowsStores() {
        deviceAt(42.876, 74.604)
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        for (text in listOf("Популярные", "Скидки и новинки", "Все заведения", "Пицца Сити", "Суши Мастер")) {
            waitFor(text) { findText(text) != null }
        }
        // No address was posted in this test, so the device position seen at launch is what the
        // backend stores.
        assertTrue(api("GET", "location").contains("\"lat\":42.876"))
        waitFor("a recommendation and a category") { banners().size == 2 }
    }

    @Test
    fun feedOfOneSectionShowsItAndCategories() {
        // Removes elements from index 1 until one remains, leaving only the first feed section in
        // the restarted backend's seed.
        restartBackend { getAsJsonArray("feed").let { while (it.size() > 1) it.remove(1) } }
        openFeed()
        waitFor("the section and the categories") { findText("Популярные") != null && banners().size == 1 }
    }

    @Test
    fun feedShowsBannerRecommendationsAndCategories() {
        openFeed()
        // Looks for the promotion text in every dialog shown so far, searching each dialog
        // window's own view tree.
        assertTrue(ShadowDialog.getShownDialogs().any { findText("Бесплатная доставка в декабре", it.window!!.decorView) != null })
        assertEquals("проспект Чуй, 150", activity.findViewById<TextView>(R.id.location).text.toString())
        waitFor("a recommendation and a category") { banners().size == 2 }
    }

    /** The banners of the recommendations and categories row. */
    private fun banners() = views().filter { it.id == R.id.image && (it.parent as View).hasOnClickListeners() && it.parent.parent.let { rv -> rv is RecyclerView && rv.parent.let { row -> row is View && views(row).none { v -> v.id == R.id.title_sale } } } }.toList()

    @Test
    fun currentOrderBarShowsStatusOnStageBar() {
        api("POST", "order", """{"menu_id":"m6","count":1}""")
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"улица Киевская, 95","description":""}""")
        api("POST", "order/confirm", """{"store_comment":"","driver_comment":""}""")
        // One advance of the placed order is expected to show as Готовится, with the step bar at
        // State(1, 0).
        backend.advanceActiveOrder()
        val feed = openFeed()
        waitFor("the current order") { feed.view<View>(R.id.currentOrderView).isShown }
        assertEquals("Готовится", feed.view<TextView>(R.id.statusTextView).text.toString())
        assertEquals(StageStepBar.State(1, 0), feed.view<StageStepBar>(R.id.stageStepBar).currentState)
    }

    @Test
    fun favouriteStoreIsSaved() {
        openFeed()
        // The first clickable ancestor of the store name is the store's item. The favourite button
        // is searched only inside it.
        val item = generateSequence(findText("Навват")) { it.parent as? View }.first { it.hasOnClickListeners() }
        click(views(item).first { it.id == R.id.favourite })
        waitFor("the favourite on the backend") { api("GET", "place/favorite").contains("Навват") }
    }

    @Test
    fun storeOpensFromFeed() {
        openFeed()
        clickText("Суши Мастер")
        waitForScreen<kg.kenguru.restaurant.ui.core.PlaceFragment>()
    }

    @Test
    fun recommendationOpensWithItsStores() {
        openFeed()
        waitFor("the banners") { banners().isNotEmpty() }
        click(banners().first().parent as View)
        waitForScreen<RecommendationFragment>()
        waitFor("its stores") { findText("Пицца Сити") != null && findText("Пицца за 30 минут") != null }
    }

    @Test
    fun storeListByTagPages() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // Delivers a list link with key ALL as a new intent to the running activity.
        controller.newIntent(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://kenguru.kg/list?key=ALL")))
        waitForScreen<PlacesFragment>()
        for (name in listOf("Пицца Сити", "Суши Мастер", "Навват", "Чайхана Ош")) waitFor(name) { findText(name) != null }
        // The cast requires the match to be a TextView that carries the opening-time text.
        assertEquals("Откроется в 10:00", (findText("Откроется в 10:00") as TextView).text.toString())
    }

    @Test
    fun deliveryAddressFromMapReachesFeed() {
        openFeed()
        click(activity.findViewById(R.id.location))
        val map = waitForScreen<MapFragment>()
        // The map is expected to resolve the stored point back to the stored address before Next
        // is pressed.
        waitFor("the address under the camera") { map.view<TextView>(R.id.location).text.toString() == "проспект Чуй, 150" }
        click(map.view(R.id.next_btn))
        val sheet = dialog()
        views(sheet).first { it.id == R.id.porch }.let { (it as EditText).setText("2") }
        views(sheet).first { it.id == R.id.floor }.let { (it as EditText).setText("5") }
        views(sheet).first { it.id == R.id.apartment }.let { (it as EditText).setText("17") }
        click(views(sheet).first { it.id == R.id.done })
        // The apartment entered in the sheet is saved in the address description as "Квартира:
        // 17".
        waitFor("the saved address") { api("GET", "location").contains("Квартира: 17") }
        // Advances the main looper's clock by one second so that delayed work posted after saving
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val feed = waitForScreen<FeedFragment>()
        // The feed shows the address with the apartment in parentheses, for example "проспект Чуй,
        // 150 (17)".
        waitFor("the address on the feed") { feed.view<TextView>(R.id.location).text.toString() == "проспект Чуй, 150 (17)" }
    }

    @Test
    fun addressSearchSuggestsAndUsesHistory() {
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"улица Токтогула, 125","description":"Подъезд: 1"}""")
        openFeed()
        click(activity.findViewById(R.id.location))
        val map = waitForScreen<MapFragment>()
        click(map.view(R.id.set_address))
        val sheet = dialog()
        // The previously saved address appears in the sheet as history before anything is typed.
        waitFor("the address history") { findText("улица Токтогула, 125", sheet) != null }
        (views(sheet).first { it.id == R.id.search } as EditText).setText("Киев")
        waitFor("a suggestion") { findText("улица Киевская, 95", sheet) != null }
        // Clicks the first clickable ancestor of the suggestion text, which is its row.
        click(generateSequence(findText("улица Киевская, 95", sheet)) { it.parent as? View }.first { it.hasOnClickListeners() })
        waitFor("the chosen address saved") { api("GET", "location").contains("улица Киевская, 95") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val feed = waitForScreen<FeedFragment>()
        waitFor("the address on the feed") { feed.view<TextView>(R.id.location).text.toString() == "улица Киевская, 95" }
    }

    @Test
    fun expressScreenOpensAndBackReturnsToFeed() {
        val feed = openFeed()
        click(feed.view(R.id.express))
        waitForScreen<kg.kenguru.feed.ui.express.ExpressFragment>()
        // After the activity is recreated the Express screen must still be on top, and back must
        // return to the feed.
        controller.recreate()
        idle()
        waitForScreen<kg.kenguru.feed.ui.express.ExpressFragment>()
        activity.onBackPressed()
        waitForScreen<FeedFragment>()
    }
}
