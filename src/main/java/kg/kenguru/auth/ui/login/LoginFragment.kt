/*
 * Collects a phone number through a masked input and passes its digits to LoginViewModel, which
 * runs the request and the navigation. The fragment observes the view model's error and state:
 * errors become short toasts, LOADING shows a loading dialog, and DATA or ERROR dismisses it. The
 * keyboard's done action and the next button run the same check. Text that still holds a
 * placeholder is refused; otherwise the fragment calls clickNext and hides the keyboard. Pausing
 * clears the input, and a back press goes to the view model's exit.
 */
package kg.kenguru.auth.ui.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kg.kenguru.auth.R
import kg.kenguru.auth.ui.State
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.digitsOnly
import kg.kenguru.core.onActionDone
import kg.kenguru.core.showKeyboard
import kotlinx.android.synthetic.main.login_fragment.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser
import ru.tinkoff.decoro.watchers.MaskFormatWatcher

/**
 * Authorization using particular phone number.
 * @see [LoginViewModel]
 */
internal class LoginFragment : BaseFragment(R.layout.login_fragment) {

    /**
     * Created on first access, which happens in onActivityCreated.
     */
    private val viewModel by lazy {
        getViewModel<LoginViewModel>()
    }

    /**
     * Built lazily with a non-null context, so first access must come after the fragment is
     * attached; the state observer shows and dismisses this one instance.
     */
    private val loadingDialog by lazy {
        LoadingDialog(context!!)
    }

    /**
     * Navigation entry for this screen; each getFragment call builds a new LoginFragment with an
     * empty argument bundle.
     */
    class LoginScreen : SupportAppScreen() {

        override fun getFragment(): Fragment {
            return LoginFragment().apply {
                arguments = bundleOf()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Resize mode makes the layout shrink when the soft keyboard opens, so the keyboard does
        // not cover it.
        activity!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // Each digit not typed yet shows as '*', which the checks below refuse.
        MaskFormatWatcher(MaskImpl.createTerminated(PhoneNumberUnderscoreSlotsParser().parseSlots(getString(R.string.phone_raw_mask))).apply {
            placeholder = '*'
            isShowingEmptySlots = true
            isHideHardcodedHead = true
        }).installOn(phone_input)
        phone_input.showKeyboard()
        // Both observers are bound to the view's lifecycle, so they stop when the view is
        // destroyed.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                State.DATA, State.ERROR -> loadingDialog.dismiss()
                State.LOADING -> loadingDialog.show()
            }
        }

        // Same check as the next button: a '*' left in the text means a digit is missing, so only
        // a fully filled mask reaches clickNext, stripped to its digits.
        phone_input.onActionDone {
            // A missing view or text falls back to an empty string, which has no '*' and passes
            // the check; clickNext then reports the empty-phone error.
            val phone = phone_input?.text?.toString() ?: ""
            if (!phone.contains("*")){
                viewModel.clickNext(phone.digitsOnly())
                // The keyboard is hidden only after a number is submitted, and stays open when the
                // number is refused so it can be corrected.
                hideKeyboard()
            }
            else Toast.makeText(context,"Введите правильный номер", Toast.LENGTH_SHORT).show()
        }

        next_btn.setOnClickListener {
            val phone = phone_input?.text?.toString() ?: ""
            if (!phone.contains("*")){
                viewModel.clickNext(phone.digitsOnly())
                hideKeyboard()
            }
            else
                Toast.makeText(context,"Введите правильный номер", Toast.LENGTH_SHORT).show()
        }
        // Opens the agreement page in an external viewer through ACTION_VIEW.
        textView.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/agreement.html")))
        }

    }

    override fun onPause() {
        super.onPause()
        // The entered number is cleared each time the fragment pauses, so the mask is empty when
        // the user returns.
        phone_input?.text?.clear()
    }

    private fun hideKeyboard() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            phone_input.windowToken,
            0
        )
    }

    /**
     * Back navigation is handed to the view model, which owns the router.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }




}
