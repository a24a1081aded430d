package filter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.frame.data.MakeupTemplate
import makeup.ui.BaseFragment

/**
 * The filter feature panel ("ui_filter"): shows FilterPanel's tabs and list and keeps them bound
 * to the activity's view models while its view lives.
 */
class FilterFragment : BaseFragment<MakeupTemplate>() {

    companion object {
        fun newInstance(): FilterFragment {
            return FilterFragment().also {
                it.category = "ui_filter"
            }
        }
    }

    private var panel: FilterPanel? = null

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        saveInstance: Bundle?
    ): View? {
        val filterPanel = FilterPanel(requireActivity())
        panel = filterPanel
        return filterPanel.getRootView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panel?.observeData(viewLifecycleOwner)
    }
}
