/*
 * Stores auth tokens and profile fields in the private preferences file "store". addAccount writes
 * the token pair that getCurrentToken and getRefreshToken read back, and logout wipes every key in
 * that file.
 */
package kg.kenguru.core.account

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class AccountManager(val context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(
            "store",
            Context.MODE_PRIVATE
        )

    /**
     * Returns an empty string when no token has been stored or logout cleared it.
     */
    fun getCurrentToken(): String =
        preferences.getString("token", "")!!

    fun getRefreshToken(): String =
        preferences.getString("refresh_token", "")!!

    fun logout() {
        // With commit = true the write is synchronous, so the clear is on disk before logout
        // returns.
        preferences.edit(commit = true) {
            clear()
        }
    }

    fun addAccount(account: Account) {
        preferences.edit(commit = true) {
            // A null token removes the key, so the matching getter then returns an empty string.
            putString("token", account.access)
            putString("refresh_token", account.refresh)
        }
    }

    fun savePhone(tel: String) {
        preferences.edit(commit = true) {
            putString("profile_tel", tel)
        }
    }

    fun saveEmail(mail: String) {
        preferences.edit(commit = true) {
            putString("profile_mail", mail)
        }
    }

    fun saveProfileID(id: String) {
        preferences.edit(commit = true) {
            putString("profile_id", id)
        }
    }
}
