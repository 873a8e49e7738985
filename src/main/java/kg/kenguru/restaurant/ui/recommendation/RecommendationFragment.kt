/*
 * Shows one recommendation (title, description and a list of stores), taken either from a
 * Recommendation passed in the arguments or fetched by id through RecommendationViewModel. Each
 * nested screen puts only one argument key, "recommendation" or "id", and onActivityCreated
 * branches on which is present. A passed object fills the views at once, while an id starts a
 * fetch whose result reaches the recommendation observer and fills the same views. Store taps and
 * back navigation are handed to the view model's router.
 */
package kg.kenguru.restaurant.ui.recommendation

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.feature_restaurant.R
import kg.kenguru.model.Recommendation
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen

class RecommendationFragment : BaseFragment(R.layout.fragment_recommendation) {

    private val viewModel: RecommendationViewModel by viewModel {
        parametersOf()
    }

    /**
     * Tapping a store passes its id to the view model, which navigates to that place's screen.
     */
    private val placesAdapter = RecommendationAdapter { placeId ->
        viewModel.selectPlace(placeId)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { onBackPressed() }

        bindAdapter()

        // A missing argument, or one that is not a Recommendation, becomes null, so the text views
        // below are given null text.
        val recommendation = arguments?.getSerializable("recommendation").run {
            if (this is Recommendation) this else null
        }
        arguments?.getString("id")?.let {
            // When only an id was passed, recommendation is null here, so the fetch is never
            // treated as a category.
            viewModel.fetchRecommendation(it, recommendation?.isCategory ?: false)
        }

        requireView().findViewById<TextView>(R.id.title).text = recommendation?.title
        requireView().findViewById<TextView>(R.id.titleTV).text = recommendation?.title
        requireView().findViewById<TextView>(R.id.descTV).text = recommendation?.description
        recommendation?.stores?.let { placesAdapter.addItems(it) }

        viewModel.state.observe(viewLifecycleOwner) { state ->
            requireView().findViewById<ProgressBar>(R.id.progressbar).apply {
                // Both DATA and ERROR hide the bar; only LOADING shows it.
                visibility = if (state == State.LOADING) View.VISIBLE else View.GONE
            }
        }

        viewModel.recommendation.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.title).text = it.title
            requireView().findViewById<TextView>(R.id.titleTV).text = it.title
            requireView().findViewById<TextView>(R.id.descTV).text = it.description
            it.stores?.let { stores -> placesAdapter.addItems(stores) }
        }
    }

    private fun bindAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = placesAdapter
        }
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

    class RecommendationScreen(private val recommendation: Serializable) : SupportAppScreen() {
        override fun getFragment(): Fragment = RecommendationFragment().apply {
            arguments = bundleOf("recommendation" to recommendation)
        }
    }

    class RecommendationScreenById(private val recommendationId: String) : SupportAppScreen() {
        override fun getFragment(): Fragment = RecommendationFragment().apply {
            arguments = bundleOf("id" to recommendationId)
        }
    }
}
