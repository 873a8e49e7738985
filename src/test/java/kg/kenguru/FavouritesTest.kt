/*
 * Checks the favourites screen reached from the profile tab. openFavourites marks one store and
 * one dish as favourites on the backend before launch, then opens the screen through the profile.
 * Store tests read the first page directly. Dish tests switch the pager to its second page with
 * dishes() and find the dish row with favouriteDishRow() before acting on it. Results are checked
 * through backend calls ("order/1", "menu/favorite").
 */
package kg.kenguru

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.favorites.R
import kg.kenguru.favorites.ui.core.FavouritesFragment
import kg.kenguru.favorites.ui.dish.FavoritesDishFragment
import kg.kenguru.favorites.ui.dishSearch.FavoriteDishSearchFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.core.view.LockViewPager
import kg.kenguru.profile.ui.core.ProfileFragment
import kg.kenguru.restaurant.ui.core.PlaceFragment
import org.junit.Test

class FavouritesTest : AppTestBase() {

    /**
     * Favourites are stored before launch so the screen's first load lists them.
     */
    private fun openFavourites(): FavouritesFragment {
        api("PUT", "place/favorite/s2", "{}")
        api("PUT", "menu/favorite/m6", "{}")
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        selectTab(kg.kenguru.R.id.navigation_profile)
        click(waitForScreen<ProfileFragment>().view(kg.kenguru.profile.R.id.favourites))
        return waitForScreen()
    }

    private fun FavouritesFragment.dishes(): FavoritesDishFragment {
        // Setting currentItem directly moves the pager to the dishes page. The idle that follows
        // lets the page's fragment be created.
        view<LockViewPager>(R.id.viewPager).currentItem = 1
        idle()
        // single() fails the test if the page fragment is missing or there is more than one.
        return childFragmentManager.fragments.filterIsInstance<FavoritesDishFragment>().single()
    }

    @Test
    fun favouriteStoresListAndOpenStore() {
        openFavourites()
        waitFor("the favourite store") { findText("Суши Мастер") != null }
        clickText("Суши Мастер")
        waitForScreen<PlaceFragment>()
    }

    /** The row of the favourite dish Лагман, once it shows. */
    private fun favouriteDishRow(): View {
        waitFor("the favourite dish") { findText("Лагман") != null }
        // The first ancestor whose parent is a RecyclerView is the list row, so later lookups stay
        // inside that row.
        return generateSequence(findText("Лагман")) { it.parent as? View }.first { it.parent is RecyclerView }
    }

    @Test
    fun favouriteDishIsAddedToCartAndRemovedBySwipe() {
        val dishes = openFavourites().dishes()
        val row = favouriteDishRow()
        click(views(row).first { it.id == R.id.add_to_cart })
        // Adding opens a dish sheet in a dialog, and its add_btn puts the dish in the cart.
        click(views(dialog()).first { it.id == R.id.add_btn })
        // The shopping_cart view on the dishes page only shows once the cart has content.
        waitFor("the cart total") { api("GET", "order/1").contains("Лагман") && dishes.view<View>(R.id.shopping_cart).isShown }
        val list = dishes.view<RecyclerView>(R.id.recyclerView)
        // ItemTouchHelper attaches itself to its RecyclerView as an item decoration. Its private
        // mCallback is read by reflection from the list's first decoration to get the swipe
        // callback.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").let { f ->
            list.getItemDecorationAt(0).let { f.isAccessible = true; f.get(it) as ItemTouchHelper.Callback }
        }
        // Calls onSwiped directly for the first row instead of simulating a drag, which is the
        // path a left swipe ends in.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        waitFor("the dish unfavourited") { !api("GET", "menu/favorite").contains("Лагман") }
    }

    @Test
    fun favouriteDishSearchFindsAndAddsDish() {
        val dishes = openFavourites().dishes()
        val row = favouriteDishRow()
        // The search button is inside the favourite dish row, so it is looked up among that row's
        // views.
        click(views(row).first { it.id == R.id.search })
        val search = waitForScreen<FavoriteDishSearchFragment>()
        waitFor("found dishes") { findText("Лагман") != null }
        clickText("Лагман")
        click(views(dialog()).first { it.id == R.id.add_btn })
        waitFor("the dish in the cart") { api("GET", "order/1").contains("Лагман") }
    }
}
