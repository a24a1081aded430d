/*
 * Shows the content panel for one category. When the view is created, it builds a DesignContainer
 * bound to `category`, places that container's view in the content frame, sets the header title
 * through FeatureLabels, and then has the container start observing with this fragment. The undo
 * button writes a "none" entry for the category into the activity-wide FeatureViewModel.
 * `category` is read during view creation, so it must be set before then, which `create` does
 * right after construction.
 */
package app.content2

import com.jalsario.video.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.help.GuideQueue
import app.stickers.StickersHelpDialog
import makeup.ui.BaseFragment

class ContentFragment : BaseFragment<MakeupTemplate>(), View.OnClickListener {


    companion object {
        /**
         * Sets `category` on the new instance before the framework can create its view.
         */
        fun create(category: String): ContentFragment {
            return ContentFragment().also {
                it.category = category
            }
        }
    }

    /**
     * Scoped to the host activity, so the `paramData` written by the undo button reaches any other
     * observer of the same activity's FeatureViewModel.
     */
    private val viewModel by activityViewModels<FeatureViewModel>()
    /**
     * Stays null until onViewCreated runs, and is replaced by a fresh container each time the view
     * is recreated.
     */
    private var contentView: DesignContainer? = null

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        saveInstance: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_content, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contentView = DesignContainer(requireActivity())
        contentView?.bind(this.category)

        view.findViewById<View>(R.id.device_container_title_view).run {
            findViewById<View>(R.id.iv_undo).setOnClickListener(this@ContentFragment)
            findViewById<AppCompatTextView>(R.id.tv_title).let {
                // FeatureLabels returns an empty title for any category other than "overlay" or
                // "stickers".
                it.text = this@ContentFragment.context?.let { c -> FeatureLabels.getLabel(c, category) }
                it.isSelected = false
            }
        }

        view.findViewById<FrameLayout>(R.id.fl_content_container).apply {
            addView(contentView?.getView())
        }

        // Observation starts only after the container's view has been added to the frame.
        this.contentView?.observeData(this)
        // The stickers panel's help video, once (its flag).
        if (category == "stickers") {
            GuideQueue.getInstance().enqueue(StickersHelpDialog(requireContext()))
        }
    }


    override fun onClick(v: View) {
        if (v.id == R.id.iv_undo) {
            // `value` is set directly because click callbacks run on the main thread, so observers
            // are notified at once.
            viewModel.paramData.value = FeatureEntry.ofNone(category)
        }
    }


}
