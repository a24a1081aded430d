/*
 * Shows and dismisses DialogFragments and keeps weak references to the shown ones in a shared
 * list. showDialog picks a fragment manager, records the dialog, marks loading dialogs as managed,
 * and then adds or reshows it. dismissDialog undoes those steps and drops the matching entries
 * from the list.
 */
package com.arcsoft.perfect365.common

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.SelneTix.tools.Logger
import app.core.ActivityTracker
import java.lang.ref.WeakReference

/**
 * Weak references let a dismissed or destroyed dialog be garbage collected even if it was never
 * removed from this list.
 */
private val weakDialogs by lazy { ArrayList<WeakReference<DialogFragment>>(2) }

val dialogs: ArrayList<WeakReference<DialogFragment>> get() = weakDialogs

@Synchronized
fun showDialog(fm: FragmentManager?, dialog: DialogFragment?, tag: String?) {
    val top = ActivityTracker.getInstance().currentActivity
    if (dialog == null) return
    // With no manager passed in, the tracked current activity must be a FragmentActivity to
    // provide one; otherwise nothing is shown or recorded.
    if (fm == null && top !is FragmentActivity) return
    val fragmentManager = fm ?: (top as? FragmentActivity)?.supportFragmentManager ?: return
    dialogs.add(WeakReference(dialog))
    (dialog as? LoadingDialogFragment)?.setManaged(true)
    // A dialog already attached to a manager is only made visible again, because adding the same
    // fragment a second time would fail.
    if (!dialog.isAdded) {
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
    } else {
        fragmentManager.beginTransaction().show(dialog).commitAllowingStateLoss()
    }
}

fun dismissDialog(dialog: DialogFragment?) {
    if (dialog != null) {
        dialog.dismissAllowingStateLoss()
    } else {
        Logger.logError("multiDL-Makeup","dialog not show")
    }
    (dialog as? LoadingDialogFragment)?.setManaged(false)
    // Iterating backwards keeps the remaining indices valid after each removeAt; with a null
    // dialog this loop instead removes entries whose referent has been cleared.
    for (i in dialogs.indices.reversed()) {
        if (dialogs[i].get() == dialog) {
            dialogs.removeAt(i)
        }
    }
}
