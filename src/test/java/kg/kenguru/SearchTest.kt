/*
 * Tests the search tab: the tag home, and the tabbed search screen with stores, dishes and
 * categories. openSearchHome opens the tab after a signed-in launch, and openSearchTabs moves on
 * from there to the tabbed screen. query types into the search box and then runs 500 ms of
 * main-looper time, so work scheduled after typing can fire. tab switches the pager; the tests use
 * page 1 for dishes and page 2 for categories.
 */
package kg.kenguru

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import java.time.Duration
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.restaurant.ui.core.PlaceFragment
import kg.kenguru.restaurant.ui.restaurants.PlacesFragment
import kg.kenguru.search.R
import kg.kenguru.search.ui.main.SearchMainFragment
import kg.kenguru.search.ui.search.SearchItemFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : AppTestBase() {

    private fun openSearchHome(): SearchMainFragment {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        selectTab(kg.kenguru.R.id.navigation_search)
        return waitForScreen()
    }

    private fun openSearchTabs(): SearchItemFragment {
        click(openSearchHome().view(R.id.search))
        return waitForScreen()
    }

    private fun SearchItemFragment.query(text: String) {
        view<EditText>(R.id.search).setText(text)
        // Advances the main looper's clock by 500 ms rather than only running due tasks, so
        // delayed work posted after setText runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun SearchItemFragment.tab(index: Int) {
        // Setting currentItem directly skips swipe gestures; idle() then lets the new page attach.
        view<ViewPager2>(R.id.viewPager).currentItem = index
        idle()
    }

    @Test
    fun searchHomeShowsTagsAndTagOpensItsStores() {
        openSearchHome()
        waitFor("the default tags") { findText("Пицца") != null && findText("Суши") != null }
        clickText("Национальная кухня")
        waitForScreen<PlacesFragment>()
        // Пицца Сити must be absent, so the list holds only this tag's stores, not every store.
        waitFor("the tag's stores") { findText("Навват") != null && findText("Чайхана Ош") != null && findText("Пицца Сити") == null }
    }

    @Test
    fun emptyQueryListsAllStoresAndQueryFilters() {
        val search = openSearchTabs()
        // An empty query lists all four stores.
        waitFor("all stores") { listOf("Пицца Сити", "Суши Мастер", "Навват", "Чайхана Ош").all { findText(it) != null } }
        search.query("суши")
        waitFor("the matching store") { findText("Суши Мастер") != null && findText("Навват") == null }
        clickText("Суши Мастер")
        waitForScreen<PlaceFragment>()
    }

    @Test
    fun searchWorksAfterReturningFromAStore() {
        val search = openSearchTabs()
        clickText("Суши Мастер")
        // After the store page closes, the fragment captured earlier is queried again, so it must
        // still be the one on screen.
        goBack(waitForScreen<PlaceFragment>())
        waitForScreen<SearchItemFragment>()
        search.query("навв")
        waitFor("the matching store") { findText("Навват") != null && findText("Суши Мастер") == null }
    }

    @Test
    fun failedSearchHidesTheSpinner() {
        val search = openSearchTabs()
        waitFor("all stores") { findText("Навват") != null }
        // Stopping the backend before the query makes the search request fail.
        backend.stop()
        search.query("суши")
        waitFor("the error") { lastToast() == activity.getString(R.string.unknown_error) }
        // single() fails unless exactly one place tab is among the child fragments.
        val tab = search.childFragmentManager.fragments.filterIsInstance<kg.kenguru.search.ui.search.place.PlaceSearchFragment>().single()
        assertEquals(View.GONE, tab.view<View>(R.id.progress).visibility)
    }

    @Test
    fun dishesTabFindsDishAndAddsItToCart() {
        val search = openSearchTabs()
        search.tab(1)
        search.query("лагман")
        waitFor("the dish") { findText("Лагман") != null && findText("Маргарита") == null }
        clickText("Лагман")
        // The dish sheet is searched through the dialog's own view tree; add_btn puts one dish in
        // order 1.
        click(views(dialog()).first { it.id == R.id.add_btn })
        waitFor("the dish in the cart") { api("GET", "order/1").contains("Лагман") }
    }

    @Test
    fun categoriesTabFindsTags() {
        val search = openSearchTabs()
        search.tab(2)
        search.query("пиц")
        waitFor("the tag") { findText("Пицца") != null && findText("Суши") == null }
    }
}
