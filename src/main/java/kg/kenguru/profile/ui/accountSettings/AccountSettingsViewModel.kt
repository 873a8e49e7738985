/*
 * Loads the user's profile once when the view model is created and exposes each field as its own
 * LiveData. It also keeps a cached Profile, which the gender and birthdate setters edit and which
 * clickSave sends to the repository. This cache is shared state: the setters can only change it
 * after the first load has filled it, and clickSave does nothing until then. Each network call
 * sets state to LOADING, then to DATA or ERROR, and a failure also posts its error text.
 */
package kg.kenguru.profile.ui.accountSettings

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.util.Date
import kg.kenguru.core.BaseViewModel
import kg.kenguru.core.R
import kg.kenguru.core.SingleLiveEvent
import kg.kenguru.core.State
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.Success
import kg.kenguru.core.getFormatDate
import kg.kenguru.model.Profile
import kg.kenguru.profile.repository.ProfileRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AccountSettingsViewModel(private val repo: ProfileRepository, private val baseURL: String, private val context: Context) :
    BaseViewModel() {
    protected val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    protected val _error = SingleLiveEvent<String>()
    val error: LiveData<String> = _error

    protected val _success = SingleLiveEvent<String>()
    val success: LiveData<String> = _success

    private val _name = MutableLiveData<String>()
    val name: LiveData<String> = _name

    private val _surname = MutableLiveData<String>()
    val surname: LiveData<String> = _surname

    private val _phone = MutableLiveData<String>()
    val phone: LiveData<String> = _phone

    private val _avatar = MutableLiveData<String>()
    val avatar: LiveData<String> = _avatar

    private val _gender = MutableLiveData<String>()
    val gender: LiveData<String> = _gender

    private val _birthdate = MutableLiveData<String>()
    val birthdate: LiveData<String> = _birthdate

    private val _email = MutableLiveData<String>()
    val email: LiveData<String> = _email

    /**
     * Holds the running save so that further taps are ignored while it is still active.
     */
    private var saveJob: Job? = null

    /**
     * Stays null until getProfile succeeds. Until then, copy in the setters leaves it null, so
     * early choices update the LiveData but are not saved.
     */
    private var profile: Profile? = null

    init {
        launch {
            _state.value = State.LOADING
            val result = repo.getProfile()
            if (result is Success) {
                profile = result.data
                _name.value = result.data.name
                // The avatar URL is the trimmed base URL joined directly to the returned image
                // path, with no separator added.
                _avatar.value = "${baseURL.trim()}${result.data.image}"
                _surname.value = result.data.surname
                _gender.value = result.data.gender
                _phone.value = result.data.phone
                _birthdate.value = result.data.birthday
                _email.value = result.data.email

                _state.value = State.DATA
            } else if (result is Failure) {
                _state.value = State.ERROR
            }
        }

    }

    fun setGender(gender: String) {
        _gender.value = gender
        profile = profile?.copy(gender = gender)
    }

    fun setBirthDate(date: Date) {
        // The same formatted string is both shown and stored in the profile that gets saved.
        val birthday = date.getFormatDate()
        _birthdate.value = birthday
        profile = profile?.copy(birthday = birthday)
    }

    fun clickSave(name: String, email: String, surname: String) {

        // The save starts only when no earlier save is active and the profile has loaded.
        // Otherwise the call is silently dropped.
        if (saveJob?.isActive != true && profile != null) {
            saveJob = launch {

                _name.value = name
                _surname.value = surname
                _email.value = email

                // The edits are merged into the cached profile before the request, so they remain
                // in memory if the save fails.
                profile = profile!!.copy(email = email, name = name, surname = surname)
                _state.value = State.LOADING

                val result = repo.saveProfile(profile!!)
                _state.value = State.DATA

                if (result is Success) {
                    _state.value = State.DATA
                    _success.value = context.getString(R.string.updated_successfully)
                    // After a successful save, the screen is left through mainRouter.
                    mainRouter.exit()
                } else if (result is Failure) {
                    _state.value = State.ERROR
                    _error.value = result.error
                }
            }
        }
    }

    fun clickUpload(file: File) {
        // The file is sent under the form field "image" with its own file name. Each call starts
        // its own upload.
        val requestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)

        val part = MultipartBody.Part.createFormData(
            "image",
            file.name,
            requestBody
        )
        launch {
            _state.value = State.LOADING
            val result = repo.uploadProfilePhoto(part)

            if (result is Success) {
                _state.value = State.DATA
                // On success this navigates back to the account settings screen. The avatar
                // LiveData is not changed here.
                appRouter.backTo(screens.accountSettings())
            } else if (result is Failure) {
                _state.value = State.ERROR
                _error.value = result.error
            }
        }

    }
}
