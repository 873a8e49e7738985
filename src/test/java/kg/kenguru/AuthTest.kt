/*
 * Drives sign-in against a backend whose SMS code is fixed at 123456, covering phone entry, code
 * confirmation, resend and token refresh. Helpers open the welcome screen, tap login and type
 * digits one at a time. Assertions read the stored tokens, the backend's recorded device tokens
 * and the latest toast.
 */
package kg.kenguru

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import kg.kenguru.auth.R
import kg.kenguru.auth.ui.confirm.ConfirmFragment
import kg.kenguru.auth.ui.login.LoginFragment
import kg.kenguru.auth.ui.welcome.WelcomeFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import kg.kenguru.main.MainFlowFragment
import kg.kenguru.profile.ui.core.ProfileFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import server.Backend

class AuthTest : AppTestBase() {

    /**
     * Fixing the code lets tests type both the right code and a wrong one.
     */
    override fun newBackend() = object : Backend() {
        override fun code() = "123456"
    }

    private fun openLogin(): LoginFragment {
        launch()
        click(waitForScreen<WelcomeFragment>().view(R.id.login_btn))
        return waitForScreen()
    }

    /** Types [digits] key by key at the cursor, as a keyboard does, and taps Next. */
    private fun LoginFragment.submit(digits: String) {
        val field = view<EditText>(R.id.phone_input)
        // Each insert goes where the cursor sits after the previous one, so formatting added
        // between digits does not misplace the next digit.
        digits.forEach { field.text.insert(field.selectionStart, it.toString()) }
        click(view(R.id.next_btn))
    }

    private fun openConfirm(digits: String = "700123456"): ConfirmFragment {
        openLogin().submit(digits)
        return waitForScreen()
    }

    @Test
    fun phoneEntryRefusesEmptyAndIncompleteNumbers() {
        val login = openLogin()
        login.submit("")
        assertEquals(activity.getString(R.string.auth_empty_phone), lastToast())
        login.submit("55598")
        // Five digits fill the mask up to 98 and leave the rest as placeholders, and the number is
        // refused.
        assertEquals("+996 (555) 98*-***", login.view<EditText>(R.id.phone_input).text.toString())
        assertEquals("Введите правильный номер", lastToast())
        assertTrue(top() is LoginFragment)
    }

    @Test
    fun fullNumberRegistersAndOpensConfirmScreen() {
        // The country code is put in front of the typed digits: 555987654 becomes 996555987654.
        assertEquals("996555987654", openConfirm("555987654").requireArguments().getString("phoneNumber"))
    }

    @Test
    fun rightCodeSignsInWithDeviceTokenAndOpensMainFlow() {
        val confirm = openConfirm()
        confirm.view<EditText>(R.id.activation_code).setText("123456")
        // Advancing the main looper's clock a second lets the typed code be submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitForScreen<FeedFragment>()
        assertTrue(prefs.getString("token", "")!!.startsWith("access-"))
        // The device token sent to the backend must be the one Firebase Messaging gives the app.
        assertEquals(FirebaseMessaging.getInstance().token.result, backend.deviceTokens.first())
        assertTrue(activity.supportFragmentManager.findFragmentById(kg.kenguru.R.id.main_container) is MainFlowFragment)
    }

    @Test
    fun wrongCodeShowsServerMessage() {
        val confirm = openConfirm()
        confirm.view<EditText>(R.id.activation_code).apply { setText("000000"); onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE) }
        waitFor("the server's message") { lastToast() == "Неверный код из СМС" }
        assertEquals("", prefs.getString("token", ""))
    }

    @Test
    fun codeCanBeResentAfterCountdown() {
        val confirm = openConfirm()
        assertEquals(View.GONE, confirm.view<TextView>(R.id.resend_code).visibility)
        // After 61 seconds of looper time the countdown is over and the resend link can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        click(confirm.view(R.id.resend_code))
        waitFor("the resend notice") { lastToast() == activity.getString(R.string.auth_sent_registration_sms) }
    }

    @Test
    fun tokenRefreshStoresNewPair() {
        val old = backend.issueTokens()
        prefs.edit().putString("token", old["access"].asString).putString("refresh_token", old["refresh"].asString).commit()
        launch()
        waitForScreen<FeedFragment>()
        val refresh = prefs.getString("refresh_token", "")!!
        // Launching with a saved pair already refreshes it, so both tokens differ from the issued
        // ones before the profile loads.
        assertTrue(refresh.startsWith("refresh-") && refresh != old["refresh"].asString)
        assertTrue(prefs.getString("token", "") != old["access"].asString)
        backend.expireAccessTokens()
        val profile = openProfileTab()
        waitFor("the profile after a second refresh") { profile.view<TextView>(kg.kenguru.profile.R.id.email).text.toString() == "aibek@example.kg" }
        assertTrue(prefs.getString("refresh_token", "") != refresh)
    }

    private fun openProfileTab(): ProfileFragment {
        selectTab(kg.kenguru.R.id.navigation_profile)
        return waitForScreen()
    }

    @Test
    fun refusedRefreshGivesTheRequestItsFailure() {
        val pair = backend.issueTokens()
        // A refresh token the backend does not know makes the refresh fail, and the profile
        // request must then show the server's message.
        prefs.edit().putString("token", pair["access"].asString).putString("refresh_token", "refresh-unknown").commit()
        launch()
        waitForScreen<FeedFragment>()
        backend.expireAccessTokens()
        openProfileTab()
        waitFor("the server's message") { lastToast() == "Сессия истекла" }
    }

    @Test
    fun leavingRightAfterTypingTheCodeSubmitsNothing() {
        val confirm = openConfirm()
        confirm.view<EditText>(R.id.activation_code).setText("123456")
        // Leaving before the one-second delay passes must drop the pending submit, so no token is
        // saved.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitForScreen<LoginFragment>()
        assertEquals("", prefs.getString("token", ""))
    }
}
