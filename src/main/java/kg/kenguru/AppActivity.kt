/*
 * Hosts the app's fragment screens in one container and routes Cicerone navigation commands to it
 * while the activity is resumed. On a fresh start it starts the view model and, after a 4000 ms
 * delay, passes the launch intent through the same onNewIntent path that later intents take. That
 * path first reads push-notification data and then deep-link query parameters. Both end in
 * view-model calls that open store, store-list, recommendation or rating screens. Back presses go
 * to the current fragment, which must be a BaseFragment.
 */
package kg.kenguru

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.CR_APP_HOLDER
import kg.kenguru.core.IAppActivity
import kg.kenguru.core.NOTIF_ACTION_TYPE
import kg.kenguru.core.NOTIF_COMMENTS
import kg.kenguru.core.NOTIF_ORDER_ID
import kg.kenguru.model.Notification
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/**
 * App main activity class, use multiple fragments and uses
 * SupportAppNavigator() for fragment navigation.
 */
class AppActivity : AppCompatActivity(), IAppActivity {

    /**
     * Looked up on every access, so it returns whatever fragment is currently in main_container,
     * or null if the container is empty.
     */
    override val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     *  NavigatorHolder comes from the Cicerone navigation library.
     */
    private val navigatorHolder by inject<NavigatorHolder>(named(CR_APP_HOLDER))
    private val viewModel by inject<AppViewModel>()

    /**
     * Assigned inside getNotification just before it is returned; checkPush calls that method only
     * with non-null extras.
     */
    private lateinit var notification: Notification

    private val navigator = SupportAppNavigator(this, R.id.main_container)

    /**
     * Bound to the main looper so the delayed intent replay runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity)
        // A re-created activity keeps its restored screens and has handled its launch intent.
        if (savedInstanceState == null) {
            viewModel.start()
            handler.postDelayed({
                // Replays the launch intent, so a notification or deep link that started the app
                // is handled 4000 ms after viewModel.start rather than at once.
                onNewIntent(intent)
            }, 4000)
        }
    }

    override fun onDestroy() {
        // Leaving within the 4000 ms drops the pending launch intent.
        if (isFinishing) handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    //region --------------------------------------------- Cicerone navigation -----------------------------------------------------
    override fun onResume() {
        super.onResume()
        // The navigator is attached only between onResume and onPause; Cicerone keeps commands
        // issued while it is detached and applies them once setNavigator is called again.
        navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        // Detached before super.onPause so no navigation command is applied to a pausing activity.
        navigatorHolder.removeNavigator()
        super.onPause()
    }
    //endregion --------------------------------------------- Cicerone navigation ------------------------------------------------

    //region --------------------------------------------- Deep linking -----------------------------------------------------------
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkPush(intent)
        // For a URI with id=5 whose text contains "recommendation" in any letter case,
        // openRecommendationFragment("5") runs; the same id without that word opens the store. The
        // key parameter is checked separately, so a URI that carries both id and key triggers two
        // navigations.
        val uri = intent?.data
        uri?.let {
            uri.getQueryParameter("id")?.let {
                with(uri.toString()) {
                    if (contains("recommendation", true))
                        viewModel.openRecommendationFragment(it)
                    else
                        viewModel.openStoreFragment(it)
                }
            }
            uri.getQueryParameter("key")?.let {
                viewModel.openStoreList(it)
            }

        }
    }
    //endregion --------------------------------------------- Deep linking -----------------------------------------------------------

    //region --------------------------------------------- Push notifications -----------------------------------------------------------
    private fun checkPush(data: Intent?) {
        data?.let { bundle ->
            (bundle.getParcelableExtra<Notification>("notification")?.let {
                // A parcelable Notification extra takes priority. Only when it is absent are the
                // raw extras converted, and that conversion yields a Notification even when none
                // of the keys are present.
                return@let it
            } ?: bundle.extras?.let {
                getNotification(it)
            })?.let {
                // For store, category and recommendation, orderId carries the target id, and a
                // null orderId skips navigation. Any other action type is ignored.
                when (it.actionType) {
                    Notification.TYPE_RATE_DRIVER -> viewModel.openRateDriver(it)
                    Notification.TYPE_RATE_PLACE -> viewModel.openRatePlace(it)
                    Notification.store -> it.orderId?.let { storeId -> viewModel.openStoreFragment(storeId) }
                    Notification.category -> it.orderId?.let { id -> viewModel.openStoreList(id) }
                    Notification.recommendation -> it.orderId?.let { id -> viewModel.openRecommendationFragment(id) }
                    else -> {
                    }
                }
            }
        }
    }

    private fun getNotification(extras: Bundle?): Notification {
        extras?.let {
            // Each value is cast to String?, so an extra that is present but of another type
            // throws ClassCastException. Missing values default to empty strings.
            val orderId = it.get(NOTIF_ORDER_ID) as String? ?: ""
            val actionType = it.get(NOTIF_ACTION_TYPE) as String? ?: ""
            val comments = it.get(NOTIF_COMMENTS) as String? ?: ""
            notification = Notification(orderId, actionType, comments)
        }
        return notification
    }
    //endregion --------------------------------------------- Push notifications -----------------------------------------------------------

    override fun onBackPressed() {
        // The activity's default back handling is never called, so the fragment decides whether
        // the screen closes. A missing fragment, or one that is not a BaseFragment, makes the back
        // press throw.
        if (currentFragment !is BaseFragment) throw Exception("${currentFragment!!::class.java.canonicalName} is not child of kg.kenguru.core.BaseFragment")
        (currentFragment as? BaseFragment)?.onBackPressed()
    }

}
