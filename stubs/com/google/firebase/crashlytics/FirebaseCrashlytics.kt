// Stand-in for Firebase Crashlytics, a crash-reporting service that can't be had here: the lines it
// is given go to the device log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    fun log(message: String) {
        Log.i("Crashlytics", message)
    }

    companion object {
        private val reporter by lazy { FirebaseCrashlytics() }

        @JvmStatic fun getInstance() = reporter
    }
}
