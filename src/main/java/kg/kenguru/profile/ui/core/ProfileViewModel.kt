/*
 * Loads the current user's profile from the repository in a coroutine and publishes its parts as
 * LiveData for the profile screen, while saving phone, email and ID to the account manager. A
 * shared state value moves to LOADING, then to DATA or ERROR, and failures post their error
 * message. Each remaining method pushes a screen on the main router, except logout, which clears
 * the account and replaces the app root with the auth flow.
 */
package kg.kenguru.profile.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import kg.kenguru.core.BASE_URL
import kg.kenguru.core.BaseCoreViewModel
import kg.kenguru.core.CR_PROFILE_ROUTER
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.navigation.KNRouter
import kg.kenguru.model.Profile
import kg.kenguru.profile.repository.ProfileRepository
import kotlinx.coroutines.launch
import org.koin.core.inject
import org.koin.core.qualifier.named

class ProfileViewModel(private val accountManager: AccountManager,
                       private val repo: ProfileRepository,
                       private val baseURL: String) : BaseCoreViewModel() {

    private val _fullname = MutableLiveData<String?>()
    val fullname: LiveData<String?>
        get() = _fullname

    private val _email = MutableLiveData<String?>()
    val email: LiveData<String?>
        get() = _email

    private val _avatar = MutableLiveData<String?>()
    /**
     * Mapped only while observed, it puts BASE_URL in front of the stored image path, so
     * "img/a.png" becomes BASE_URL followed by "img/a.png".
     */
    val avatar: LiveData<String> = Transformations.map(_avatar) {
            BASE_URL + it
        }

    private val _isCartCodeResult = MutableLiveData<Boolean>()
    val isCartCodeResult : LiveData<Boolean>
        get() = _isCartCodeResult

    var profile = SingleLiveEvent<Profile>()

    override val router: KNRouter by inject(named(CR_PROFILE_ROUTER))

    init {
        // Loads once on creation; the fragment also calls getProfile on every resume.
        getProfile()
    }

    fun getProfile() {
        launch {
            _state.value = State.LOADING
            when (val result = repo.getProfile()) {
                is Success -> result.data.let {
                    profile.value = it

                    accountManager.savePhone(it.phone)
                    accountManager.saveEmail(it.email)
                    accountManager.saveProfileID(it.id)

                    // Falls back to the phone number when no name is set
                    val fullname: String = it.name + " " + it.surname
                    // Name and surname are joined with a space, so two empty parts give " " and
                    // the phone is shown instead; "Ann" with an empty surname gives "Ann " and is
                    // kept.
                    if (fullname.isNullOrEmpty() || fullname == " ")
                        _fullname.value = it.phone
                    else
                        _fullname.value = fullname

                    _avatar.value = it.image

                    _email.value = it.email
                    // DATA is set last, after every field, so the spinner hides only once the
                    // screen is filled.
                    _state.value = State.DATA
                }
                is Failure -> {
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
        }
    }

    fun logout() {
        accountManager.logout()
        // newRootScreen drops the current navigation stack, so back cannot return to the profile.
        appRouter.newRootScreen(screens.authFlow())
    }

    fun clickFavourites() {
        mainRouter.navigateTo(screens.favourites())
    }

    fun clickHistory() {
        mainRouter.navigateTo(screens.orderHistory())
    }

    fun clickPaymentMethods() {
        mainRouter.navigateTo(screens.paymentMethods())
    }

    fun clickAccountSettings() {
        mainRouter.navigateTo(screens.accountSettings())
    }

    fun clickBecomePartner() {
        mainRouter.navigateTo(screens.becomePartner())
    }

    fun clickLottery() {
        mainRouter.navigateTo(screens.lottery())
    }

    fun clickAboutApp() {
        mainRouter.navigateTo(screens.aboutApp())
    }

    fun faq() {
        mainRouter.navigateTo(screens.faq())
    }
}
