/*
 * Shows one past order passed in as a parcelled cart: its first store's name, image, tags, items,
 * price breakdown, rating and favourite heart, plus actions to delete, repeat or rate the order.
 * onActivityCreated wires view-model observers, the list adapter and the collapsing app bar, then
 * fills every view from the "cartItem" argument that OrderDetailScreen puts into the fragment's
 * arguments. The same argument is read again while the app bar scrolls, to set the collapsed
 * title.
 */
package kg.kenguru.cart.ui.orderDetail

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout

import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.core.RATING_STEP_SIZE
import kg.kenguru.core.formatTags
import kg.kenguru.core.getApiColor
import kg.kenguru.core.getColorApi
import kg.kenguru.core.toHtml
import kg.kenguru.model.Cart

import kotlinx.android.synthetic.main.fragment_order_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

class OrderDetailFragment : BaseFragment(R.layout.fragment_order_detail) {
    private val viewModel by viewModel<OrderDetailViewModel>()
    /**
     * Lazy so the dialog is built only on the first LOADING state, once a context is available.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }
    private val adapter = OrderDetailAdapter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        viewModel.error.observe(viewLifecycleOwner, Observer {
            val toast = Toast.makeText(context, it, Toast.LENGTH_SHORT)
            toast.show()
        })

        // LOADING shows the dialog and both DATA and ERROR dismiss it; any other state leaves it
        // as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> loadingDialog.dismiss()
                else -> {
                }
            }
        })
        // The adapter is attached before items are added to it below.
        initAdapter()
        setAppBar()
        val cartItem = requireArguments().getParcelable<Cart>("cartItem")
        cartItem?.let { order ->
            val restaurant = order.stores!!.first().store!!
            restaurant_name.text = restaurant.name
            val orderId = order.id
            backdrop.setImageURI(restaurant.imageUrl)
            adapter.addItems(order.stores!!.first().items)
            val listTags = mutableListOf<String?>()
            restaurant.tags?.forEach {
                listTags.add(it.name)
            }
            tags.text =
                    listTags.toString().formatTags()
            delete_order.setOnClickListener {
                DeleteOrderDialog(orderId, viewModel, this).show()
            }
            retry_order.setOnClickListener {
                viewModel.clickRepeatOrder(orderId)
            }
            rate_order.apply {
                // Elvis binds tighter than ||, so the button shows only when the order is not
                // reviewed (null counts as not reviewed) and its status equals that exact literal.
                visibility = if (order.didReview ?: false || order.status != "Завершен") View.GONE
                else View.VISIBLE
            }
            rate_order.setOnClickListener {
                viewModel.rateOrder(order)
            }
            // With equal totals a single price is shown; otherwise both the full and the
            // discounted totals are rendered.
            if (order.totalPriceWithDiscount == order.totalPrice) total_price.text =
                requireContext().getString(R.string.total_price_content, order.totalPrice).toHtml() as SpannableStringBuilder
            else {
                val totalDiscountPrice =
                        requireContext().getString(
                            R.string.total_discount_price_content, order.totalPrice,
                            order.totalPriceWithDiscount
                        ).toHtml() as SpannableStringBuilder
                // Strikes through the first N characters of the rendered text, N being the
                // discounted price string's length; for a discounted price "450", the first 3
                // characters are struck.
                totalDiscountPrice.setSpan(
                    StrikethroughSpan(),
                    0,
                    order.totalPriceWithDiscount.orEmpty().length,
                    0
                )
                total_price.text = totalDiscountPrice
            }

            delivery_price.text = order.deliveryPrice
            food_price.text = order.foodPrice

            // The delivery row is made visible only for a non-empty value; for a null or empty
            // value it is not touched.
            restaurant.delivery?.let {
                if (it.isNotEmpty()) {
                    delivery_container.visibility = View.VISIBLE
                    delivery.text = it
                }
            }

            // A null rating leaves the rating bar as it is.
            restaurant.rating?.let {
                rating.rating = it.toFloat()
                rating.stepSize = RATING_STEP_SIZE
            }

            val hearts =
                    if (restaurant.isFavorite!!) R.drawable.ic_heart_active
                    else R.drawable.ic_heart_inactive
            favorite.setImageResource(hearts)

            // The store's flag is flipped locally after each server call, so the next tap takes
            // the opposite branch.
            favorite.setOnClickListener {
                if (restaurant.isFavorite!!) {
                    viewModel.deleteFavorite(restaurant.id)
                    favorite.setImageResource(R.drawable.ic_heart_inactive)
                    restaurant.isFavorite = false
                } else {
                    viewModel.saveFavorite(restaurant.id)
                    favorite.setImageResource(R.drawable.ic_heart_active)
                    restaurant.isFavorite = true
                }
            }
        }
    }

    fun setAppBar() {
        // Collapsed test, with verticalOffset negative while scrolling up: for a height of 600 and
        // a minimum height of 150 the threshold is 300, so an offset of -350 gives 250 and
        // switches to dark icons and the toolbar title.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            // Nearly collapsed: dark icons and the store name moves into the toolbar
            if (collapsing_toolbar.height + verticalOffset < 2 * ViewCompat.getMinimumHeight(
                    collapsing_toolbar
                )
            ) {
                toolbar.navigationIcon?.setColorFilter(
                    resources.getApiColor(requireContext(), R.color.black),
                    PorterDuff.Mode.SRC_ATOP
                )
                favorite.setColorFilter(requireContext().getColorApi(R.color.colorAccent))
                restaurant_name.visibility = View.GONE
                title.visibility = View.VISIBLE
                // Reads the argument again on each offset change in this range; it needs the same
                // non-empty stores list as above.
                title.text =
                    requireArguments().getParcelable<Cart>("cartItem")?.stores!!.first().store?.name
            } else {
                toolbar.navigationIcon?.setColorFilter(
                    resources.getApiColor(requireContext(), R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
                favorite.setColorFilter(requireContext().getColorApi(R.color.coralRed))
                title.visibility = View.INVISIBLE
                restaurant_name.visibility = View.VISIBLE
            }
        })
    }

    fun initAdapter() {
        recyclerView.adapter = adapter
        recyclerView.layoutManager =
            LinearLayoutManager(context)
    }

    override fun onBackPressed() {
        viewModel.appRouter.exit()
    }

    /**
     * Uses the same "cartItem" key that the fragment reads, so the two strings must match.
     */
    data class OrderDetailScreen(val cartItem: Parcelable) : SupportAppScreen() {
        override fun getFragment() = OrderDetailFragment().apply { arguments = bundleOf("cartItem" to cartItem) }

    }
}
