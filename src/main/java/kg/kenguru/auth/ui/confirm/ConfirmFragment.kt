/*
 * Drives the SMS-code confirmation screen. The fragment reads the phone number from its arguments,
 * passes it to the view model through Koin, and forwards typed codes and resend taps to it.
 * Messages from the view model appear as toasts, and its state shows or dismisses a loading
 * dialog. A one-minute countdown hides the resend button until it ends, and each resend tap
 * cancels the running timer and starts a new one. The nested screen class builds the fragment with
 * the argument bundle the view model depends on.
 */
package kg.kenguru.auth.ui.confirm

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kg.kenguru.auth.R
import kg.kenguru.auth.ui.State
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.onActionDone
import kg.kenguru.core.onTextChanged
import kg.kenguru.core.showKeyboard
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.terrakok.cicerone.android.support.SupportAppScreen
import java.util.concurrent.TimeUnit

class ConfirmFragment : BaseFragment(R.layout.confirm_fragment) {

    /**
     * The "phoneNumber" argument must be present, as ConfirmScreen sets it; without it the first
     * access to the view model throws.
     */
    private val viewModel: ConfirmViewModel by viewModel {
        parametersOf(arguments!!.getString("phoneNumber")!!)
    }

    private var countDownTimer: CountDownTimer? = null

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(context!!) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Resize mode makes the layout shrink above the keyboard that is opened on the next step.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        view!!.findViewById<EditText>(R.id.activation_code).showKeyboard()

        observeViewModel()

        // Kept in a field so a resend tap and onDestroy can cancel it; otherwise two timers would
        // both write the countdown text.
        countDownTimer = startCountDownTimer()

        requireView().findViewById<TextView>(R.id.resend_code).setOnClickListener {
            // The previous timer's onFinish hid the countdown text, so it is shown again before
            // restarting.
            view!!.findViewById<TextView>(R.id.countdown_timer).visibility = View.VISIBLE
            viewModel.clickResendCode()
            countDownTimer?.cancel()
            countDownTimer = startCountDownTimer()
        }

        // Submit automatically shortly after a full 6-digit code has been entered
        view!!.findViewById<EditText>(R.id.activation_code).onTextChanged {
            // Runs each time the text becomes exactly six characters. Editing back to six posts
            // another delayed submit; one that runs after the view is gone does nothing.
            if (it.toString().length == 6) {
                // Handler() binds to this thread's looper, here the main thread, so clickNext runs
                // on it one second later.
                Handler().postDelayed({
                    clickNext()
                    hideKeyboard()
                }, 1000)
            }
        }

        view!!.findViewById<EditText>(R.id.activation_code).onActionDone {
            clickNext()
        }
    }

    private fun clickNext() {
        // Returns without submitting when the fragment no longer has a view, as with a delayed
        // auto-submit.
        if (view?.findViewById<EditText>(R.id.activation_code) == null) return

        viewModel.clickConfirm(
            view!!.findViewById<EditText>(R.id.activation_code).text.toString()
        )
    }

    /**
     * Back presses go to the view model instead of the default fragment pop.
     */
    override fun onBackPressed() {
        viewModel.exit()
    }

    private fun observeViewModel() {

        // Every message, including success notices from the view model, is shown as a short toast.
        viewModel.error.observe(this) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }

        viewModel.state.observe(this) {
            when (it) {
                // LOADING shows the dialog, and both DATA and ERROR dismiss it, so each finished
                // request closes it.
                State.LOADING -> loadingDialog.show()
                State.DATA    -> loadingDialog.dismiss()
                State.ERROR   -> loadingDialog.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling here stops later ticks from calling requireView(), which would throw once the
        // view is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun startCountDownTimer(): CountDownTimer {
        // Runs for 60 000 ms in total, with one tick every 1 000 ms.
        return object : CountDownTimer(TimeUnit.MINUTES.toMillis(1), TimeUnit.SECONDS.toMillis(1)) {
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.countdown_timer)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.resend_code)?.isClickable = true
                requireView().findViewById<TextView>(R.id.resend_code)?.visibility = View.VISIBLE
            }

            override fun onTick(millisUntilFinished: Long) {
                // toSeconds truncates: 42 500 ms left gives "42", and 5 000 ms gives "05".
                val countDownTime = String.format(
                    "%02d",
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                )
                requireView().findViewById<TextView>(R.id.countdown_timer)?.text =
                    getString(R.string.resend_code_after_a_while, countDownTime)
                // Resend stays hidden on every tick; only onFinish shows it again and makes it
                // clickable.
                requireView().findViewById<TextView>(R.id.resend_code)?.visibility = View.GONE
            }
        }.start()
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Context and view may both be null when a delayed submit runs late, and the safe calls
        // then do nothing.
        imm?.hideSoftInputFromWindow(view?.findViewById<EditText>(R.id.activation_code)?.windowToken, 0)
    }

    /**
     * Cicerone screen for this fragment; its "phoneNumber" key must match the key read when the
     * view model is created.
     */
    class ConfirmScreen(val phoneNumber: String) : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return ConfirmFragment().apply { arguments = bundleOf("phoneNumber" to phoneNumber) }
        }
    }

}
