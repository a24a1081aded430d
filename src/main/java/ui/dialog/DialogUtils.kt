/*
 * Gives AlertDialogs a shared look. createRoundedBackground builds a white rounded drawable
 * through buildDrawable. applyDialogStyle sizes the window, sets that background and sets
 * cancelability. createConfirmDialog shows a message dialog and styles it afterwards.
 */
package ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.SelneTix.tools.DensityUtils
import ui.DrawableConfig
import ui.buildDrawable
import util.PermissionHelper

/*
 * 对话框通用样式工具方法。
 *
 * 集中维护对话框（AlertDialog）的圆角背景、窗口尺寸、可取消性等通用样式。
 */

/**
 * 创建统一样式的圆角白色背景 drawable。
 *
 * @param context 上下文。
 * @param radius 圆角半径。
 * @return 可用作对话框背景的 [GradientDrawable]。
 */
fun createRoundedBackground(context: Context, radius: Float): GradientDrawable {
    return buildDrawable { applyDrawableStyle(context, radius, this) }
}

private fun applyDrawableStyle(context: Context, radius: Float, config: DrawableConfig): Unit = with(config) {
    colors(intArrayOf(Color.WHITE))
    cornerRadius(radius)
    cornerFlags(15)
}

/**
 * 对 [AlertDialog] 应用统一的外观与行为。
 *
 * @receiver 待配置的 [AlertDialog]。
 * @param widthDp 对话框期望的逻辑宽度（dp）。
 * @param cornerRadius 背景圆角半径。
 * @param cancelable 是否允许点击外部或按返回键关闭对话框。
 */
fun AlertDialog.applyDialogStyle(
    widthDp: Float = 310f,
    cornerRadius: Float = 15f,
    cancelable: Boolean = true
) {
    // window may be null before the dialog is shown, in which case only cancelability is applied.
    window?.apply {
        val widthPx = DensityUtils.dip2px(this@applyDialogStyle.context, widthDp)
        setLayout(widthPx, WindowManager.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(createRoundedBackground(this@applyDialogStyle.context, cornerRadius))
    }
    setCancelable(cancelable)
}

fun createConfirmDialog(context: Context,hint: String,positiveButtonStr:String): AlertDialog {
    // The button only asks for the permission when it is not yet granted; the dialog closes on
    // click either way.
    val builder = AlertDialog.Builder(context).setMessage(hint).setPositiveButton(positiveButtonStr
    ) { dialog, which ->
        if (!PermissionHelper.isGranted(context)) {
            PermissionHelper.request(context)
        }
    }
    // Styling follows show() so the window exists; cancelable=false leaves the button as the way
    // to close the dialog.
    return builder.show().apply { applyDialogStyle(cancelable = false) }
}
