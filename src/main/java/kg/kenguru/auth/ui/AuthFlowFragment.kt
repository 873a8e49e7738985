/*
 * Hosts the authentication flow's screens and reflects the shared view model's progress to the
 * user. It observes the state to show or hide a loading dialog and shows each error message as a
 * short toast. Exiting the flow is delegated to the view model's router.
 */
package kg.kenguru.auth.ui

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import kg.kenguru.FlowFragment
import kg.kenguru.auth.R
import kg.kenguru.core.CR_AUTH_HOLDER
import kg.kenguru.core.LoadingDialog
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppScreen

class AuthFlowFragment : FlowFragment(R.layout.fragment_flow_auth) {

    override val navigatorHolder: NavigatorHolder by inject(named(CR_AUTH_HOLDER))
    private val viewModel: AuthViewModel by viewModel()

    /**
     * Created lazily, so the context is only required on the first state change that touches the
     * dialog.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(context!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // LOADING shows the dialog, DATA and ERROR dismiss it, and VERIFIED leaves it as it is.
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                State.LOADING -> loadingDialog.show()
                State.DATA, State.ERROR -> loadingDialog.dismiss()
                else -> {}
            }
        })
        viewModel.error.observe(this, Observer { error ->
            Toast.makeText(context, error!!, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onExit() {
        viewModel.router.finishFlow()
    }


    /**
     * Screen key that lets the router create this fragment.
     */
    class AuthScreenFlow : SupportAppScreen() {
        override fun getFragment(): Fragment = AuthFlowFragment()
    }

}
