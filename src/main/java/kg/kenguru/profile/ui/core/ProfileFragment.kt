/*
 * Shows the signed-in user's profile: it binds the view model's LiveData to the layout's views,
 * sends each menu click to a view-model navigation method, and reloads the profile on every
 * resume. The active-order badge is read from shared preferences, and logout runs only after the
 * user confirms a dialog.
 */
package kg.kenguru.profile.ui.core

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.KOIN_VERSION_NAME
import kg.kenguru.core.State
import kg.kenguru.profile.R
import kotlinx.android.synthetic.main.profile_fragment.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.android.support.SupportAppScreen

class ProfileFragment : BaseFragment(R.layout.profile_fragment) {

    private val viewModel by lazy {
        getViewModel<ProfileViewModel>()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers use viewLifecycleOwner, so they are removed with the view and a recreated view
        // does not stack duplicates; each error is shown as a short toast.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.avatar.observe(viewLifecycleOwner, Observer {
            avatar.setImageURI(it)
        })

        viewModel.fullname.observe(viewLifecycleOwner, Observer {
            fullname.text = it
        })

        viewModel.email.observe(viewLifecycleOwner, Observer {
            email.text = it
        })

        // true selects the shopping cart tab and false selects the profile tab; the host activity
        // must contain a BottomNavigationView with id navigation.
        viewModel.isCartCodeResult.observe(viewLifecycleOwner, Observer {
            val bottomNavigationView = requireActivity().findViewById<BottomNavigationView>(R.id.navigation)
            if (it)
                bottomNavigationView.selectedItemId = R.id.navigation_shopping_cart
            else
                bottomNavigationView.selectedItemId = R.id.navigation_profile
        })

        // Only LOADING shows the spinner, so both DATA and ERROR hide it.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            progress.visibility = if (state == State.LOADING) View.VISIBLE else View.GONE
        })

        favourites.setOnClickListener {
            viewModel.clickFavourites()
        }

        history.setOnClickListener {
            viewModel.clickHistory()
        }

        lottery.setOnClickListener {
            viewModel.clickLottery()
        }

        // Number of active orders is kept in the "store" preferences
        val preferences = requireContext().getSharedPreferences("store", Context.MODE_PRIVATE)
        // A missing key reads as 0, which hides the badge, while 3 shows "3"; the count is read
        // only here, not on resume.
        val activeOrders = preferences.getInt("active_order", 0)
        activeOrderCount.text = activeOrders.toString()
        activeOrderCount.visibility = if(activeOrders > 0) View.VISIBLE else View.GONE

        payment_methods.setOnClickListener {
            viewModel.clickPaymentMethods()
        }

        help.setOnClickListener {
            viewModel.faq()
        }

        about_app.setOnClickListener {
            viewModel.clickAboutApp()
        }

        account_settings.setOnClickListener {
            viewModel.clickAccountSettings()
        }

        become_partner.setOnClickListener {
            viewModel.clickBecomePartner()
        }

        // The avatar opens the same account settings screen as the account settings row.
        avatar.setOnClickListener {
            viewModel.clickAccountSettings()
        }


        exit.setOnClickListener {
            // Cancel only dismisses; OK logs out first, then dismisses.
            AlertDialog.Builder(requireContext())
                    .setTitle(R.string.exit_from_app)
                    .setMessage(R.string.are_you_sure_to_exit)
                    .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        viewModel.logout()
                        dialog.dismiss()
                    }.show()
        }

        // Read from a String registered in Koin's root scope under the KOIN_VERSION_NAME
        // qualifier.
        version_name.text = getKoin().rootScope.get<String>(named(KOIN_VERSION_NAME))
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the profile on each resume, on top of the load the view model starts when it
        // is created.
        viewModel.getProfile()
    }

    override fun onBackPressed() {
        viewModel.exit()
    }

    /**
     * Builds a new ProfileFragment for each navigation and stores the container name in its
     * arguments under ciceroneContainer.
     */
    class ProfileScreen(val ciceroneContainer: String) : SupportAppScreen() {

        override fun getFragment(): ProfileFragment {
            return ProfileFragment().apply {
                arguments = bundleOf("ciceroneContainer" to ciceroneContainer)
            }
        }
    }
}
