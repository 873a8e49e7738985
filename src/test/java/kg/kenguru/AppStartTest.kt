/*
 * Checks where the app opens with and without a saved token. It also checks that back from login
 * returns to welcome and a second back finishes the activity.
 */
package kg.kenguru

import kg.kenguru.auth.ui.login.LoginFragment
import kg.kenguru.auth.ui.welcome.WelcomeFragment
import kg.kenguru.feed.ui.feed.FeedFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTestBase() {

    @Test
    fun withoutTokenShowsAuthFlowWelcome() {
        launch()
        waitForScreen<WelcomeFragment>()
    }

    @Test
    fun withTokenShowsMainFlowFeed() {
        launch(signedIn = true)
        waitForScreen<FeedFragment>()
    }

    @Test
    fun backPressReachesTopScreen() {
        launch()
        val welcome = waitForScreen<WelcomeFragment>()
        click(welcome.view(kg.kenguru.auth.R.id.login_btn))
        waitForScreen<LoginFragment>()
        activity.onBackPressed()
        waitForScreen<WelcomeFragment>()
        activity.onBackPressed()
        // Runs queued main-thread work so the finish is applied before isFinishing is read.
        idle()
        assertTrue(activity.isFinishing)
    }
}
