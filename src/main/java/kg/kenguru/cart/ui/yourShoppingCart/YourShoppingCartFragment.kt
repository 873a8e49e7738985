/*
 * Shows the shopping cart by observing the LiveData of YourShoppingCartViewModel and writing each
 * value into views looked up by id on every emission. Taps on cart items come in through the
 * adapter's listener and go straight to the view model, and so do the buttons and the pickup
 * switch. onActivityCreated reads the stored payment method id before onResume runs, so every
 * fetchCart call gets that id. The cutlery counter is kept only in the views, and its value is
 * read once, when the order is confirmed, to build the comment passed to confirmOrder.
 */
package kg.kenguru.cart.ui.yourShoppingCart

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.toHtml
import kg.kenguru.core.view.VerticalSpaceItemDecoration

import ru.terrakok.cicerone.android.support.SupportAppScreen

import org.koin.androidx.viewmodel.ext.android.viewModel

class YourShoppingCartFragment : BaseFragment(R.layout.fragment_your_shopping_cart) {

    private val viewModel by viewModel<YourShoppingCartViewModel>()
    /**
     * Filled from the "store" preferences under "payment_method_id", with "" when the key is
     * missing, and passed to fetchCart on every resume.
     */
    private var currentPmId: String? = null

    /**
     * Increase and decrease both go to the same changeDishCount call with the count the adapter
     * supplies, so the fragment does no counting of its own.
     */
    private val cartItemClickListener = object : OnCartItemClickListener {
        override fun onItemDelete(itemId: String) {
            viewModel.deleteItem(itemId)
        }

        override fun onItemIncrease(menuId: String, count: Int) {
            viewModel.changeDishCount(menuId, count)
        }

        override fun onItemDecrease(menuId: String, count: Int) {
            viewModel.changeDishCount(menuId, count)
        }

        override fun onItemClick(placeId: String) {
            viewModel.onDishClick(placeId)
        }
    }
    /**
     * Built when the fragment is constructed, attached in initAdapter, and filled through addItems
     * on each stores emission.
     */
    private val adapter = ShoppingCartAdapter(cartItemClickListener)

    @SuppressLint("DefaultLocale", "SetTextI18n", "CutPasteId")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs before any observer is registered, and onResume always comes after
        // onActivityCreated, so the first fetchCart already sees this value.
        val sharedPref =
            requireContext().getSharedPreferences("store", Context.MODE_PRIVATE)
        currentPmId =
            sharedPref.getString("payment_method_id", "")

        initAdapter()

        viewModel.error.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        // LOADING only shows the progress bar, and only DATA and EMPTY hide it again. ERROR
        // changes no visibility and only shows a toast.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                State.LOADING -> loadingScreen()

                State.DATA -> dataScreen()

                State.ERROR -> errorScreen()

                State.EMPTY -> emptyScreen()

                else -> {}
            }
        }

        // Each discounted total also calls onResume on the ancestor three levels up. The safe
        // calls skip this when that ancestor does not exist.
        viewModel.totalPriceWithDiscount.observe(viewLifecycleOwner) { dPrice ->
            parentFragment?.parentFragment?.parentFragment?.onResume()
            // A totalPrice observer is registered inside each discounted-price emission, in place
            // of the previous one, so the label is only drawn once both values have arrived, and
            // dPrice is the value from the enclosing emission.
            viewModel.totalPrice.removeObservers(viewLifecycleOwner)
            viewModel.totalPrice.observe(viewLifecycleOwner) { tPrice ->
                if (dPrice == tPrice) {
                    val text = (
                        requireContext().getString(
                            R.string.total_price_content,
                            tPrice
                        )
                    ).toHtml() as SpannableStringBuilder
                    requireView().findViewById<TextView>(R.id.total_price).text =
                        text

                } else {
                    val textPriceWithDiscount = (
                        requireContext().getString(
                            R.string.total_discount_price_content,
                            tPrice,
                            dPrice
                        )
                    ).toHtml() as SpannableStringBuilder
                    // The strikethrough covers the old price, the first tPrice.length characters
                    // of the rendered text.
                    textPriceWithDiscount.setSpan(
                        StrikethroughSpan(), 0,
                        tPrice.length,
                        0
                    )

                    requireView().findViewById<TextView>(R.id.total_price).text =
                        textPriceWithDiscount
                }
            }
        }

        viewModel.foodPrice.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.food_price).text = it
        }
        // Only true is acted on. Once shown, the reminder stays until an empty cart, a tap on
        // close or emptyScreen hides it.
        viewModel.cartHasMoreOnePlace.observe(viewLifecycleOwner) {
            if (it) {
                val container =
                    requireView().findViewById<ConstraintLayout>(R.id.remind_container)
                container.visibility = VISIBLE
            }
        }

        // A false value leaves the reminder as it is.
        viewModel.isCartEmpty.observe(viewLifecycleOwner) {
            if (it) {
                val container =
                    requireView().findViewById<ConstraintLayout>(R.id.remind_container)
                container.visibility = GONE
            }
        }


        viewModel.deliveryPrice.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.delivery_price).text = it
        }
        viewModel.discountPrice.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.discount_price).text = it
        }
        viewModel.stores.observe(viewLifecycleOwner) {
            adapter.addItems(it)
        }
        viewModel.deliveryPickUpPrice.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.delivery_pickUp_price).text = it
        }
        // Setting isChecked on switch2 fires its change listener only when the state actually
        // changes, and that listener sends the same value back through viewModel.pickUp.
        viewModel.deliveryPickUpOption.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.delivery_pickUp_price).visibility =
                if (it) VISIBLE else GONE
            requireView().findViewById<TextView>(R.id.textView90).visibility =
                if (it) VISIBLE else GONE
            val view = requireView().findViewById<View>(R.id.view20)
            if (it) {
                view.visibility = VISIBLE
            } else {
                view.visibility = GONE
            }
            val switcher = requireView().findViewById<Switch>(R.id.switch2)
            switcher.isChecked = it
        }
        // The dialog gets the view model and this fragment, and it handles the clearing itself.
        requireView().findViewById<Button>(R.id.clean_cart).setOnClickListener {
            CleanCartConfirmDialog(viewModel, this).show()
        }

        // The cutlery count is sent only as text inside the order comment.
        requireView().findViewById<Button>(R.id.confirm_order).setOnClickListener {
            var comment = ""
            // Empty or non-numeric text counts as 0, which leaves the comment empty, and so does
            // switch1 turned off. For 3 the comment is "\n3 шт - столовые приборы\n".
            val cutleryQuantity = if (!requireView().findViewById<Switch>(R.id.switch1).isChecked) 0 else
                requireView().findViewById<TextView>(R.id.count_Item).text.toString()
                    .toIntOrNull() ?: 0
            if (cutleryQuantity > 0)
                comment = "\n" +
                        "$cutleryQuantity шт - столовые приборы\n"

            viewModel.confirmOrder(
                comment
            )
        }
        // The reminder is hidden only in the views, so the next true from cartHasMoreOnePlace
        // shows it again.
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            val container =
                requireView().findViewById<ConstraintLayout>(R.id.remind_container)
            container.visibility = GONE

        }
        // INVISIBLE rather than GONE keeps the counter's space in the layout while switch1 is off.
        requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<TextView>(R.id.textViewItem).visibility =
                if (isChecked) VISIBLE
                else INVISIBLE
            requireView().findViewById<TextView>(R.id.count_Item).visibility =
                if (isChecked) VISIBLE
                else INVISIBLE
            requireView().findViewById<ImageView>(R.id.increase_count_Item).visibility =
                if (isChecked) VISIBLE
                else INVISIBLE
            requireView().findViewById<ImageView>(R.id.decrease_count_Item).visibility =
                if (isChecked.not()) INVISIBLE
                else VISIBLE
        }
        // The check runs before the increment, so the count stops at 16: 15 becomes 16, and at 16
        // the tap does nothing.
        requireView().findViewById<ImageView>(R.id.increase_count_Item)
            .setOnClickListener {
                if (requireView().findViewById<TextView>(R.id.count_Item).text.toString()
                        .toInt() > 15
                ) return@setOnClickListener
                requireView().findViewById<TextView>(R.id.count_Item).text =
                    (requireView().findViewById<TextView>(R.id.count_Item).text.toString()
                        .toInt() + 1).toString()

            }
        // Above 1 the count goes down by one. At 1 the count stays as it is, and switch1 is turned
        // off instead, which hides the counter through the listener above.
        requireView().findViewById<ImageView>(R.id.decrease_count_Item)
            .setOnClickListener {
                if (requireView().findViewById<TextView>(R.id.count_Item).text.toString()
                        .toInt() > 1
                ) {
                    requireView().findViewById<TextView>(R.id.count_Item).text =
                        (requireView().findViewById<TextView>(R.id.count_Item).text.toString()
                            .toInt() - 1).toString()
                } else {
                    requireView().findViewById<Switch>(R.id.switch1).isChecked =
                        false
                }
            }
        requireView().findViewById<Switch>(R.id.switch2).setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.pickUp(isChecked)
        }

    }

    /**
     * The cart is fetched again each time the fragment resumes, and then the ancestor two levels
     * up is resumed, one level fewer than in the other calls.
     */
    override fun onResume() {
        super.onResume()
        viewModel.fetchCart(currentPmId)
        parentFragment?.parentFragment?.onResume()
    }

    /**
     * Back navigation is left entirely to the view model.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }

    private fun errorScreen() {
        Toast.makeText(context, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
    }

    /**
     * The progress bar and placeholder are hidden and the list container is shown. The reminder is
     * left alone, since its own observers control it.
     */
    private fun dataScreen(): Unit = with(requireView()) {
        findViewById<ProgressBar>(R.id.progress).visibility = GONE
        findViewById<LinearLayout>(R.id.container).visibility = VISIBLE
        findViewById<ConstraintLayout>(R.id.placeholder_container).visibility = GONE
    }

    /**
     * Besides switching to the placeholder, this hides the reminder and resumes the ancestor three
     * levels up, as the discounted-total observer also does.
     */
    private fun emptyScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = GONE
        requireView().findViewById<LinearLayout>(R.id.container).visibility = GONE
        requireView().findViewById<ConstraintLayout>(R.id.remind_container).visibility = GONE

        requireView().findViewById<ConstraintLayout>(R.id.placeholder_container).visibility =
            VISIBLE
        parentFragment?.parentFragment?.parentFragment?.onResume()
    }

    private fun loadingScreen() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = VISIBLE
    }

    /**
     * Sets 20 of vertical spacing between items, then the shared adapter and a vertical linear
     * layout manager.
     */
    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(VerticalSpaceItemDecoration(20))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
    }

    /**
     * Router screen that creates a new cart fragment with an empty arguments bundle each time it
     * is opened.
     */
    class YourShoppingCartScreen : SupportAppScreen() {
        override fun getFragment(): YourShoppingCartFragment {
            val fragment = YourShoppingCartFragment()
            fragment.arguments = bundleOf()
            return fragment
        }
    }
}
