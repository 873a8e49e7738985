/*
 * Shows the rating screen for one notification. The notification is read from the arguments, the
 * rating bar starts at 5, and the comment rows come from the notification's JSON comments. Those
 * rows swap between the like and dislike lists as the rating changes. Pressing rate sends the
 * whole-number rating and the trimmed text through the view model. The view model's state drives
 * the loading dialog, and on success the screen exits both routers.
 */
package kg.kenguru.cart.ui.ratePlace

import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.model.Notification
import kg.kenguru.model.RatingComment

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

class RatePlaceFragment : BaseFragment(R.layout.layout_rate_place) {

    /**
     * Router screen that packs the notification under the "notification" key, which the view model
     * parameter block reads back.
     */
    class RatePlaceScreen(val notification: Parcelable) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return RatePlaceFragment().apply {
                arguments = bundleOf("notification" to notification)
            }
        }
    }

    /**
     * The parameter block casts the argument to Notification, stores it in notificationData and
     * passes its orderId and actionType. notificationData is only assigned by this block.
     */
    private val viewModel: RateStoreViewModel by viewModel {
        parametersOf(
            (requireArguments().getParcelable<Parcelable>("notification") as? Notification)!!.also {
                notificationData = it
            }.orderId,
            notificationData.actionType
        )
    }

    private val loadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    private val adapter = CommentsAdapter()

    /**
     * Has no value until the viewModel parameter block runs, so reading it before viewModel is
     * first used would throw.
     */
    private lateinit var notificationData: Notification

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The recycler gets its adapter before any items are added below.
        bindPostAdapter()

        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // This is the first use of viewModel here, and it comes before notificationData is read
        // below.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        // LOADING shows the dialog, DATA closes it and leaves the screen, and ERROR only closes
        // it. The message text comes through the separate error observer.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> {
                    loadingDialog.dismiss()
                    onBackPressed()
                }
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
            }
        })

        notificationData.let {
            // The rating is set before the listener is attached, so no swap fires. The like list
            // is loaded directly instead, matching the listener's branch for 5.
            requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 5f
            // Comments hold JSON for a RatingComment with like and dislike lists. When comments
            // are null or empty, no rows are shown and the listener does nothing.
            if (!it.comments.isNullOrEmpty()) {
                val ratingComments = Gson().fromJson(it.comments, RatingComment::class.java)
                requireView().findViewById<TextView>(R.id.comments_text).text =
                    requireContext().getString(R.string.like_text)
                adapter.addItems(ratingComments.like)
            }

            requireView().findViewById<RatingBar>(R.id.ratingBar).onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                    if (!notificationData.comments.isNullOrEmpty()) {
                        val ratingComments = Gson().fromJson(notificationData.comments, RatingComment::class.java)
                        // The JSON is parsed again on every change. Ratings below 4.0 show the
                        // dislike list: 3.5 shows dislike, and 4.0 shows like.
                        if (rating < 4.0) {
                            requireView().findViewById<TextView>(R.id.comments_text).text =
                                requireContext().getString(R.string.dislike_text)
                            adapter.updateItems(ratingComments.dislike)
                        } else {
                            requireView().findViewById<TextView>(R.id.comments_text).text =
                                requireContext().getString(R.string.like_text)
                            adapter.updateItems(ratingComments.like)
                        }
                    }
                }
        }

        requireView().findViewById<Button>(R.id.rate).setOnClickListener {
            // The rating is cut down to a whole number, so 4.5 becomes 4. Surrounding whitespace
            // is removed from the text.
            viewModel.storeRate(requireView().findViewById<RatingBar>(R.id.ratingBar).rating.toInt(), requireView().findViewById<EditText>(R.id.comment).text.toString().trim())
        }
    }

    private fun bindPostAdapter() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Exits the main router first, then the app router.
     */
    override fun onBackPressed() {
        viewModel.mainRouter.exit()
        viewModel.appRouter.exit()
    }
}
