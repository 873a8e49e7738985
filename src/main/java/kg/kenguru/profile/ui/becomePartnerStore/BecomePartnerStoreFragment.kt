/*
 * Shows a form for a store partnership request and sends its five trimmed fields to
 * BecomePartnerStoreViewModel when submit is tapped. The view model's state LiveData controls a
 * loading dialog. On DATA it also opens a non-cancelable success dialog whose OK button leaves the
 * screen. Error messages arrive on a separate LiveData and appear as toasts. The phone field is
 * masked while the user types, and only its digits are sent.
 */
package kg.kenguru.profile.ui.becomePartnerStore

import android.os.Bundle
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.core.digitsOnly
import kg.kenguru.profile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

class BecomePartnerStoreFragment : BaseFragment(R.layout.become_partner_store) {

  private val viewModel: BecomePartnerStoreViewModel by lazy { getViewModel<BecomePartnerStoreViewModel>() }
  /**
   * Created on first use, so context!! is only evaluated when a state change first needs the
   * dialog.
   */
  private val loadingDialog by lazy { LoadingDialog(context!!) }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The window is resized for the soft keyboard instead of being panned over the form.
    activity!!.window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

    requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
      onBackPressed()
    }

    // LOADING shows the dialog. DATA and ERROR both dismiss it, and only DATA opens the success
    // dialog. Any other state changes nothing.
    viewModel.state.observe(this, Observer {
      when (it) {
        State.LOADING -> {
          loadingDialog.show()
        }
        State.DATA -> {
          loadingDialog.dismiss()
          showUpdateDialog()
        }
        State.ERROR -> {
          loadingDialog.dismiss()
        }
        else -> {
          // do nothing
        }
      }
    })

    // Both the empty-field message and repository failures from the view model are shown here.
    viewModel.error.observe(this, Observer { msg ->
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    })

    // phone input mask
    val phone = requireView().findViewById<EditText>(R.id.phone)
    val numberUnderscoreSlotsParser = PhoneNumberUnderscoreSlotsParser()

    // The slots come from the phone_raw_mask resource, read by a parser that treats underscores as
    // digit slots.
    val phoneMask = numberUnderscoreSlotsParser.parseSlots(getString(R.string.phone_raw_mask))

    // A terminated mask accepts no more characters than it has slots, and
    // setHideHardcodedHead(true) keeps the fixed leading part of the mask hidden.
    val phoneInput = MaskImpl.createTerminated(phoneMask).apply { setHideHardcodedHead(true) }

    val listener = MaskFormatWatcher(phoneInput)
    listener.installOn(phone)

    requireView().findViewById<Button>(R.id.submit_btn).setOnClickListener {
      // Each value is trimmed, and digitsOnly strips the mask's separators from the phone. If any
      // value is blank, the view model rejects the whole call.
      viewModel.becomePartnerStore(
        address = requireView().findViewById<EditText>(R.id.address).text.toString().trim(),
        email = requireView().findViewById<EditText>(R.id.email).text.toString().trim(),
        fio = requireView().findViewById<EditText>(R.id.fullName).text.toString().trim(),
        name = requireView().findViewById<EditText>(R.id.storeName).text.toString().trim(),
        phone = requireView().findViewById<EditText>(R.id.phone).text.toString().trim().digitsOnly()
      )
    }
  }

  private fun showUpdateDialog() {
    // Because the dialog cannot be cancelled, OK is the only way out, and it leaves the screen
    // like the toolbar's back button.
    AlertDialog.Builder(context!!)
      .setCancelable(false)
      .setMessage(getString(R.string.request_successfully_sent))
      .setPositiveButton(getString(R.string.ok)) { _, _ ->
        onBackPressed()
      }.show()
  }

  /**
   * Both the toolbar and the success dialog exit through the router held by the view model.
   */
  override fun onBackPressed() {
    viewModel.mainRouter.exit()
  }

  /**
   * Screen for the navigation router that builds a new fragment each time it is opened.
   */
  object BecomePartnerStoreScreen : SupportAppScreen() {
    override fun getFragment(): Fragment? {
      return BecomePartnerStoreFragment()
    }
  }
}
