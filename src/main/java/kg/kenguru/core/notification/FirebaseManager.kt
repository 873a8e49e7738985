/*
 * Stores the push messaging token and per-account registration flags in a private preferences file
 * named firebaseToken. The token sits under one fixed key. Registration state is keyed by
 * AccountManager's current token, so each signed-in account keeps its own flag.
 */
package kg.kenguru.core.notification

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kg.kenguru.core.account.AccountManager

class FirebaseManager(
        val context: Context,
        val accountManager: AccountManager
) {
    private var preference: SharedPreferences = context.getSharedPreferences("firebaseToken", Context.MODE_PRIVATE)

    fun saveFirebaseToken(token: String) {
        preference.edit { putString("firebaseId", token) }
    }

    fun getFirebaseToken(): String? {
        return preference.getString("firebaseId", null)
    }

    fun registerToken(save: Boolean) {
        // The key is built from the account token at call time, so isRegisteredToken only reads
        // this flag back while the same account is active.
        preference.edit { putBoolean("register_" + accountManager.getCurrentToken(), save) }
    }

    fun isRegisteredToken(): Boolean {
        return preference.getBoolean("register_" + accountManager.getCurrentToken(), false)
    }

    fun paymentId(): String? {
        // This reads a separate preferences file named store and returns an empty string, not
        // null, when nothing is saved.
        return context.getSharedPreferences("store", Context.MODE_PRIVATE).getString("payment_method_id", "")
    }
}
