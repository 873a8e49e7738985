package kg.kenguru

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kg.kenguru.core.SERVER_SETTING
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * Starts the backend stand-in on loopback, points the app at it and drives AppActivity as a user
 * would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
abstract class AppTestBase {
    lateinit var backend: Backend
    lateinit var controller: ActivityController<AppActivity>
    val activity: AppActivity get() = controller.get()

    open fun newBackend() = Backend()

    /** What the app threw on the main thread outside a test step, as a crash on a device. */
    private val crashes = mutableListOf<Throwable>()

    @Before
    fun startBackend() {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        // Robolectric starts no manifest providers: the host starts Picasso's.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "kg.kenguru.com.squareup.picasso")
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        backend = newBackend().start()
        System.setProperty(SERVER_SETTING, backend.url)
    }

    @After
    fun stopAll() {
        stopKoin()
        backend.stop()
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
    }

    /** Restarts the backend stand-in on its data changed by [edit], as the service's operators would. */
    fun restartBackend(edit: com.google.gson.JsonObject.() -> Unit) {
        backend.stop()
        val data = com.google.gson.JsonParser.parseString(java.io.File("stubs/server/backend-data.json").readText()).asJsonObject.apply(edit)
        backend = Backend(java.io.File.createTempFile("backend", ".json").apply { writeText(data.toString()); deleteOnExit() }).start()
        System.setProperty(SERVER_SETTING, backend.url)
    }

    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("store", Context.MODE_PRIVATE)

    /** Starts the app, signed in with a saved token when [signedIn], from [intent] when given. */
    fun launch(signedIn: Boolean = false, intent: android.content.Intent? = null): AppActivity {
        if (signedIn) backend.issueTokens().let {
            prefs.edit().putString("token", it["access"].asString).putString("refresh_token", it["refresh"].asString).commit()
        }
        controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /** Gives the device a GPS fix at [lat], [lng], with the location permission granted. */
    fun deviceAt(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /** Calls the backend stand-in directly, as another device of the same user would. */
    fun api(method: String, path: String, json: String? = null): String {
        val body = json?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(backend.url + path).method(method, body).build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    /** Runs what the main thread has queued and gives the network a moment. */
    fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** Waits, running the main thread, until [condition] holds. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; screens: ${tree(activity.supportFragmentManager)}")
    }

    private fun tree(fm: FragmentManager): String =
        fm.fragments.joinToString(", ", "[", "]") { it.javaClass.simpleName + if (it.childFragmentManager.fragments.isEmpty()) "" else tree(it.childFragmentManager) }

    /** The screen on top: the innermost fragment shown in a navigation container. */
    fun top(): Fragment? {
        var fm: FragmentManager = activity.supportFragmentManager
        var f: Fragment? = null
        while (true) {
            val next = fm.findFragmentById(R.id.main_container) ?: fm.findFragmentById(R.id.container) ?: return f
            f = next
            fm = next.childFragmentManager
        }
    }

    inline fun <reified T : Fragment> waitForScreen(): T {
        waitFor(T::class.java.simpleName) { top() is T }
        return top() as T
    }

    fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** Every view under [root], the screen by default. */
    fun views(root: View = activity.window.decorView): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    fun findText(text: String, root: View = activity.window.decorView): View? =
        views(root).firstOrNull { it is TextView && it !is android.widget.EditText && it.isShown && it.text.toString() == text }

    /** Taps the shown text as a user would: the nearest view that takes the tap gets it. */
    fun clickText(text: String, root: () -> View = { activity.window.decorView }) {
        waitFor("\"$text\" on screen") { findText(text, root()) != null }
        click(generateSequence(findText(text, root())) { it.parent as? View }.first { it.hasOnClickListeners() })
    }

    /** The dialog on top. */
    fun dialog(): View = ShadowDialog.getShownDialogs().last { it.isShowing && it !is kg.kenguru.core.LoadingDialog }.window!!.decorView

    /** Picks the bottom navigation's [item], as a user taps a tab. */
    fun selectTab(item: Int) {
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(kg.kenguru.R.id.navigation).selectedItemId = item
    }

    /** Leaves [screen] as a user would: its toolbar's up button where it has one, else back. */
    fun goBack(screen: Fragment) {
        val up = views(screen.requireView()).filterIsInstance<androidx.appcompat.widget.Toolbar>().firstOrNull()
            ?.let { views(it).firstOrNull { v -> v is android.widget.ImageButton } }
        if (up != null) click(up) else { activity.onBackPressed(); idle() }
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
