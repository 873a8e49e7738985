/*
 * Collects a name, phone and email for a driver partner request and passes them to
 * BecomePartnerDriverViewModel on submit. The view model's state drives a loading dialog and its
 * error stream becomes toasts. On success a non-cancellable dialog confirms the request, and its
 * OK button exits the screen.
 */
package kg.kenguru.profile.ui.becomePartnerDriver

import android.os.Bundle
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel

import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.core.digitsOnly
import kg.kenguru.profile.R

import ru.terrakok.cicerone.android.support.SupportAppScreen
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

class BecomePartnerDriverFragment : BaseFragment(R.layout.become_partner_driver) {
    private val viewModel: BecomePartnerDriverViewModel by viewModel()
    /**
     * Built on first use, inside the state observer, so the fragment must still be attached when
     * the first state arrives.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(context!!) }


    object BecomePartnerDriverScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = BecomePartnerDriverFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Resize mode shrinks the window when the keyboard opens, so the lower fields and the
        // submit button stay reachable.
        activity!!.window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { onBackPressed()}
        viewModel.state.observe(this) {
            when (it) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> {
                    loadingDialog.dismiss()
                    showUpdateDialog()
                }
                // Only the dialog is closed here, because the failure text arrives through the
                // error observer below.
                State.ERROR -> loadingDialog.dismiss()
            }
        }
        viewModel.error.observe(this) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        // Underscores in the raw mask string mark the typed digits. The terminated mask stops
        // input once every slot is filled, and hiding the hardcoded head keeps the fixed prefix
        // out of view until typing starts.
        val slots = PhoneNumberUnderscoreSlotsParser()
            .parseSlots(getString(R.string.phone_raw_mask))
        val phoneInputMask = MaskImpl.createTerminated(slots)
        phoneInputMask.isHideHardcodedHead = true
        MaskFormatWatcher(phoneInputMask)
            .installOn(requireView().findViewById<EditText>(R.id.phone))
        requireView().findViewById<Button>(R.id.submit)
            .setOnClickListener {
                // The phone text carries mask formatting, so it goes through digitsOnly before the
                // view model validates it.
                viewModel.becomePartnerDriver(
                    requireView().findViewById<EditText>(R.id.fullName).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.phone).text.toString().trim().digitsOnly(),
                    requireView().findViewById<EditText>(R.id.email).text.toString().trim()
                )
            }
    }

    /**
     * With cancelling turned off, OK is the only way out, and it exits through the router.
     */
    private fun showUpdateDialog() {
        AlertDialog.Builder(context!!)
            .setCancelable(false)
            .setMessage(getString(R.string.request_successfully_sent))
            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                onBackPressed()
            }.show()
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }
}
