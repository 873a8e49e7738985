/*
 * Exercises the profile tab and the screens reached from it. openProfile launches signed in,
 * switches to the profile tab and waits until the backend's email is shown. open<T> clicks one
 * menu item, waits for a screen of type T and goes back, so calls can be chained from the profile.
 * The other tests cover logout, saving account settings, the order of checks in the partner forms,
 * lottery tickets, the preferences written by the method list and a photo upload fed through the
 * cropper's result intent.
 */
package kg.kenguru

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import kg.kenguru.auth.ui.welcome.WelcomeFragment
import kg.kenguru.cart.ui.orderHistory.OrderHistoryFragment
import kg.kenguru.cart.ui.savedCard.SavedCardFragment
import kg.kenguru.favorites.ui.core.FavouritesFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.payment_methods.ui.core.PaymentMethodsFragment
import kg.kenguru.profile.R
import kg.kenguru.profile.ui.aboutApp.AboutAppFragment
import kg.kenguru.profile.ui.accountSettings.AccountSettingsFragment
import kg.kenguru.profile.ui.becomePartner.BecomePartnerFragment
import kg.kenguru.profile.ui.becomePartnerDriver.BecomePartnerDriverFragment
import kg.kenguru.profile.ui.becomePartnerStore.BecomePartnerStoreFragment
import kg.kenguru.profile.ui.core.ProfileFragment
import kg.kenguru.profile.ui.faq.FAQFragment
import kg.kenguru.profile.ui.lottery.OrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ProfileTest : AppTestBase() {

    private fun openProfile(): ProfileFragment {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
        selectTab(kg.kenguru.R.id.navigation_profile)
        val profile = waitForScreen<ProfileFragment>()
        // The profile arrives after the screen appears; waiting for the email makes sure the
        // fields hold server data before any test reads or clicks them.
        waitFor("the profile") { profile.view<TextView>(R.id.email).text.toString() == "aibek@example.kg" }
        return profile
    }

    /**
     * reified lets waitForScreen check the type T; each call needs the profile to be on top when
     * it starts, and restores that through goBack before returning.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> open(id: Int): T {
        click(waitForScreen<ProfileFragment>().view(id))
        val screen = waitForScreen<T>()
        goBack(screen)
        return screen
    }

    @Test
    fun profileShowsNameEmailAndMenuOpensEachScreen() {
        val profile = openProfile()
        assertTrue(profile.view<TextView>(R.id.fullname).text.contains("Айбек"))
        open<FavouritesFragment>(R.id.favourites)
        open<OrderHistoryFragment>(R.id.history)
        open<OrderFragment>(R.id.lottery)
        open<PaymentMethodsFragment>(R.id.payment_methods)
        open<FAQFragment>(R.id.help)
        open<AboutAppFragment>(R.id.about_app)
        open<AccountSettingsFragment>(R.id.account_settings)
        open<BecomePartnerFragment>(R.id.become_partner)
    }

    @Test
    fun logoutClearsAccountAndReturnsToAuth() {
        click(openProfile().view(R.id.exit))
        // The logout question is confirmed through its positive button; the latest dialog is taken
        // to be an appcompat AlertDialog.
        click((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        waitForScreen<WelcomeFragment>()
        // The default "" means a removed key also passes, as does an emptied one.
        assertEquals("", prefs.getString("token", ""))
    }

    @Test
    fun accountSettingsSaveProfile() {
        click(openProfile().view(R.id.account_settings))
        val settings = waitForScreen<AccountSettingsFragment>()
        // Typing starts only after the loaded name is shown, so the arriving profile cannot
        // overwrite the new text.
        waitFor("the loaded profile") { settings.view<EditText>(R.id.storeName).text.toString() == "Айбек" }
        settings.view<EditText>(R.id.storeName).setText("Бекжан")
        settings.view<EditText>(R.id.surname).setText("Асанов")
        click(settings.view(R.id.radio_female))
        click(settings.view(R.id.save))
        // "FEMALE" comes from the radio_female choice; the check repeats until the backend holds
        // all three changes.
        waitFor("the saved profile") { api("GET", "profile").let { it.contains("Бекжан") && it.contains("Асанов") && it.contains("FEMALE") } }
        // After saving, the app returns to the profile.
        waitForScreen<ProfileFragment>()
    }

    @Test
    fun driverFormRefusesBadInputAndSendsRequest() {
        click(openProfile().view(R.id.become_partner))
        clickText(activity.getString(R.string.become_driver_partner))
        val form = waitForScreen<BecomePartnerDriverFragment>()
        form.view<EditText>(R.id.email).setText("not-an-email")
        click(form.view<Button>(R.id.submit))
        // With a bad email and every other field empty, the email message is shown, so the email
        // is checked before the fields are checked for emptiness.
        assertEquals(activity.getString(R.string.msg_email_invalid), lastToast())
        form.view<EditText>(R.id.email).setText("driver@example.kg")
        click(form.view<Button>(R.id.submit))
        // A valid email with an empty name and phone gives fill_all_fields instead.
        assertEquals(activity.getString(R.string.fill_all_fields), lastToast())
        form.view<EditText>(R.id.fullName).setText("Бакыт Осмонов")
        form.view<EditText>(R.id.phone).setText("700123456")
        click(form.view<Button>(R.id.submit))
        // The backend keeps each partner request as a JSON object; the driver form sends its name
        // as "fio" with kind "driver".
        waitFor("the request") { backend.partnerRequests.any { it["kind"].asString == "driver" && it["fio"].asString == "Бакыт Осмонов" } }
    }

    @Test
    fun storeFormRefusesEmptyFieldsAndSendsRequest() {
        click(openProfile().view(R.id.become_partner))
        clickText(activity.getString(R.string.become_store_partner))
        val form = waitForScreen<BecomePartnerStoreFragment>()
        click(form.view<Button>(R.id.submit_btn))
        assertEquals(activity.getString(R.string.fill_all_fields), lastToast())
        // The store form needs all five fields; with any missing it stays on the fill_all_fields
        // toast seen above.
        for ((id, text) in listOf(R.id.address to "улица Исанова, 1", R.id.email to "cafe@example.kg", R.id.fullName to "Айгуль", R.id.storeName to "Кафе Ала-Тоо", R.id.phone to "555000111")) {
            form.view<EditText>(id).setText(text)
        }
        click(form.view<Button>(R.id.submit_btn))
        // The store request carries kind "store" and the shop name under "name".
        waitFor("the request") { backend.partnerRequests.any { it["kind"].asString == "store" && it["name"].asString == "Кафе Ала-Тоо" } }
    }

    @Test
    fun lotteryListsTickets() {
        click(openProfile().view(R.id.lottery))
        waitForScreen<OrderFragment>()
        // Any visible TextView containing the ticket number counts.
        waitFor("the tickets") { views().any { it is TextView && it.text.contains("000456") } }
    }

    @Test
    fun paymentMethodIsStoredAndBankCardOpensSavedCards() {
        click(openProfile().view(R.id.payment_methods))
        waitForScreen<PaymentMethodsFragment>()
        clickText("Balance.kg")
        waitForScreen<ProfileFragment>()
        // Balance.kg chosen from the profile stores method id "3" and returns to the profile.
        assertEquals("3", prefs.getString("payment_method_id", ""))
        click(waitForScreen<ProfileFragment>().view(R.id.payment_methods))
        clickText("Банковская карта")
        waitForScreen<SavedCardFragment>()
        // Picking a saved card returns to the method list rather than to the profile, and stores
        // its token with method id "2".
        clickText("4405 **** **** 1234")
        waitForScreen<PaymentMethodsFragment>()
        assertEquals("tok-k1", prefs.getString("saved_card_token", ""))
        assertEquals("2", prefs.getString("payment_method_id", ""))
    }

    @Test
    fun photoIsCroppedAndUploaded() {
        // The device has its shared storage mounted, where the app keeps the cropped picture.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        click(openProfile().view(R.id.account_settings))
        val settings = waitForScreen<AccountSettingsFragment>()
        // Granted before the avatar tap, so nothing waits on a permission answer when the cropper
        // is started.
        org.robolectric.Shadows.shadowOf(activity.application).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        click(settings.view(R.id.avatar))
        // Takes the started-for-result intent off the queue; only its target class is checked.
        val crop = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
        assertEquals(com.theartofdev.edmodo.cropper.CropImageActivity::class.java.name, crop.intent.component!!.className)
        // The test writes its own 40×40 JPEG to cacheDir/cropped.jpg, the file the cropper screen
        // would produce, and skips the picker.
        val picture = java.io.File(activity.cacheDir, "cropped.jpg")
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        val result = com.theartofdev.edmodo.cropper.CropImage.ActivityResult(android.net.Uri.fromFile(picture), null)
        // The result goes under "CROP_IMAGE_EXTRA_RESULT", the key getActivityResult reads; the
        // constant is internal to the cropper package, so the test spells it out.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(crop.intent, android.app.Activity.RESULT_OK, android.content.Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", result))
        // The profile shows a /photo/ path once the upload has reached the backend.
        waitFor("the uploaded photo") { api("GET", "profile").contains("/photo/") }
    }
}
