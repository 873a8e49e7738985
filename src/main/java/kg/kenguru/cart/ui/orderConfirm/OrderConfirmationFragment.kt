/*
 * Shows an order before it is sent: prices, delivery address fields, phone and the chosen payment
 * method, and sends the order down one of several payment paths. OrderConfirmationScreen packs the
 * prices into arguments, and onActivityCreated reads them back and draws them once. Each onResume
 * asks the view model for payment methods. The paymentMethod observer picks a method from the
 * stored title and calls fetchCart with its id; the cart observer then overwrites the price fields
 * and redraws them through setData. confirmAction builds the order comment and, based on the
 * displayed method text, opens a dialog, confirms through a mobile wallet, or calls checkOrder.
 */
package kg.kenguru.cart.ui.orderConfirm

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.yourShoppingCart.CleanCartConfirmDialog
import kg.kenguru.cart.ui.yourShoppingCart.ConfirmCartDialog
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.toHtml
import kg.kenguru.model.PaymentObject
import kotlinx.android.synthetic.main.fragment_order_confirmation.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class OrderConfirmationFragment : BaseFragment(R.layout.fragment_order_confirmation) {
    private val viewModel: OrderConfirmationViewModel by viewModel()
    /**
     * Comment passed from the previous screen; confirmAction puts it into every order comment it
     * builds.
     */
    private var com = ""
    /**
     * These price strings start as navigation arguments and are replaced by each cart emission, so
     * setData shows argument values until the first cart arrives.
     */
    private var deliveryPrice = ""
    /**
     * Set only by the paymentMethod observer; stays null until a list arrives that holds a
     * suitable active method.
     */
    var payment: PaymentObject? = null
    private var discountPrice = ""
    private var foodPrice = ""
    private var totalPrice = ""
    private var totalPriceWithDiscount = ""
    private var orderId = ""
    /**
     * Set when the user opens payment methods, so the next onResume skips the location refresh;
     * nothing here sets it back to false.
     */
    var dontNeedLocationUpdate = false
    /**
     * Saved card token from preferences; a non-empty token changes how card payments are confirmed
     * and how the method label reads.
     */
    var savedCard: String = ""
    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keys must match those written in OrderConfirmationScreen.getFragment; a missing string
        // key gives an empty string and a missing pickUp gives false.
        com = arguments?.getString("comment").orEmpty()
        deliveryPrice = arguments?.getString("deliveryPrice").orEmpty()
        discountPrice = arguments?.getString("discountPrice").orEmpty()
        foodPrice = arguments?.getString("foodPrice").orEmpty()
        totalPrice = arguments?.getString("totalPrice").orEmpty()
        totalPriceWithDiscount = arguments?.getString("totalPriceWithDiscount").orEmpty()
        orderId = arguments?.getString("orderId").orEmpty()
        val isPickUp = arguments?.getBoolean("pickUp") ?: false
        val pickUpPrice = arguments?.getString("pickUpPrice").orEmpty()
        toolbar.setNavigationOnClickListener {
            viewModel.mainRouter.exit()
        }
        // The pick-up price, its label, divider and layout are shown only for pick-up orders.
        delivery_pickUp_price.text = pickUpPrice
        delivery_pickUp_price.isVisible = isPickUp
        textView90.isVisible= isPickUp
        view20.isVisible = isPickUp
        pickUpLayout.isVisible = isPickUp
        // The same "store" preferences supply the payment title, saved card token and pan, and the
        // phone number.
        val sharedPref = requireContext().getSharedPreferences("store", Context.MODE_PRIVATE)
        viewModel.paymentMethod.observe(viewLifecycleOwner) { paymentMethod ->
            if (paymentMethod.isEmpty()) {
                return@observe
            }
            val method = sharedPref.getString("payment_method_title", "")
            savedCard = sharedPref.getString("saved_card_token", "").orEmpty()
            val savedCardPan = sharedPref.getString("saved_card_pan", "").orEmpty()
            // With a stored title, the last active method whose title matches wins; if none match,
            // payment keeps whatever it held before.
            if (!method.isNullOrEmpty()) {
                for (i in paymentMethod) {
                    if (i.title == method && i.active) {
                        payment = i
                    }
                }
            } else {
                // With no active method, payment stays null.
                payment = paymentMethod.firstOrNull { it.active }
            }
            // The cart is refetched for the chosen method id, which may be null; the cart observer
            // below receives the result and redraws the prices.
            viewModel.fetchCart(payment?.id)
            // For this one fixed title with a saved token, the masked pan follows the title, e.g.
            // "(**** 1234)".
            if (payment?.title == "\u0411\u0430\u043d\u043a\u043e\u0432\u0441\u043a\u0430\u044f \u043a\u0430\u0440\u0442\u0430" && savedCard.length > 0) {
                method_pay.text = "${payment?.title} ($savedCardPan)"
            } else {
                method_pay.text = payment?.title
            }
            Picasso.get().load(payment?.enabled_icon).into(imagePM)
        }
        // Each cart replaces the order id and all six price strings before redrawing, so later
        // confirmAction calls use these values.
        viewModel.cart.observe(viewLifecycleOwner) {
            orderId = it.id
            deliveryPrice = it.deliveryPrice
            discountPrice = it.discount
            totalPrice = it.totalPrice
            foodPrice = it.foodPrice
            totalPriceWithDiscount = it.totalPriceWithDiscount
            setData(sharedPref)
        }
        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        viewModel.deliveryAddress.observe(viewLifecycleOwner) {
            addressBtn.text = it
        }
        viewModel.entrance.observe(viewLifecycleOwner) {
            entrance.setText(it)
        }
        viewModel.flat.observe(viewLifecycleOwner) {
            flat.setText(it)
        }
        viewModel.floor.observe(viewLifecycleOwner) {
            flor.setText(it)
        }
        // An empty cart leaves the screen through the same router exit as the toolbar.
        viewModel.isCartEmpty.observe(viewLifecycleOwner) {
            if (it) {
                onBackPressed()
            }
        }
        addressBtn.setOnClickListener {
            viewModel.onMapClick()
        }
        method_pay.setOnClickListener {
            dontNeedLocationUpdate = true
            // Only non-empty entrance, flat and floor values are pushed to the view model before
            // leaving, so a blank field does not overwrite a value it already holds.
            if (!entrance.text?.toString().isNullOrEmpty()) {
                viewModel.setEntrance(entrance.text!!.toString())
            }
            if (!flat.text?.toString().isNullOrEmpty()) {
                viewModel.setFlat(flat.text!!.toString())
            }
            if (!flor.text?.toString().isNullOrEmpty()) {
                viewModel.setFloor(flor.text!!.toString())
            }
            viewModel.clickPaymentMethods()
        }
        clean_cart.setOnClickListener {
            CleanCartConfirmDialog(viewModel, this)
                .show()
        }
        confirm_order.setOnClickListener {
            confirmAction(sharedPref)
        }
        // First draw uses the argument values; the cart observer redraws later.
        setData(sharedPref)
    }

    private fun setData(
        sharedPref: SharedPreferences
    ) {
        // Equal strings mean no discount is shown; the comparison is on text, so "450" and "450.0"
        // count as different.
        if (totalPriceWithDiscount == totalPrice) {
            total_price.text = getString(R.string.total_price_content, totalPrice).toHtml() as SpannableStringBuilder
        } else {
            val spannableBuilder =
                getString(
                    R.string.total_discount_price_content, totalPrice, totalPriceWithDiscount
                )
                    .toHtml() as SpannableStringBuilder

            val strike = StrikethroughSpan()
            // The strike covers the old price, the first totalPrice.length characters of the
            // formatted text. For example, "450" strikes characters 0 to 3.
            spannableBuilder.setSpan(
                strike, 0, totalPrice.length,
                0
            )
            total_price.text = spannableBuilder
        }
        discount_price.text = discountPrice
        delivery_price.text = deliveryPrice
        food_price.text = foodPrice
        // Phone comes from the stored profile and is empty when none is stored.
        val phone = sharedPref.getString("profile_tel", "")
        phone_number.setText(phone)
    }

    @ExperimentalCoroutinesApi
    private fun confirmAction(sharedPref: SharedPreferences) {
        // The current location is not a delivery address yet; it has to be picked on the map first
        if (viewModel.deliveryAddress.value == "\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u043b\u043e\u043a\u0430\u0446\u0438\u044f") {
            // Nothing is sent on this path; the user has to press confirm again after choosing a
            // point.
            viewModel.onMapClick()
            return
        }

        // Entrance, floor and flat are joined into one labelled string and sent on every path past
        // the address check, before the payment branch.
        val inputLocationString =
            "\u041f\u043e\u0434\u044a\u0435\u0437\u0434: ${entrance.text?.toString()} \u042d\u0442\u0430\u0436: ${flor.text?.toString()} \u041a\u0432\u0430\u0440\u0442\u0438\u0440\u0430: ${flat.text?.toString()}"
        viewModel.sendLocation(inputLocationString)
        // The change amount and second phone each become a labelled line ending in a newline, or
        // nothing when the field is blank after trimming.
        val sum = if (sum_from.text?.trim().isNullOrEmpty()) {
            ""
        } else {
            "\u0421\u0434\u0430\u0447\u0430 \u0441 " + sum_from.text + " \u0441\u043e\u043c\u043e\u0432 \n"
        }
        val additionalNumber = if (additional_number.text?.trim().isNullOrEmpty()) {
            ""
        } else {
            "\u0412\u0442\u043e\u0440\u043e\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d: " + additional_number.text + " \n"
        }

        // Order is change line, second phone, passed comment, then typed comment, with no
        // separator between the last two.
        val comment = sum + additionalNumber + com + comments.text

        val paymentMethodTitle = sharedPref.getString("payment_method_title", "")
        // The path is chosen by the label text, not the payment object; this fixed label opens the
        // dialog with null title, total and card.
        if (method_pay.text == "\u041d\u0430\u043b\u0438\u0447\u043d\u044b\u043c\u0438 \u043a\u0443\u0440\u044c\u0435\u0440\u0443") {
            ConfirmCartDialog(
                viewModel,
                this,
                comment,
                pickUpEditText.text?.toString().orEmpty(),
                null,
                null,
                null
            )
                .show()
        } else if (method_pay.text == "Balance.kg" || method_pay.text == "O!\u0414\u0435\u043d\u044c\u0433\u0438") {
            // The wallet comment drops the change line and puts newlines between its parts.
            val finalComment = "$additionalNumber\n$com\n${comments.text}"
            viewModel.confirmOrderMobileWallet(
                finalComment,
                payment!!, deliveryPrice, discountPrice, foodPrice,
                totalPrice, totalPriceWithDiscount, orderId, pickUpEditText.text?.toString().orEmpty()
            )
        } else {
            // Two fixed titles map to their own type; any other stored title, empty included,
            // becomes "cart".
            val paymentMethodType = when (paymentMethodTitle.orEmpty()) {
                "\u042d\u041b\u0421\u041e\u041c" -> "elsom"
                "MBank" -> "mbank"
                else -> "cart"
            }
            // The total is the label text up to its first space, e.g. "450 ..." gives "450"; with
            // no space the whole text is used.
            val totalPriceValue = total_price.text?.split(" ")?.firstOrNull().orEmpty()
            // A saved token with a card type goes through the confirm dialog; otherwise checkOrder
            // runs at once, passing the token even when it is empty.
            if (savedCard.length > 0 && paymentMethodType == "cart") {
                ConfirmCartDialog(
                    viewModel,
                    this,
                    comment,
                    pickUpEditText.text?.toString().orEmpty(),
                    paymentMethodTitle.orEmpty(),
                    totalPriceValue,
                    savedCard
                ).show()
            } else {
                viewModel.checkOrder(
                    comment,
                    pickUpEditText.text?.toString().orEmpty(),
                    paymentMethodTitle.orEmpty(),
                    totalPriceValue,
                    savedCard
                )
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun onResume() {
        super.onResume()
        // Payment methods are fetched on every resume, which re-runs the paymentMethod observer
        // and so refetches the cart.
        viewModel.getPaymentsMethod()
        // Skipped after returning from the payment-method screen, so the address chosen before is
        // not refreshed.
        if (!dontNeedLocationUpdate) {
            viewModel.getLastLocation()
        }
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    /**
     * Carries the prices as strings; getFragment stores them under the keys onActivityCreated
     * reads.
     */
    data class OrderConfirmationScreen(
        private val comm: String,
        private val deliveryPriceA: String,
        private val discountPriceA: String,
        private val foodPriceA: String,
        private val totalPriceA: String,
        private val totalPriceWithDiscountA: String,
        private val orderIdA: String,
        private val pickUp: Boolean,
        private val pickUpPrice: String
    ) : SupportAppScreen() {
        /**
         * Each call builds a new fragment with a fresh argument bundle.
         */
        override fun getFragment(): Fragment {
            return OrderConfirmationFragment().apply {
                arguments = bundleOf(
                    "comment" to comm,
                    "deliveryPrice" to deliveryPriceA,
                    "discountPrice" to discountPriceA,
                    "foodPrice" to foodPriceA,
                    "totalPrice" to totalPriceA,
                    "totalPriceWithDiscount" to totalPriceWithDiscountA,
                    "orderId" to orderIdA,
                    "pickUp" to pickUp,
                    "pickUpPrice" to pickUpPrice
                )
            }
        }
    }
}
