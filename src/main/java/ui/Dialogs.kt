/*
 * Builds simple message dialogs from a DialogSpec filled in by a lambda, and makes rounded white
 * card backgrounds. buildDialog applies the block to a fresh spec and adds only the parts whose
 * resource id is nonzero. It then shows the dialog and, if widthDP is positive, resizes its
 * window. The Activity extension is shorthand for the same call.
 */
package ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.appcompat.app.AlertDialog
import com.SelneTix.tools.DensityUtils

/** What a simple message dialog shows: message, buttons, their click listener and width. */
class DialogSpec {
    var onClickListener: DialogInterface.OnClickListener? = null
    var message: Int = 0
    var positiveRes: Int = 0
    var negativeRes: Int = 0
    var cancelOnBack: Boolean = true
    var widthDP: Float = 0f

    fun setButtons(positive: Int, negative: Int) {
        positiveRes = positive
        negativeRes = negative
    }

    fun setMessageResId(resId: Int) { message = resId }
    fun setCancelable(cancelable: Boolean) { cancelOnBack = cancelable }
    fun setPositiveButtonResId(resId: Int) { positiveRes = resId }
    fun setNegativeButtonResId(resId: Int) { negativeRes = resId }
    /**
     * The JVM name keeps this method from clashing with the setter Kotlin generates for the
     * onClickListener property.
     */
    @JvmName("applyOnClickListener")
    fun setOnClickListener(listener: DialogInterface.OnClickListener) { onClickListener = listener }
}

/** Builds and shows the message dialog described by [block]. */
fun buildDialog(activity: Activity, block: DialogSpec.() -> Unit): AlertDialog {
    val spec = DialogSpec().apply(block)
    val builder = AlertDialog.Builder(activity).setCancelable(spec.cancelOnBack)
    if (spec.message != 0) builder.setMessage(spec.message)
    // Both buttons share one listener, which tells them apart by its which argument, e.g.
    // DialogInterface.BUTTON_POSITIVE.
    if (spec.positiveRes != 0) builder.setPositiveButton(spec.positiveRes, spec.onClickListener)
    if (spec.negativeRes != 0) builder.setNegativeButton(spec.negativeRes, spec.onClickListener)
    val dialog = builder.show()
    // A width of 0 keeps the theme's default width; the height always wraps the content.
    if (spec.widthDP > 0f) {
        dialog.window?.setLayout(DensityUtils.dpToPx(activity, spec.widthDP).toInt(),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    return dialog
}

/**
 * Without its own JVM name this extension would clash with the top-level buildDialog(Activity,
 * block), which has the same signature.
 */
@JvmName("buildDialogOn")
fun Activity.buildDialog(block: DialogSpec.() -> Unit): AlertDialog = buildDialog(this, block)

/** A white card background with [radiusDp] rounded corners. */
fun createCardDrawable(context: Context, radiusDp: Float): Drawable = GradientDrawable().apply {
    setColor(Color.WHITE)
    // cornerRadius takes pixels, so the dp value is converted with the context's density.
    cornerRadius = DensityUtils.dpToPx(context, radiusDp)
}
