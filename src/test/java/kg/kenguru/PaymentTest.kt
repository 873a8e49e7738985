/*
 * Drives the whole cart-to-payment flow for each payment method against a backend object whose SMS
 * code and wallet answers the test controls. confirmWith puts a two-item order and a delivery
 * address on the backend, launches signed in, and walks from the cart to the confirmation screen
 * to the method list and back, then confirms. payOnPaybox and payByBalance continue from that
 * point for the card and for Balance.kg. The overrides read walletPays and gatewayUp on each call,
 * so a test sets them before starting the flow. Each test then checks the screen it reaches, the
 * last toast or the order lists the backend returns.
 */
package kg.kenguru

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.mobileWallet.MobileWalletFragment
import kg.kenguru.cart.ui.orderConfirm.OrderConfirmationFragment
import kg.kenguru.cart.ui.orderProcessed.OrderProcessedFragment
import kg.kenguru.cart.ui.savedCard.SavedCardFragment
import kg.kenguru.cart.ui.yourShoppingCart.YourShoppingCartFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.payment_methods.ui.core.PaymentMethodsFragment
import kg.kenguru.profile.ui.paybox.PayboxFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import paybox.PayboxGateway
import server.Backend

class PaymentTest : AppTestBase() {

    /**
     * Used both as the text clicked in the method list and as the key for the saved-card detour in
     * confirmWith.
     */
    private val bankCard = "Банковская карта"
    /**
     * walletPaid answers this for every order id, so while it is false each Balance.kg payment
     * comes back unpaid.
     */
    private var walletPays = false
    /**
     * Read by walletGatewayUp on each call; balanceGatewayOutageShowsUnknownError clears it before
     * the flow.
     */
    private var gatewayUp = true

    override fun newBackend() = object : Backend() {
        // payByBalance types these same six digits into the SMS dialog, so the two strings are
        // kept equal.
        override fun code() = "654321"
        override fun walletPaid(orderId: String) = walletPays
        override fun walletGatewayUp() = gatewayUp
    }

    /**
     * Fills the cart, chooses the payment method titled [method] from the confirmation screen and
     * confirms, up to the step after confirmation.
     */
    private fun confirmWith(method: String, afterLaunch: () -> Unit = {}) {
        // Posted before launch, so the app finds the order and address already on the backend when
        // it first loads them.
        api("POST", "order", """{"menu_id":"m7","count":2}""")
        api("POST", "location", """{"lat":42.87,"lng":74.6,"address":"проспект Манаса, 40","description":""}""")
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        // Runs after the feed is showing and before the cart opens, so a test can replace Koin
        // bindings before any payment screen is reached.
        afterLaunch()
        selectTab(kg.kenguru.R.id.navigation_shopping_cart)
        val cart = waitForScreen<YourShoppingCartFragment>()
        waitFor("the cart") { findText("Плов") != null }
        click(cart.view(R.id.confirm_order))
        click(waitForScreen<OrderConfirmationFragment>().view(R.id.method_pay))
        waitForScreen<PaymentMethodsFragment>()
        clickText(method)
        // The bank card opens the saved cards first; a new card is paid for on the gateway's page.
        if (method == bankCard) {
            // Backing out of both screens returns to the confirmation screen with the bank card
            // still chosen.
            goBack(waitForScreen<SavedCardFragment>())
            goBack(waitForScreen<PaymentMethodsFragment>())
        }
        val confirm = waitForScreen<OrderConfirmationFragment>()
        // Both labels fill in after the screen appears; checking method_pay against the chosen
        // title proves the choice came back from the method list.
        waitFor("the address and method") {
            confirm.view<TextView>(R.id.addressBtn).text.contains("проспект Манаса, 40") && confirm.view<TextView>(R.id.method_pay).text == method
        }
        // Leaves the app on the screen that belongs to the method, which each caller then waits
        // for.
        click(confirm.view(R.id.confirm_order))
    }

    private fun payOnPaybox(): PayboxFragment {
        confirmWith(bankCard)
        val paybox = waitForScreen<PayboxFragment>()
        // The sum reaches the card screen as a string argument; "700" is what the test expects for
        // the order posted in confirmWith.
        assertEquals("700", paybox.requireArguments().getString("sum"))
        click(paybox.view(kg.kenguru.profile.R.id.pay_btn))
        return paybox
    }

    @Test
    fun cardPaymentIsUnpaidAndReportedToBackend() {
        payOnPaybox()
        waitFor("the failure") { lastToast() == activity.getString(kg.kenguru.profile.R.string.payment_failed) }
        waitFor("the order released") { api("GET", "order/history").contains("Оплата не прошла") }
        // For a body of {"data":[]} the text after "data": is "[]}" and the text before the next }
        // is "[]", so the order has left the active list.
        assertEquals("[]", api("GET", "order/active").substringAfter("\"data\":").substringBefore("}"))
    }

    @Test
    fun paidCardPaymentOpensProcessedScreen() {
        confirmWith(bankCard) {
            // override = true replaces the PayboxGateway binding; its pay calls back at once with
            // a non-null id such as "pbx-<orderId>", after which the test expects the processed
            // screen.
            loadKoinModules(module(override = true) {
                single<PayboxGateway> { object : PayboxGateway() {
                    override fun pay(paymentSystem: String, sum: String, orderId: String, saveCard: Boolean, savedCardToken: String, result: (String?) -> Unit) = result("pbx-$orderId")
                } }
            })
        }
        click(waitForScreen<PayboxFragment>().view(kg.kenguru.profile.R.id.pay_btn))
        waitForScreen<OrderProcessedFragment>()
        // The order appears in the active list with the status "Новый".
        assertTrue(api("GET", "order/active").contains("Новый"))
    }

    private fun payByBalance() {
        confirmWith("Balance.kg")
        val wallet = waitForScreen<MobileWalletFragment>()
        wallet.view<EditText>(R.id.number).setText("700123456")
        click(wallet.view(R.id.confirm_order))
        // Both conditions are needed because the latest dialog may be a different one; the cast on
        // the next line depends on it being a shown AlertDialog.
        waitFor("the SMS code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        (views(dialog.window!!.decorView).first { it is EditText } as EditText).setText("654321")
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun balancePaymentSendsCodeAndIsUnpaid() {
        payByBalance()
        waitFor("the unpaid answer") { lastToast() == "Оплата не прошла: недостаточно средств" }
        // An unpaid answer keeps the user on the wallet screen.
        assertTrue(top() is MobileWalletFragment)
    }

    @Test
    fun balanceGatewayOutageShowsUnknownError() {
        // Set before the flow starts; the number is submitted but the test looks for no SMS
        // dialog, only the fallback toast.
        gatewayUp = false
        confirmWith("Balance.kg")
        val wallet = waitForScreen<MobileWalletFragment>()
        wallet.view<EditText>(R.id.number).setText("700123456")
        click(wallet.view(R.id.confirm_order))
        waitFor("the fallback message") { lastToast() == "Неизвестная ошибка" }
        assertTrue(top() is MobileWalletFragment)
    }

    @Test
    fun paidBalancePaymentOpensProcessedScreen() {
        // Must be set before payByBalance, because walletPaid is read when the app asks about this
        // order.
        walletPays = true
        payByBalance()
        waitForScreen<OrderProcessedFragment>()
    }

    @Test
    fun oDengiOpensPaymentLink() {
        confirmWith("O!Деньги")
        val wallet = waitForScreen<MobileWalletFragment>()
        wallet.view<EditText>(R.id.number).setText("700123456")
        click(wallet.view(R.id.confirm_order))
        waitFor("the payment link") {
            // peekNextStartedActivity does not remove the intent; the let with == true counts "no
            // activity started yet" as false. The link must lie under the backend's own url.
            shadowOf(activity).peekNextStartedActivity()?.let { it.action == Intent.ACTION_VIEW && it.data.toString().startsWith(backend.url + "odengi/pay/") } == true
        }
    }
}
