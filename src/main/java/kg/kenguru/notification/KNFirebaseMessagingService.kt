/*
 * Handles Firebase Cloud Messaging token refreshes and incoming pushes. A new token is saved and
 * registered through FirebaseManager, and is also sent through the repository when the account
 * manager holds a token. An incoming message's data map is parsed into a Notification, and only
 * five known action types are shown. Display picks an Android channel by action type and builds a
 * notification that opens AppActivity with the Notification attached.
 */
package kg.kenguru.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kg.kenguru.AppActivity
import kg.kenguru.R
import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.notification.FirebaseManager
import kg.kenguru.model.Notification
import kg.kenguru.model.Notification.Companion.TYPE_RATE_DRIVER
import kg.kenguru.model.Notification.Companion.TYPE_RATE_PLACE
import kg.kenguru.model.Notification.Companion.category
import kg.kenguru.model.Notification.Companion.getNotification
import kg.kenguru.model.Notification.Companion.recommendation
import kg.kenguru.model.Notification.Companion.store
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.KoinComponent
import timber.log.Timber

class KNFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {

    /**
     * The dependencies are resolved from Koin lazily, on first use, rather than when the service
     * is constructed.
     */
    private val accountManager: AccountManager by lazy { getKoin().get<AccountManager>() }
    private val repository: KNFirebaseRepository by lazy { getKoin().get<KNFirebaseRepository>() }
    private val manager: FirebaseManager by lazy { getKoin().get<FirebaseManager>() }

    /**
     * Firebase calls this when the device token changes; the token is saved first, then
     * FirebaseManager registers it, then the account-bound registration is attempted.
     */
    override fun onNewToken(token: String) {
        manager.saveFirebaseToken(token)
        manager.registerToken(false)
        registerFirebaseID()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        showNotification(message)
    }

    private fun showNotification(remoteMessage: RemoteMessage?) {
        remoteMessage ?: return
        // The data map is serialized to a JSON string so getNotification can parse it; if parsing
        // yields null, the message is dropped and nothing is shown.
        val jsonData = JSONObject(remoteMessage.data).toString()
        val notification = getNotification(jsonData) ?: return
        // The title and body come from the notification payload and default to empty when the
        // message carries only data.
        val text = remoteMessage.notification?.body ?: ""
        val title = remoteMessage.notification?.title ?: ""

        Timber.wtf("PushNotification  notification $notification")
        Timber.wtf("PushNotification data ${remoteMessage.data}")
        Timber.wtf("PushNotification custom notification ${remoteMessage.notification}")

        // Action types outside these five match no branch, so nothing is shown. Because the id is
        // orderId.hashCode(), a later push for the same order replaces the earlier one.
        when (notification.actionType) {
            TYPE_RATE_DRIVER -> showNotification(notification.orderId.hashCode(), title, text, notification)
            TYPE_RATE_PLACE -> showNotification(notification.orderId.hashCode(), title, text, notification)
            category -> showNotification(notification.orderId.hashCode(), title, text, notification)
            store -> showNotification(notification.orderId.hashCode(), title, text, notification)
            recommendation -> showNotification(notification.orderId.hashCode(), title, text, notification)
        }
    }

    private fun getNotificationBuilder(notification: Notification?): NotificationCompat.Builder {
        val notificationBuilder: NotificationCompat.Builder
        var notificationChannel: NotificationChannel? = null

        // Notification channels exist only from API 26; below that, the builder is created without
        // a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @Suppress("NON_EXHAUSTIVE_WHEN")
            when (notification?.actionType) {
                TYPE_RATE_DRIVER -> {
                    notificationChannel = NotificationChannel(
                        "rateDriver",
                        getString(R.string.notification_channel_driver),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                }
                TYPE_RATE_PLACE -> {
                    notificationChannel = NotificationChannel(
                        "ratePlace",
                        getString(R.string.notification_channel_place),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                }
                category -> {
                    notificationChannel = NotificationChannel(
                        "category",
                        "Category",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                }
                recommendation -> {
                    notificationChannel = NotificationChannel(
                        "recommendation",
                        "Recommendation",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                }
                store -> {
                    notificationChannel = NotificationChannel(
                        "store",
                        "Store",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                }
                else -> {
                    // Reached when the notification is null or has an action type not listed
                    // above.
                    notificationChannel = NotificationChannel(
                        "other",
                        getString(R.string.notification_channel_other),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                }
            }

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists makes no duplicate, so this can run on
            // every push.
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder = NotificationCompat.Builder(this, notificationChannel.id)
        } else {
            notificationBuilder = NotificationCompat.Builder(this)
        }
        return notificationBuilder
    }

    private fun showNotification(
        id: Int,
        title: String,
        text: String,
        notification: Notification?
    ) {
        val intent = Intent(this, AppActivity::class.java)
        // AppActivity can read the Notification from the "notification" extra when the user taps
        // the notification.
        notification?.let { intent.putExtra("notification", it) }

        // The request code comes from the current time in milliseconds, so each push gets its own
        // PendingIntent instead of reusing an earlier one with stale extras. FLAG_ONE_SHOT lets it
        // fire once, and CLEAR_TOP removes activities above an existing AppActivity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent.apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) },
            PendingIntent.FLAG_ONE_SHOT
        )

        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = getNotificationBuilder(notification)
            .setSmallIcon(R.drawable.ic_push)
            .setContentText(text)
            .setAutoCancel(true)
            .setSound(sound)
            .setContentIntent(pendingIntent)

        // Without a title, the notification shows only the body text.
        if (title.isNotBlank()) notificationBuilder.setContentTitle(title)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notificationBuilder.build())
    }

    private fun registerFirebaseID() {
        // Skipped when the account manager has no token; otherwise the registration runs on
        // Dispatchers.IO under GlobalScope, so it is not cancelled when the service stops.
        if (accountManager.getCurrentToken() != "") GlobalScope.launch(Dispatchers.IO) { repository.registrationFirebaseID() }
    }
}
