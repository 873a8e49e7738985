// Stand-in for the runtime-permission library (com.github.florent37), which is not served: asks for
// the permissions that are not granted yet through a headless fragment and calls back with the answer.
package com.github.florent37.runtimepermission.kotlin

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionResult internal constructor(private val request: PermissionRequest, val denied: List<String>, val foreverDenied: List<String>) {
    fun hasDenied() = denied.isNotEmpty()
    fun hasForeverDenied() = foreverDenied.isNotEmpty()
    fun askAgain() = request.ask()
    fun goToSettings() {
        val fragment = request.fragment
        fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", fragment.requireContext().packageName, null)))
    }
}

class PermissionRequest internal constructor(val fragment: Fragment, private val permissions: Array<out String>, private val accepted: (PermissionResult) -> Unit) {
    private var declined: ((PermissionResult) -> Unit)? = null

    fun onDeclined(block: (PermissionResult) -> Unit): PermissionRequest = apply { declined = block }

    internal fun ask() {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(fragment.requireContext(), it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return accepted(PermissionResult(this, emptyList(), emptyList()))
        val asker = PermissionFragment()
        asker.request = this
        asker.missing = missing.toTypedArray()
        fragment.childFragmentManager.beginTransaction().add(asker, "runtime-permission").commitAllowingStateLoss()
    }

    internal fun answered(asker: Fragment, permissions: Array<out String>, grants: IntArray) {
        val denied = permissions.filterIndexed { i, _ -> grants.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) return accepted(PermissionResult(this, emptyList(), emptyList()))
        val forever = denied.filter { !asker.shouldShowRequestPermissionRationale(it) }
        declined?.invoke(PermissionResult(this, denied - forever, forever))
    }
}

class PermissionFragment : Fragment() {
    internal var request: PermissionRequest? = null
    internal var missing: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (request == null) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        else @Suppress("DEPRECATION") requestPermissions(missing, 1)
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        request?.answered(this, permissions, grantResults)
    }
}

/** Asks for [permissions]; [accepted] runs once all are granted. */
fun Fragment.askPermission(vararg permissions: String, accepted: (PermissionResult) -> Unit): PermissionRequest =
    PermissionRequest(this, permissions, accepted).also { it.ask() }
