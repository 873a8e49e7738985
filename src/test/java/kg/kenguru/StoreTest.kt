/*
 * Tests a store's page. openStore launches signed in and then delivers a store deep link to the
 * running activity, so each test starts on the PlaceFragment for store s1 (pizza) or s2 (sushi)
 * with its menu shown. dishRow finds the clickable row that holds a dish name. The tests check the
 * header, the dialogs, adding a dish with a count, the cart badge, favourites and the in-store
 * search.
 */
package kg.kenguru

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import kg.kenguru.feature_restaurant.R
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.restaurant.ui.core.PlaceFragment
import kg.kenguru.restaurant.ui.search.PlaceSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StoreTest : AppTestBase() {

    private fun openStore(id: String = "s1"): PlaceFragment {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // newIntent hands the link to the activity that is already running instead of launching a
        // new one.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://kenguru.kg/store?id=$id")))
        val place = waitForScreen<PlaceFragment>()
        // Either store's first dishes count, so the same wait serves s1 and s2.
        waitFor("the menu") { findText("Маргарита") != null || findText("Филадельфия") != null }
        return place
    }

    /**
     * Walks up from the text view through its parents to the first one with a click listener. If
     * the text is missing, the sequence is empty and first() throws, as it does when no ancestor
     * is clickable.
     */
    private fun dishRow(name: String) = generateSequence(findText(name)) { it.parent as? View }.first { it.hasOnClickListeners() }

    @Test
    fun storePageShowsHeaderDiscountsAndMenuByCategory() {
        openStore()
        for (text in listOf("Пицца Сити", "30-40 мин", "Скидка на пиццу", "Пицца", "Напитки", "Маргарита", "Пепперони", "Морс", "450 г")) {
            waitFor(text) { findText(text) != null }
        }
        // No wait is needed here, because the loop above has already waited for the page.
        assertTrue(findText("-10%") != null)
    }

    @Test
    fun dialogsShowRulesInfoDiscountsAndCategories() {
        openStore()
        click(activity.findViewById(R.id.delivery_rule))
        waitFor("the rules") { findText("до 3 км", dialog()) != null && findText("150", dialog()) != null }
        clickText("О заведении")
        // The info dialog's text begins with the hours followed by a blank line.
        waitFor("the store info") { views(dialog()).any { it is TextView && it.text.startsWith("Ежедневно 10:00-23:00\n\n") } }
        clickText("Скидка на пиццу")
        waitFor("the discounts") { findText("10% на Маргариту", dialog()) != null }
        click(activity.findViewById(R.id.menu_btn))
        waitFor("the category list") { findText("Напитки", dialog()) != null }
    }

    @Test
    fun dishIsAddedWithCountAndCartTotalUpdates() {
        val place = openStore()
        click(dishRow("Пепперони"))
        val sheet = dialog()
        click(views(sheet).first { it.id == R.id.increase_count })
        // One tap from the starting count of 1 gives "2".
        assertEquals("2", (views(sheet).first { it.id == R.id.count } as TextView).text.toString())
        click(views(sheet).first { it.id == R.id.add_btn })
        // The cart bar becomes visible with a non-empty total once the dish is added.
        waitFor("the cart bar") { place.view<View>(R.id.shopping_cart).visibility == View.VISIBLE && place.view<TextView>(R.id.total_price).text.isNotEmpty() }
        // The backend's order 1 holds the dish with "count":2.
        assertTrue(api("GET", "order/1").contains("\"count\":2"))
        controller.pause().resume()
        // After pause and resume, the shopping-cart tab shows a badge of 2, the count added above.
        waitFor("the cart badge") { activity.findViewById<BottomNavigationView>(kg.kenguru.R.id.navigation).getBadge(kg.kenguru.R.id.navigation_shopping_cart)?.number == 2 }
    }

    @Test
    fun dishIsFavourited() {
        openStore()
        // The favourite button is searched inside that dish's row, so it belongs to Морс.
        click(views(dishRow("Морс")).first { it.id == R.id.favourite })
        waitFor("the favourite dish") { api("GET", "menu/favorite").contains("Морс") }
    }

    @Test
    fun inStoreSearchHandsChosenDishBack() {
        openStore("s2")
        click(activity.findViewById(R.id.search))
        val search = waitForScreen<PlaceSearchFragment>()
        // Store s2's search is filtered by "Кали", which keeps Калифорния and drops Филадельфия.
        search.view<EditText>(R.id.search).setText("Кали")
        waitFor("the found dish") { findText("Калифорния") != null && findText("Филадельфия") == null }
        clickText("Калифорния")
        // Choosing a found dish closes the search and returns to the store page.
        waitForScreen<PlaceFragment>()
    }
}
