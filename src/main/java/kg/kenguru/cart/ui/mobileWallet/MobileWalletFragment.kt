/*
 * Shows an order's price breakdown, taken from the fragment arguments, and starts a mobile-wallet
 * payment for a phone number the user types in. MobileWalletScreen packs its constructor values
 * into the arguments bundle, and onActivityCreated copies them into fields before the views and
 * click handlers use them. The confirm button calls one of two view model checks, chosen by the
 * payment title. The view model answers through LiveData: smsSent opens the code dialog, openLink
 * opens a browser intent and then leaves the screen, state shows or hides the progress bar, and
 * error shows a toast. confirmId keeps the id from smsSent so the dialog can send it back with the
 * entered code.
 */
package kg.kenguru.cart.ui.mobileWallet

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kg.kenguru.cart.R
import kg.kenguru.cart.ui.yourShoppingCart.State
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.showSuccessToast
import kg.kenguru.core.toHtml
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class MobileWalletFragment : BaseFragment(R.layout.fragment_mobile_wallet) {

    /**
     * Resolved through Koin on first access, so the view model is created only when
     * onActivityCreated first touches it.
     */
    private val viewModel by lazy { getViewModel<MobileWalletViewModel>() }
    private var comment = ""
    private var deliveryPrice = ""
    private var discountPrice = ""
    private var foodPrice = ""
    private var totalPrice = ""
    private var totalPriceWithDiscount = ""
    private var paymentTitle = ""
    private var paymentDescription = ""
    /**
     * Falls back to the literal "paymentId" rather than empty when the argument is missing, unlike
     * every other field here.
     */
    private var paymentId = ""
    private var orderId = ""
    /**
     * Set only by the smsSent observer and later sent back with the SMS code in showDialog.
     */
    private var confirmId = ""
    private var driverComment = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments are read before any view is filled, because the price texts and the click
        // handler below read these fields.
        comment = arguments?.getString("comment") ?: ""
        deliveryPrice = arguments?.getString("deliveryPrice") ?: ""
        discountPrice = arguments?.getString("discountPrice") ?: ""
        foodPrice = arguments?.getString("foodPrice") ?: ""
        totalPrice = arguments?.getString("totalPrice") ?: ""
        totalPriceWithDiscount = arguments?.getString("totalPriceWithDiscount") ?: ""
        paymentTitle = arguments?.getString("paymentTitle") ?: ""
        paymentDescription = arguments?.getString("paymentDescription") ?: ""
        paymentId = arguments?.getString("paymentId") ?: "paymentId"
        orderId = arguments?.getString("orderId") ?: ""
        driverComment = arguments?.getString("driverComment") ?: ""

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            viewModel.mainRouter.exit()
        }

        val sms = requireView().findViewById<TextView>(R.id.you_will_get_sms)
        // Hidden until the first wallet branch of the confirm button makes it visible.
        sms.visibility = View.GONE

        viewModel.error.observe(
            viewLifecycleOwner,
            {
                val toast = Toast.makeText(context, it, Toast.LENGTH_SHORT)
                toast.show()
            }
        )

        viewModel.smsSent.observe(
            viewLifecycleOwner,
            {
                // Stored even when empty, so an empty emission replaces any earlier id without
                // opening the dialog.
                confirmId = it
                if (it.isNotEmpty()) {
                    showDialog()
                }
            }
        )

        viewModel.state.observe(
            viewLifecycleOwner,
            {
                val progress = requireView().findViewById<ProgressBar>(R.id.progress)
                progress.visibility = if (it == State.LOADING) View.VISIBLE else View.GONE
            }
        )

        viewModel.openLink.observe(
            viewLifecycleOwner,
            { link ->
                try {
                    val openURL = Intent(Intent.ACTION_VIEW)
                    openURL.data = Uri.parse(link)
                    // If no activity can handle the URI, startActivity throws, and the toast below
                    // shows the exception message or a fixed fallback text.
                    startActivity(openURL)
                } catch (e: Exception) {
                    showSuccessToast(e.localizedMessage ?: "ошибка при оплате")
                }
                // Runs whether the intent succeeded or failed, so the screen always exits through
                // the router after a link arrives.
                onBackPressed()
            }
        )

        requireView().findViewById<TextView>(R.id.desc).text = paymentDescription


        // Plain string comparison. For example, "500" and "500" use the single-price template,
        // while "500" and "450" use the discount template.
        if (totalPriceWithDiscount == totalPrice) {
            requireView().findViewById<TextView>(R.id.total_price).text =
                requireContext()
                    .getString(R.string.total_price_content, totalPrice)
                    .toHtml() as SpannableStringBuilder
        } else {
            val content = requireContext()
                .getString(R.string.total_discount_price_content, totalPrice, totalPriceWithDiscount)
                .toHtml() as SpannableStringBuilder
            // Strikes out the first totalPrice.length characters, which matches only if the
            // rendered template starts with the original price. For "500", characters 0 to 3 are
            // struck.
            content.setSpan(StrikethroughSpan(), 0, totalPrice.length, 0)
            requireView().findViewById<TextView>(R.id.total_price).text = content
        }

        requireView().findViewById<TextView>(R.id.discount_price).text = discountPrice
        requireView().findViewById<TextView>(R.id.delivery_price).text = deliveryPrice
        requireView().findViewById<TextView>(R.id.food_price).text = foodPrice

        val paymentCallbackButton = requireView().findViewById<Button>(R.id.confirm_order)
        paymentCallbackButton.setOnClickListener {
            // Checks only that the field is not empty. The number's format is left to the view
            // model.
            if (requireView().findViewById<EditText>(R.id.number).text.isNullOrEmpty()) {
                val toast = Toast.makeText(context, "Введите номер телефона", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                // The title must match exactly. Any other title makes the button do nothing after
                // the empty check.
                if (paymentTitle == "Balance.kg") {
                    val sms = requireView().findViewById<TextView>(R.id.you_will_get_sms)
                    sms.visibility = View.VISIBLE

                    viewModel.checkOrder(
                        comment,
                        driverComment,
                        requireView().findViewById<EditText>(R.id.number).text.toString()
                    )

                } else if (paymentTitle == "O!Деньги") {
                    val packageManager = requireContext().packageManager
                    // The view model is told whether that package is present on the device, along
                    // with the order details.
                    val appInstalled = isPackageInstalled("kg.o.nurtelecom", packageManager)

                    viewModel.checkOrderOdengi(
                        comment,
                        driverComment,
                        requireView().findViewById<EditText>(R.id.number).text.toString(),
                        appInstalled
                    )
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must use one of its two
     * buttons. The entered code is sent only when the payment title is the first wallet title.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Вы получите СМС сообщение с кодом оплаты")
        builder.setCancelable(false)
        val input = EditText(context)
        input.hint = "Введите код"
        input.setPadding(32, 32, 32, 32)
        input.inputType = InputType.TYPE_CLASS_TEXT

        builder.setView(input)

        builder.setPositiveButton(
            "Oк"
        ) { dialog, _ ->
            if (input.text.isNullOrEmpty()) {
                val toast = Toast.makeText(context, "Введите sms-код", Toast.LENGTH_SHORT)
                toast.show()
            } else {
                if (paymentTitle == "Balance.kg") {
                    viewModel.checkOrderSms(
                        confirmId,
                        input.text.toString()
                    )
                }
                // Reached only when a code was entered, so an empty code shows the toast instead
                // of sending.
                dialog.cancel()
            }
        }

        builder.setNegativeButton(
            "Отменить"
        ) { dialog, _ -> dialog.cancel() }

        builder.show()
    }

    private fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent. That
            // exception turns into false, and any other exception propagates.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Leaves through the same router exit as the toolbar navigation button, so both back paths
     * behave the same.
     */
    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    /**
     * The bundle keys here must match the keys read in onActivityCreated, or the fragment silently
     * falls back to its defaults.
     */
    data class MobileWalletScreen(
        private val comm: String,
        private val deliveryPriceA: String,
        private val discountPriceA: String,
        private val foodPriceA: String,
        private val totalPriceA: String,
        private val totalPriceWithDiscountA: String,
        private val paymentTitleA: String,
        private val paymentDescriptionA: String,
        private val paymentIdA: String,
        private val orderIdA: String,
        private val driverComment: String
    ) : SupportAppScreen() {
        /**
         * Each call builds a new fragment with a fresh bundle, so no state carries over between
         * navigations.
         */
        override fun getFragment(): Fragment =
            MobileWalletFragment().apply {
                this.arguments = bundleOf(
                    "comment" to comm,
                    "deliveryPrice" to deliveryPriceA,
                    "discountPrice" to discountPriceA,
                    "foodPrice" to foodPriceA,
                    "totalPrice" to totalPriceA,
                    "totalPriceWithDiscount" to totalPriceWithDiscountA,
                    "paymentTitle" to paymentTitleA,
                    "paymentDescription" to paymentDescriptionA,
                    "paymentId" to paymentIdA,
                    "orderId" to orderIdA,
                    "driverComment" to this@MobileWalletScreen.driverComment
                )
            }
    }
}
