/*
 * Timber tree that sends only error-priority logs to Crashlytics. It drops logs whose throwable,
 * whose first suppressed exception or whose direct cause is a socket timeout, an unknown host or a
 * Firebase network failure.
 */
package kg.kenguru

import android.util.Log

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import timber.log.Timber

/** Class used for capturing logs and errors and recording it on our Firebase's crashlytic API */
class CrashlyticsTree : Timber.Tree() {
    /**
     * Timber checks this before calling log, so non-ERROR priorities never reach log.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return priority == Log.ERROR
    }

    override fun log(priority: Int, tag: String?, msg: String, t: Throwable?) {
        when {
            t is SocketTimeoutException -> return
            t is UnknownHostException -> return
            t is FirebaseNetworkException -> return
            // Only the first suppressed exception is inspected; any later ones are ignored.
            t?.suppressed?.isNotEmpty() == true -> when {
                t.suppressed[0] is FirebaseNetworkException -> return
                t.suppressed[0] is SocketTimeoutException -> return
                t.suppressed[0] is UnknownHostException -> return
            }
        }
        if (t != null && t.cause != null) {
            when (t.cause) {
                is UnknownHostException -> return
                is FirebaseNetworkException -> return
                is SocketTimeoutException -> return
            }
        }
        // Only the message text is sent, since recordException is never called; a null message
        // becomes an empty string.
        t?.let {
            FirebaseCrashlytics.getInstance().log((t.message ?: ""))
            return
        }

        FirebaseCrashlytics.getInstance().log("priority: $priority, tag: $tag, msg: $msg")
    }
}
