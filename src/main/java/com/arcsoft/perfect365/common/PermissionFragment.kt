/*
 * Requests runtime permissions through a fragment that has no view. of() sets the permission list
 * and a request code, and the callbacks should be set before request(). request() calls onGranted
 * at once if every permission is already held; otherwise it attaches this fragment, whose onCreate
 * launches the system request. The result calls onGranted or onDenied with the denied permissions,
 * and the fragment then removes itself.
 */
package com.arcsoft.perfect365.common

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.core.ActivityTracker

class PermissionFragment : Fragment() {

    lateinit var register: ActivityResultLauncher<Array<String>>

    var permissions: Array<String> = emptyArray()

    var requestCode = -1

    private var onGranted: (() -> Unit)? = null

    private var onDenied: ((List<String>) -> Unit)? = null

    private var fragmentManager: FragmentManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because Activity Result launchers must be registered before the
        // fragment is started.
        register = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val denied = ArrayList<String>(results.size).apply {
                for (permission in results.keys) {
                    // Comparing with false skips entries whose value is null as well as granted
                    // ones.
                    if (results[permission] == false) {
                        add(permission)
                    }
                }
            }
            if (denied.isEmpty()) {
                onGranted?.invoke()
            } else {
                onDenied?.invoke(denied)
            }
            // Uses the manager saved by request(); if request() was never called, the fragment is
            // left attached.
            fragmentManager?.beginTransaction()
                ?.remove(this@PermissionFragment)
                ?.commitAllowingStateLoss()
        }
        register.launch(permissions)
    }

    fun setOnDenied(action: (List<String>) -> Unit): PermissionFragment {
        onDenied = action
        return this
    }

    fun setOnGranted(action: () -> Unit): PermissionFragment {
        onGranted = action
        return this
    }

    fun request(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
        val need = ArrayList<String>(permissions.size)
        val fragmentActivity =
            ActivityTracker.getInstance().currentActivity ?: return
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    fragmentActivity,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            ) {
                need.add(permission)
            }
        }
        if (need.isEmpty()) {
            onGranted?.invoke()
        } else {
            // The tag carries the request code, for example "PermissionRequestFragment3", so
            // concurrent requests get different tags.
            fragmentManager.beginTransaction().add(this, "PermissionRequestFragment$requestCode").commitAllowingStateLoss()
        }
    }

    companion object {
        /**
         * One counter is shared by every instance created through of().
         */
        private var requestCounter = 0

        /** 获取下一个 REQUEST_CODE。 */
        private fun nextRequestCode(): Int {
            requestCounter += 1
            // 防止int到合法requestCode之外
            requestCounter %= 0xFFFF + 1
            return requestCounter
        }

        @JvmStatic
        fun of(vararg permission: String): PermissionFragment {
            return PermissionFragment().apply {
                permissions = arrayOf(*permission)
                requestCode = nextRequestCode()
            }
        }
    }
}
