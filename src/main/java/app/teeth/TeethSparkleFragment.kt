/*
 * Teeth sparkle panel with one 0..100 slider whose hint shows the raw progress. Only releasing the
 * thumb sends a value, as an ItemState on the activity-scoped FeatureViewModel. Starting a drag
 * and moving the thumb send nothing.
 */
package app.teeth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.frame.data.FeatureViewModel
import app.frame.data.ItemState
import app.frame.data.MakeupTemplate
import com.jalsario.video.R
import com.jalsario.video.widget.hintseekbar.HintSeekBar
import makeup.ui.BaseFragment

/**
 * Teeth sparkle panel: one slider (0..100). Letting it go posts the level on itemStateData with
 * extra 2, which the editor records as the teeth sparkle level (ExtraFeatureController).
 */
class TeethSparkleFragment : BaseFragment<MakeupTemplate>(), HintSeekBar.HintProgressListener {
    /**
     * Scoped to the activity, so the ViewModel is shared with the editor; because it is lazy and
     * calls requireActivity, first use must come after the fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())[FeatureViewModel::class.java]
    }

    init {
        // Set at construction, before any view is created.
        category = "TeethSparkle"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_hint_seekbar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The safe call skips all setup if the layout has no view with this id, leaving no
        // listener attached.
        view.findViewById<HintSeekBar>(R.id.seekbar)?.apply {
            setMin(0)
            setMax(100)
            setOnProgressChangeListener(this@TeethSparkleFragment)
        }
    }

    override fun formatHintText(hintSeekBar: HintSeekBar, progress: Int, fromUser: Boolean): String {
        return progress.toString()
    }

    override fun onTrackingStarted(instance: HintSeekBar, progress: Int) {
    }

    override fun onTrackingStopped(instance: HintSeekBar, progress: Int, tracking: Boolean) {
        val state = ItemState.createWithValue(progress)
        // Set before the value is assigned, so observers receive the level already tagged as extra
        // 2.
        state.extra = 2
        // Assigning value uses setValue, which must run on the main thread; the seekbar's touch
        // callbacks run there.
        viewModel.itemStateData.value = state
    }

    companion object {
        fun newInstance(): TeethSparkleFragment {
            return TeethSparkleFragment()
        }
    }
}
