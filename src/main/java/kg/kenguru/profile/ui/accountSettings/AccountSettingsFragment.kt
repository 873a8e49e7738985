/*
 * Lets the user view and edit their profile. The fragment observes the view model's LiveData to
 * fill the name, surname, phone, email, birth date, gender and avatar fields, shows toasts for
 * error and success messages and toggles a loading dialog from the state. Gender and birth date
 * are pushed to the view model as soon as they change, while name, email and surname are read from
 * the text fields only when save is tapped. An avatar change goes through a permission request and
 * an image crop activity, then onActivityResult saves the cropped image to a cache file, previews
 * it and uploads it.
 */
package kg.kenguru.profile.ui.accountSettings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.theartofdev.edmodo.cropper.CropImage
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.util.Calendar
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.FileUtils
import kg.kenguru.core.LoadingDialog
import kg.kenguru.core.State
import kg.kenguru.core.save
import kg.kenguru.model.Profile
import kg.kenguru.profile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

class AccountSettingsFragment : BaseFragment(R.layout.settings_account) {

    object AccountSettingsScreen : SupportAppScreen() {
        override fun getFragment(): Fragment {
            return AccountSettingsFragment()
        }
    }

    private val viewModel: AccountSettingsViewModel by viewModel()

    /**
     * Created on first use, when a context is available; the same dialog instance is shown and
     * dismissed on every state change.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(requireContext()) }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        viewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })


        viewModel.success.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })


        // LOADING shows the dialog, and DATA and ERROR both dismiss it. ERROR shows no message
        // here because error text arrives through the error LiveData.
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                State.LOADING -> loadingDialog.show()
                State.DATA -> loadingDialog.dismiss()
                State.ERROR -> {
                    loadingDialog.dismiss()
                }
            }
        })


        // Any value other than the two gender constants, including null, leaves both radio buttons
        // unchecked.
        viewModel.gender.observe(viewLifecycleOwner, Observer {
            if (it == Profile.GENDER_MALE) {
                requireView().findViewById<RadioButton>(R.id.radio_male).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_female).isChecked = false
            } else if (it == Profile.GENDER_FEMALE) {
                requireView().findViewById<RadioButton>(R.id.radio_female).isChecked = true
                requireView().findViewById<RadioButton>(R.id.radio_male).isChecked = false
            } else {
                requireView().findViewById<RadioButton>(R.id.radio_male).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radio_female).isChecked = false
            }
        })

        viewModel.name.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.storeName).setText(it)
        })

        viewModel.surname.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.surname).setText(it)
        })

        viewModel.phone.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.phone).setText(it)
        })

        viewModel.avatar.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(it)
        })

        viewModel.birthdate.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.birthdate).setText(it)
        })

        viewModel.email.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<EditText>(R.id.email).setText(it)
        })


        // Only the two known button ids map to a gender; any other checked id is ignored.
        requireView().findViewById<RadioGroup>(R.id.gender_rg).setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.radio_male -> viewModel.setGender(Profile.GENDER_MALE)
                R.id.radio_female -> viewModel.setGender(Profile.GENDER_FEMALE)
            }
        }

        requireView().findViewById<EditText>(R.id.birthdate).setOnClickListener {
            showDate()
        }

        // Values are trimmed before the call. Phone is not sent here, and gender and birth date
        // have already reached the view model through setGender and setBirthDate.
        requireView().findViewById<ImageView>(R.id.save).setOnClickListener {
            viewModel.clickSave(
                    requireView().findViewById<EditText>(R.id.storeName).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.email).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.surname).text.toString().trim()
            )
        }

        // The crop activity starts only once all three permissions are granted. It is started with
        // this fragment, so its result arrives in onActivityResult below.
        requireView().findViewById<SimpleDraweeView>(R.id.avatar).setOnClickListener {
            askPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) {
                CropImage
                        .activity()
                        .start(requireContext(), this)
            }.onDeclined { result ->
                if (result.hasDenied()) {
                    result.askAgain()
                }
                // This check is independent of the one above, so one result can both ask again and
                // open the app's settings.
                if (result.hasForeverDenied()) {
                    result.goToSettings()
                }
            }


        }
    }

    /**
     * Starts the same crop flow as the avatar click, but without asking for permissions first; the
     * result also arrives in onActivityResult.
     */
    fun setProfilePhoto() {
        CropImage
                .activity()
                .start(requireContext(), this)
    }

    /**
     * Opens a spinner date picker preset to today. The chosen day is written into the same
     * Calendar, so its time-of-day fields keep the values from when the dialog opened.
     */
    private fun showDate() {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        SpinnerDatePickerDialogBuilder()
                .context(requireContext())
                .callback { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                    cal.set(year, monthOfYear, dayOfMonth)
                    // Calendar months are zero-based, and the picker's monthOfYear is passed
                    // straight through with no offset.
                    val date = cal.time
                    viewModel.setBirthDate(date)
                }
                .defaultDate(year, month, day)
                .build()
                .show()
    }


    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the crop request code is handled; any other result is left untouched.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri

                // The cropped image is decoded into a bitmap and written through save to the
                // cached picture path with the argument 85, giving the File used below.
                val imageBitmap = MediaStore.Images.Media.getBitmap(context!!.contentResolver, resultUri)
                val file = imageBitmap.save(FileUtils.getCachedPictureOutput().path, 85)

                // The avatar shows the local file at once through its file URI, before the upload
                // started next has finished.
                requireView().findViewById<SimpleDraweeView>(R.id.avatar).setImageURI(file.toURI().toString())
                viewModel.clickUpload(file)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        }
    }

    /**
     * Back leaves the screen through the main router instead of the default back handling.
     */
    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }
}
