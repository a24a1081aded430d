/*
 * Shows a modal progress card for an upload whose percentage arrives through a FlowBus channel
 * named by key. setVipUser and setTrialUser must be called before the view is created, because
 * onViewCreated reads them once to pick the message text and the hint visibility. setJob only
 * needs to come before a cancel click. Each progress value received on the bus updates both the
 * bar and the percentage label while the view exists.
 */
package app.ai.network

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.SelneTix.tools.DensityUtils
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.video.R
import com.jalsario.video.widget.CustomProgressBar
import kotlinx.coroutines.Job
import ui.createCardDrawable

class ProgressDialog(private val key: String = "") : DialogFragment(), View.OnClickListener {
    private lateinit var customProgressBar: CustomProgressBar

    private var job: Job? = null

    private var isVipUser: Boolean = false
    private var isTrialUser: Boolean = false

    init {
        setStyle(STYLE_NO_TITLE, R.style._minicic_theme_dialog)
    }

    private fun forwardProgress(dialog: ProgressDialog, progress: Int) {
        dialog.updateProgress(progress)
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress(progress: Int) {
        // Both views are assigned in onViewCreated, so calling this earlier throws on the
        // uninitialized lateinit fields.
        customProgressBar.setProgress(progress)
        textView.text = "$progress%"
    }

    fun setVipUser(vipUser: Boolean) {
        isVipUser = vipUser
    }

    fun setTrialUser(trialUser: Boolean) {
        isTrialUser = trialUser
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.minicic_iv_cancel) {
            // With no job set, the click only dismisses.
            job?.cancel()
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog ?: return
        // Touching outside does not close the dialog, and its width is fixed at 298 dp while the
        // height wraps its content.
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(DensityUtils.dpToPx(dialog.context, 298f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        // Keeps the bus key across recreation; onViewCreated prefers this saved value over the
        // constructor argument.
        out.putString("key", key)
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.background = createCardDrawable(view.context, radiusDp = 25f)
        view.findViewById<ImageView>(R.id.minicic_iv_cancel).setOnClickListener(this)
        customProgressBar = view.findViewById(R.id.mincic_progress)
        textView = view.findViewById(R.id.minicic_text_progress)
        // Trial VIP users get the trial message, other VIP users get the VIP message, and everyone
        // else gets the default.
        view.findViewById<TextView>(R.id.minicic_tv_upload_msg).text =
            getString(
                if (isVipUser && isTrialUser) R.string.Email_synchronization_in_progressl_trial_tips
                else if (isVipUser) R.string.Email_synchronization_in_progressl_vip_tips
                else R.string.Email_synchronization_in_progressl
            )
        view.findViewById<TextView>(R.id.minicic_tv_upload_hints).apply {
            visibility = if (isVipUser) View.GONE else View.VISIBLE
        }
        updateProgress(0)
        // The subscription is registered against the view lifecycle rather than the fragment's.
        val actualKey = savedInstanceState?.getString("key") ?: key
        FlowBus.getOrCreateBus<Int>(actualKey).register(viewLifecycleOwner.lifecycle) { progress ->
            forwardProgress(this, progress.toInt())
        }
    }

    private lateinit var textView: TextView

    fun setJob(job: Job) {
        this.job = job
    }
}
