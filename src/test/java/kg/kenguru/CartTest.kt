/*
 * Drives the cart tab end to end against the test backend and checks the screen against the order
 * the backend holds. Most tests seed the cart through api() calls with fill(), open the cart tab
 * with openCart(), wait for the dish names to render, and only then read views or click. Because
 * every test's fill() call runs before launch, the cart already holds those dishes when it first
 * loads. Clicks are checked by polling the backend's "order/1" document and the price views
 * together in waitFor, since the update reaches them asynchronously.
 */
package kg.kenguru

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.core.ShoppingCartFragment
import kg.kenguru.cart.ui.orderConfirm.OrderConfirmationFragment
import kg.kenguru.cart.ui.orderProcessed.OrderProcessedFragment
import kg.kenguru.cart.ui.yourShoppingCart.YourShoppingCartFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import kg.kenguru.core.navigation.Screens
import kg.kenguru.core.navigation.KNRouter
import org.koin.core.qualifier.named

class CartTest : AppTestBase() {

    /**
     * Signs in, waits for the feed to settle, then switches to the cart tab. The return type lets
     * waitForScreen infer which fragment to wait for.
     */
    private fun openCart(): YourShoppingCartFragment {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        selectTab(kg.kenguru.R.id.navigation_shopping_cart)
        return waitForScreen()
    }

    /**
     * Puts two of m1 and one of m6 into the backend cart. Callers run it before openCart so the
     * cart's first load already sees these dishes.
     */
    private fun fill() {
        api("POST", "order", """{"menu_id":"m1","count":2}""")
        api("POST", "order", """{"menu_id":"m6","count":1}""")
    }

    /**
     * Reads a TextView of the cart by id as a plain String so it can be compared with
     * assertEquals.
     */
    private fun YourShoppingCartFragment.text(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun cartShowsItemsWithCountsAndTotals() {
        fill()
        val cart = openCart()
        // Both names must be on screen before prices are read, or the totals could still show an
        // earlier, partial state.
        waitFor("the cart") { findText("Маргарита") != null && findText("Лагман") != null }
        // Food 1180 plus delivery 200 gives 1380, the first number the total must start with.
        assertEquals("1180", cart.text(R.id.food_price))
        assertEquals("200", cart.text(R.id.delivery_price))
        assertTrue(cart.text(R.id.total_price).startsWith("1380 1290"))
    }

    @Test
    fun countChangeSwipeAndCleanUpdateTheCart() {
        fill()
        val cart = openCart()
        waitFor("the cart") { findText("Лагман") != null }
        // Walks up from the Лагман text to the first ancestor that sits directly in the list with
        // id recyclerView and holds an increase_count button. That ancestor is the dish's own row,
        // so the click below hits that row's button and not another one.
        val row = generateSequence(findText("Лагман")) { it.parent as? View }.first { it.parent is RecyclerView && (it.parent as View).id == R.id.recyclerView && it.findViewById<View>(R.id.increase_count) != null }
        click(row.findViewById(R.id.increase_count))
        // The trailing comma in the match stops a count such as 20 from passing. The food price
        // grows from 1180 to 1460, so one Лагман adds 280.
        waitFor("two lagman") { api("GET", "order/1").contains("\"count\":2,") && cart.text(R.id.food_price) == "1460" }
        click(cart.view(R.id.clean_cart))
        // The button is looked up among the dialog's views because the clean action's confirmation
        // opens in a dialog, outside the fragment's layout.
        click(views(dialog()).first { it.id == R.id.cancel_btn })
        // The cart counts as cleared once the backend order no longer contains a "stores" array.
        waitFor("an empty cart") { !api("GET", "order/1").contains("\"stores\":[") }
    }

    @Test
    fun confirmationOpensWhenNoPaymentMethodIsActive() {
        // Restarts the backend after its seed JSON is changed so that every payment method has
        // active set to false.
        restartBackend { getAsJsonArray("payments").forEach { it.asJsonObject.addProperty("active", false) } }
        fill()
        val cart = openCart()
        waitFor("the cart") { findText("Лагман") != null }
        click(cart.view(R.id.confirm_order))
        waitForScreen<OrderConfirmationFragment>()
        // Several idle passes give any delayed navigation time to run, so the assertion proves the
        // confirmation screen stays open.
        repeat(10) { idle() }
        assertTrue(top() is OrderConfirmationFragment)
    }

    @Test
    fun cutleryCountAndPickUpSwitch() {
        fill()
        val cart = openCart()
        waitFor("the cart") { findText("Лагман") != null }
        // switch1 reveals the cutlery counter, which has to be visible before its increase button
        // is pressed.
        click(cart.view<Switch>(R.id.switch1))
        assertTrue(cart.view<View>(R.id.count_Item).isShown)
        click(cart.view(R.id.increase_count_Item))
        // The counter starts at 1, so one press gives 2.
        assertEquals("2", cart.text(R.id.count_Item))
        click(cart.view<Switch>(R.id.switch2))
        // switch2 turns on pick-up. The backend has to record it and the delivery price has to
        // drop to 0.
        waitFor("pick-up") { api("GET", "order/1").contains("\"pick_up_option\":true") && cart.text(R.id.delivery_price) == "0" }
    }

    @Test
    fun emptyCartShowsPlaceholder() {
        val cart = openCart()
        waitFor("the placeholder") { cart.view<View>(R.id.placeholder_container).isShown }
    }

    /** Adds [count] of the dish [name] on the open store page, as in its dish sheet. */
    private fun addDish(name: String, count: Int) {
        clickText(name)
        // The sheet starts at one portion, so count - 1 presses reach count. For Плов with count 3
        // that is two presses.
        repeat(count - 1) { click(views(dialog()).first { it.id == kg.kenguru.feature_restaurant.R.id.increase_count }) }
        click(views(dialog()).first { it.id == kg.kenguru.feature_restaurant.R.id.add_btn })
        // Waits for the dish to reach the backend order before the next dish is opened, so the two
        // additions do not overlap.
        waitFor("$name in the cart") { api("GET", "order/1").contains(name) }
    }

    @Test
    fun dishesAddedOnStorePageAreOrderedWithCashByUserWithNoPaymentMethod() {
        // Stores a delivery address first, so the confirmation screen can show it and the order
        // can go through.
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"проспект Чуй, 150","description":"Подъезд: 1"}""")
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        clickText("Навват")
        waitForScreen<kg.kenguru.restaurant.ui.core.PlaceFragment>()
        addDish("Плов", 3)
        addDish("Лагман", 1)
        selectTab(kg.kenguru.R.id.navigation_shopping_cart)
        val cart = waitForScreen<YourShoppingCartFragment>()
        // Three Плов and one Лагман (280) make 1180, so one Плов costs 300.
        waitFor("the cart") { findText("Плов") != null && findText("Лагман") != null && cart.text(R.id.food_price) == "1180" }
        click(cart.view(R.id.confirm_order))
        val confirm = waitForScreen<OrderConfirmationFragment>()
        waitFor("cash, the first active method") { confirm.view<TextView>(R.id.method_pay).text == "Наличными курьеру" }
        waitFor("the address") { confirm.view<TextView>(R.id.addressBtn).text.contains("проспект Чуй, 150") }
        click(confirm.view(R.id.confirm_order))
        // Confirming the order opens a dialog, and its confirm_btn places the order.
        click(views(dialog()).first { it.id == R.id.confirm_btn })
        val processed = waitForScreen<OrderProcessedFragment>()
        // The placed order has to appear among the active orders with the status text Новый.
        assertTrue(api("GET", "order/active").contains("Новый"))
        click(processed.view(R.id.return_btn))
        waitForScreen<FeedFragment>()
    }

    @Test
    fun orderWithoutAddressAsksForItOnTheMap() {
        fill()
        val cart = openCart()
        waitFor("the cart") { findText("Лагман") != null }
        click(cart.view(R.id.confirm_order))
        click(waitForScreen<OrderConfirmationFragment>().view(R.id.confirm_order))
        waitForScreen<kg.kenguru.feed.ui.map.MapFragment>()
        // With no address the map opens and no order is placed. A reply such as {"data":[]} cuts
        // down to "[]".
        assertEquals("[]", api("GET", "order/active").substringAfter("\"data\":").substringBefore("}"))
    }

    @Test
    fun cartContainerOpensThroughScreens() {
        fill()
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // Navigates through the Koin-provided main router and Screens factory rather than the tab.
        // This checks that the shoppingCart() screen opens the ShoppingCartFragment container with
        // the cart inside.
        GlobalContext.get().koin.get<KNRouter>(named(kg.kenguru.core.CR_MAIN_ROUTER)).navigateTo(GlobalContext.get().koin.get<Screens>().shoppingCart())
        waitForScreen<ShoppingCartFragment>()
        waitFor("the cart tab") { findText("Маргарита") != null }
    }
}
