/*
 * Shows the adjust panel for the whole picture: onViewCreated builds an AdjustPanel on the
 * inflated layout and opens its "all" category. The clear button selects the clear state in the
 * panel and posts an empty entry for this category to the activity-scoped FeatureViewModel.
 */
package app.adjust

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import adjust.AdjustPanel
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import com.jalsario.video.R
import makeup.ui.BaseFragment

/**
 * The adjust panel where person segmentation is not available (no Vulkan): only the adjustments
 * of the whole picture ("all"), shown through AdjustPanel; there is no portrait/bg choice.
 */
class AdjustGroupFragment : BaseFragment<MakeupTemplate>() {
    private var presenter: AdjustPanel? = null

    init {
        // Set at construction, so the clear button's empty entry always carries "AdjustGroup".
        category = "AdjustGroup"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.message_adjust, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so the entry posted below reaches any observer of the same view
        // model.
        val viewModel = ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())[FeatureViewModel::class.java]
        val panel = AdjustPanel(requireActivity())
        panel.attachView(view)
        presenter = panel
        view.findViewById<View>(R.id.clear_btn)?.setOnClickListener {
            panel.updateSelection("clearState", true)
            viewModel.paramData.value = FeatureEntry.ofNone(category)
        }
        panel.showCategory("all")
    }

    companion object {
        fun newInstance(): AdjustGroupFragment {
            return AdjustGroupFragment()
        }
    }
}
