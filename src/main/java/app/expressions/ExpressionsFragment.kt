/*
 * Shows the expression items in a horizontal list, with a separate "none" option. The fragment
 * reads its items from ExpressionViewModel and reports choices through FeatureViewModel. Both view
 * models are scoped to the activity, so other fragments in it share the same instances. Clicking
 * the "none" option posts a none entry for this fragment's category. Three observers keep the
 * adapter in step: one for item data, one that reapplies the selection for matching feature
 * entries, and one that forwards state messages. The category is set in newInstance.
 */
package app.expressions

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.jalsario.video.R
import com.jalsario.video.app.VideoApplication
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView
import decoration.SpacingItemDecoration
import makeup.ui.BaseFragment
import app.makeup4.ExpressionViewModel
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.help.ExpressionsGuide
import app.help.GuideQueue

class ExpressionsFragment : BaseFragment<MakeupTemplate?>(), View.OnClickListener {
    private lateinit var itemsRecycler: SmoothRecyclerView

    private val expressionsViewModel: FeatureViewModel by activityViewModels()
    /**
     * Built through the application-wide AndroidViewModelFactory returned by
     * createViewModelFactory, which takes the application from VideoApplication.getInstance().
     */
    private val listViewModel: ExpressionViewModel by activityViewModels(
        factoryProducer = { this.createViewModelFactory() })
    /**
     * Built in setupViews for each new view, after itemsRecycler is assigned; reading it
     * earlier throws for the uninitialized lateinit.
     */
    private lateinit var adapter: ExpressionsAdapter

    private fun createViewModelFactory(): ViewModelProvider.Factory 
    {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(VideoApplication.getInstance())
    }

    override fun onClick(v: View) {
        // In setupViews, only the none image gets this listener. Posting ofNone with this
        // fragment's category sends the "none" choice to anyone observing paramData.
        if (v.getId() == R.id.none_image) {
            expressionsViewModel.paramData.setValue(
                FeatureEntry.ofNone(
                    this.category
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pp_expressions_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        // The panel's help video, once (its flag).
        GuideQueue.getInstance().enqueue(ExpressionsGuide(requireContext()))
    }

    private fun setupViews(view: View) {
        val noneStyleLayout = view.findViewById<View>(R.id.none_layout)
        noneStyleLayout.findViewById<View>(R.id.none_image).setOnClickListener(this)
        val title = noneStyleLayout.findViewById<AppCompatTextView>(R.id.none_text)
        title.setText(R.string.txt_none)
        title.isSelected = false
        this.itemsRecycler = view.findViewById(R.id.items_recycler)
        // With no item animator, item changes redraw at once instead of animating.
        this.itemsRecycler.setItemAnimator(null)
        this.itemsRecycler.isFocusable = false
        this.adapter = ExpressionsAdapter(
            requireActivity(),
            itemsRecycler,
            this.category
        )
        this.itemsRecycler.setAdapter(this.adapter)
        val hSpace =
            this.itemsRecycler.getResources().getDimensionPixelSize(R.dimen.pp_padding_small)
        val decoration = SpacingItemDecoration(hSpace, 0, 0, 0)
        // The same small padding is added at both ends of the list as well as between items.
        decoration.setStartSpacing(true, hSpace)
        decoration.setEndSpacing(true, hSpace)
        this.itemsRecycler.addItemDecoration(decoration)
        // Key "0" is selected at the start. The messageData observer checks the same "0" to decide
        // whether to skip "clearState".
        this.adapter.setSelectedKey("0")
        this.listViewModel.readAssetJson()
        // These observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and are registered again for each new view.
        this.listViewModel.lookCategoriesData.observe(getViewLifecycleOwner()) { data ->
            this.adapter.setItems(
                data,
                true
            )
        }
        expressionsViewModel.paramSecondData.observe(getViewLifecycleOwner()) { entry ->
            if (this.category == entry.key) {
                adapter.setSelection(adapter.getSelectedPosition(), true)
            }
        }
        this.listViewModel.messageData.observe(getViewLifecycleOwner()) { message ->
            if (!TextUtils.isEmpty(message)) {
                val selectedKey = this.adapter.getSelectedKey()
                // For example, "clearState" while "0" is selected is dropped. "clearState" while
                // key "3" is selected is passed to updateState.
                if (!("clearState" == message && "0" == selectedKey)) {
                    this.adapter.updateState(message)
                }
            }
        }
    }

    companion object {
        fun newInstance(): ExpressionsFragment {
            val fragment = ExpressionsFragment()
            // This assignment sets category, which onClick, the adapter and the paramSecondData
            // filter all read.
            fragment.category = "Expressions"
            return fragment
        }
    }
}
