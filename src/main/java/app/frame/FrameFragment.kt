/*
 * Shows the frame screen by inflating a layout and placing a shared FramePanel view in its content
 * container. The panel is built lazily from the activity-scoped HostViewModel's state as it stands
 * on first use. The options button publishes an empty FeatureEntry for this fragment's category. A
 * paramSecondData value whose key equals that category refreshes the panel and shows its help
 * guides.
 */
package app.frame

import com.jalsario.video.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.content.FramePanel
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.nav.HelpGuides
import makeup.ui.BaseFragment

class FrameFragment : BaseFragment<MakeupTemplate>(), View.OnClickListener {
    /**
     * Scoped to the activity, so every fragment of that activity shares this instance and its
     * LiveData.
     */
    private val frameViewModel by activityViewModels<FeatureViewModel>()
    /**
     * Taken from the activity's store, so this is the same HostViewModel instance other code in
     * the activity fills.
     */
    private val hostModel by lazy {
        ViewModelProvider(
            requireActivity(),
            (requireActivity() as ComponentActivity).defaultViewModelProviderFactory
        )[HostViewModel::class.java]
    }
    private val framePanel by lazy {
        // The state is read once, on first access; a null state passes through. Later changes to
        // the state are not seen.
        FramePanel(requireActivity() as AppCompatActivity, hostModel.state.value)
    }

    companion object {
        fun newInstance(): FrameFragment {
            val fragment = FrameFragment()
            // The category keys both the empty entry sent on click and the match test on incoming
            // selections.
            fragment.category = "frame"
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_frame, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contentView = view.findViewById<View>(R.id.imageViewerContainer)
        contentView.findViewById<View>(R.id.options_button).setOnClickListener(this)
        val title = contentView.findViewById<AppCompatTextView>(R.id.title)
        title.setText(R.string.frame)
        title.isSelected = false
        (framePanel.view.parent as? ViewGroup)?.removeView(framePanel.view)
        view.findViewById<FrameLayout>(R.id.contentFragment).addView(framePanel.view)

        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        frameViewModel.paramSecondData.observe(viewLifecycleOwner) { selection ->
            if (selection != null && category == selection.key) {
                framePanel.refreshSelection()
                HelpGuides(framePanel.view).showGuides(activity)
            }
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.options_button) {
            frameViewModel.paramData.value = FeatureEntry.ofNone(category)
        }
    }
}
