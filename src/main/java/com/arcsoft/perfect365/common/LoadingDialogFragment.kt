/*
 * Implements a loading dialog fragment that takes its cancelable flag and optional message text
 * from its arguments. Dismiss and cancel events are forwarded to optional listeners, which receive
 * null instead of the dialog. The managed flag is switched on by showDialog and off by
 * dismissDialog.
 */
package com.arcsoft.perfect365.common

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.SelneTix.tools.LayoutIds
import com.SelneTix.tools.StyleIds
import com.SelneTix.tools.ViewIds

class LoadingDialogFragment : DialogFragment() {

    private lateinit var mLoadingText: TextView
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private var onCancelListener: DialogInterface.OnCancelListener? = null

    /**
     * Volatile so that a value written on one thread is seen by reads on any other thread.
     */
    @Volatile
    private var managed = false

    init {
        // The style is set in the constructor so it is already in place when the dialog is
        // created.
        setStyle(STYLE_NO_TITLE, StyleIds.loadingDialogTheme)
    }

    override fun dismiss() {
        super.dismiss()
        // The listener runs after the superclass dismissal and receives null, not the dialog
        // interface.
        onDismissListener?.onDismiss(null)
    }

    fun setManaged(managed: Boolean) {
        this.managed = managed
    }

    fun showLoadingText(text: String) {
        // mLoadingText is only assigned in onViewCreated, so calling this earlier throws
        // UninitializedPropertyAccessException.
        mLoadingText.text = text
        mLoadingText.visibility = View.VISIBLE
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment's own cancelable flag changes only when the key is present; otherwise it
        // keeps its current value.
        arguments?.takeIf { it.containsKey("isCancelable") }?.let { isCancelable = it.getBoolean("isCancelable") }
        return Dialog(requireActivity(), StyleIds.loadingDialogTheme).apply {
            // A missing argument bundle or missing key defaults to cancelable, because
            // Bundle.getBoolean returns false when the key is absent and that would otherwise
            // override the true default.
            setCancelable(arguments?.getBoolean("isCancelable") ?: true)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutIds.loadingDialog, container, false)
    }

    override fun onViewCreated(mLoadingView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(mLoadingView, savedInstanceState)
        mLoadingText = mLoadingView.findViewById(ViewIds.loadingText)
        val content = arguments?.getString("content").orEmpty()
        // With missing or empty content the text view keeps the visibility set by the layout.
        if (content.isNotEmpty())
            showLoadingText(content)
    }
}
