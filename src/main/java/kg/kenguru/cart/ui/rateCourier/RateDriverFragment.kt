/*
 * Lets the user rate the driver of an order. The fragment reads a Notification from its arguments
 * and passes its order id and action type to the view model. The comment options it offers switch
 * between like and dislike lists depending on the star rating. Submitting sends the whole-star
 * rating and the trimmed comment text; the view model's state drives a loading dialog and, on
 * success, leaves the screen, while errors appear as toasts. RateDriverScreen builds the fragment
 * with the notification stored under the "notification" key that this factory reads.
 */
package kg.kenguru.cart.ui.rateCourier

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import kg.kenguru.cart.R
import kg.kenguru.cart.ui.ratePlace.CommentsAdapter
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.model.Notification
import kg.kenguru.model.RatingComment

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import ru.terrakok.cicerone.android.support.SupportAppScreen

class RateDriverFragment : BaseFragment(R.layout.layout_rate_driver) {

    private lateinit var notificationData: Notification
    /**
     * notificationData is assigned only inside this lambda, which runs on the first access of
     * viewModel. The observers below touch viewModel before the comments are parsed, so the
     * lateinit field is set by then. A missing argument, or one that is not a Notification, makes
     * the !! throw.
     */
    private val viewModel by viewModel<RateDriverViewModel> {
        val notification = requireArguments().getParcelable<Parcelable>("notification")
        notificationData = (notification as? Notification)!!
        parametersOf(notificationData.orderId, notificationData.actionType)
    }

    private val loadingDialog by lazy { LoadingDialog(requireContext()) }
    /**
     * A single adapter fills the list at start and is refilled on every rating change.
     */
    private val adapter = CommentsAdapter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // ADJUST_RESIZE lets the layout shrink above the keyboard while the comment field is being
        // edited.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        bindPostAdapter()

        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        viewModel.error.observe(viewLifecycleOwner) {
            val toast = Toast.makeText(context, it, Toast.LENGTH_SHORT)
            toast.show()
        }
        // DATA means the rating was stored, so the screen closes through onBackPressed. ERROR only
        // hides the dialog, because the message arrives separately through error.
        viewModel.state.observe(viewLifecycleOwner) {
            when (it) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> {
                    loadingDialog.dismiss()
                    onBackPressed()
                }
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
            }
        }


        // The bar starts at 5 stars, which matches the like options shown first. It is set before
        // the listener is attached, so this set does not fire the listener.
        requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        // The comments field holds JSON with separate like and dislike lists; an empty or null
        // field offers no options.
        val comments = Gson().fromJson(notificationData.comments, RatingComment::class.java)
        requireView().findViewById<TextView>(R.id.comments_text).text =
            requireContext().getString(R.string.like_text)
        adapter.addItems(comments?.like ?: emptyList())




        // The JSON is parsed again on each change. For example, a rating of 3.5 shows the dislike
        // list and 4.0 shows the like list.
        requireView().findViewById<RatingBar>(R.id.ratingBar)
            .setOnRatingBarChangeListener { _, rating, _ ->
                val ratingComments = Gson().fromJson(notificationData.comments, RatingComment::class.java)
                // Ratings below 4 offer the "dislike" comment options
                if (rating < 4) {
                    requireView().findViewById<TextView>(R.id.comments_text).text =
                        requireContext().getString(R.string.dislike_text)
                    adapter.updateItems(ratingComments?.dislike ?: emptyList())
                } else {
                    requireView().findViewById<TextView>(R.id.comments_text).text =
                        requireContext().getString(R.string.like_text)
                    adapter.updateItems(ratingComments?.like ?: emptyList())
                }
            }


        requireView().findViewById<Button>(R.id.rate).setOnClickListener {
            // toInt truncates, so a bar showing 3.5 stars sends 3.
            val rate = requireView().findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
            viewModel.storeRate(
                rate,
                requireView().findViewById<EditText>(R.id.comment).text.toString().trim()
            )
        }
    }

    private fun bindPostAdapter() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            adapter
    }


    override fun onBackPressed() {
        viewModel.exit()
    }


    /**
     * The "notification" key must match the one read when the view model is created.
     */
    class RateDriverScreen(val notification: Parcelable) : SupportAppScreen() {
        override fun getFragment() = RateDriverFragment().apply {
            arguments = bundleOf("notification" to notification)
        }
    }
}
