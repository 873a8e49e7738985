/*
 * Loads lottery entries through OrderViewModel once the activity is created, then reacts to three
 * LiveData streams from it. Errors show as a short toast, the state stream toggles the progress
 * bar, and the list stream fills the adapter and the counter text. Row taps go to the view model,
 * and the toolbar's navigation button and back presses both call the view model's main router
 * exit.
 */
package kg.kenguru.profile.ui.lottery

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.State
import kg.kenguru.profile.R

import org.koin.androidx.viewmodel.ext.android.getViewModel

import ru.terrakok.cicerone.android.support.SupportAppScreen

class OrderFragment : BaseFragment(R.layout.order_fragment) {

    /**
     * Resolved through Koin on first use, which happens in onActivityCreated or in a row tap.
     */
    private val viewModel by lazy { getViewModel<OrderViewModel>() }
    /**
     * Built with the fragment, but it reaches the view model only when a row is tapped.
     */
    private val adapter = OrderAdapter {
        viewModel.onItemClick(it)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.title).text = "Количество билетов"
        // Calling this on each recreation is allowed, because the view model skips the call while
        // a load is still running.
        viewModel.getLottery()

        initAdapter()

        // Observers use viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                State.LOADING -> requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                // DATA and ERROR both end loading, so either one hides the progress bar.
                State.DATA,
                State.ERROR -> requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        })

        viewModel.lottery.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                adapter.addItems(it)
                // The counter text ends with the list size, so five entries add 5.
                requireView().findViewById<TextView>(R.id.text_counter).text = "Количесто билетов за выбранные период - " + it.size
            }
        })

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * LinearLayoutManager lays rows out vertically by default.
     */
    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        val llm = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = llm
    }

    /**
     * Gives the Cicerone router a new OrderFragment on each navigation.
     */
    object OrderScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return OrderFragment()
        }
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }

}
