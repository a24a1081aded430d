/*
 * Hosts the animation panel. The presenter is read from the activity's AnimationViewModel, and
 * onViewCreated puts its tab controller into the content frame, shows the guide and sets up the
 * speed slider from the current effect. Dragging the slider only updates the hint label through
 * formatHintText; the speed reaches the presenter when tracking stops. The reset button posts an
 * empty entry for this category to the activity-scoped FeatureViewModel.
 */
package app.animation.ui

import com.jalsario.video.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import app.frame.data.FeatureEntry
import app.frame.data.FeatureViewModel
import app.frame.data.MakeupTemplate
import app.guide.GuideOverlay
import com.jalsario.video.widget.hintseekbar.HintSeekBar
import makeup.ui.BaseFragment

/**
 * The animation panel: the presenter's category tabs and item grid (AnimationTabController) and
 * the speed slider (-100..100, shown as 0.5x/1x/2x). The presenter comes from the activity's
 * AnimationViewModel, which the editor fills.
 */
class AnimationFragment : BaseFragment<MakeupTemplate>(), View.OnClickListener, HintSeekBar.HintProgressListener {
    private val featureViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())[FeatureViewModel::class.java]
    }
    /**
     * The LiveData value is read once, at first use, and kept. A presenter set afterwards is not
     * seen, and while it is null the fragment builds no tabs or slider.
     */
    private val presenter by lazy {
        ViewModelProvider(
            requireActivity(),
            (requireActivity() as ComponentActivity).defaultViewModelProviderFactory
        )[AnimationViewModel::class.java].state.value
    }
    private var tabController: AnimationTabController? = null
    private var speedBar: HintSeekBar? = null

    companion object {
        fun newInstance(): AnimationFragment {
            val fragment = AnimationFragment()
            // The category that the reset entry is filed under.
            fragment.category = "animation"
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_animation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.animation_reset)?.setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.animation_title)?.setText(R.string.animation)
        // Reset and title are wired before this return, so they still work when no presenter
        // exists.
        val presenter = presenter ?: return
        val controller = AnimationTabController(requireActivity() as AppCompatActivity, presenter)
        tabController = controller
        view.findViewById<FrameLayout>(R.id.animation_content)?.addView(controller.view)
        // The animation help video, then the hint over the animation list, once each (their flags).
        GuideOverlay(controller.view).show(requireActivity())
        speedBar = view.findViewById<HintSeekBar>(R.id.animation_speed)?.apply {
            setMin(-100)
            setMax(100)
            // Starts at the slider position of the current effect's speed, within the -100..100
            // range set above.
            setProgress(presenter.speedToSlider(presenter.currentEffectData).toInt())
            setOnProgressChangeListener(this@AnimationFragment)
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.animation_reset) {
            featureViewModel.paramData.value = FeatureEntry.ofNone(category)
        }
    }

    override fun formatHintText(hintSeekBar: HintSeekBar, progress: Int, fromUser: Boolean): String {
        return presenter?.speedLabel(progress.toFloat()) ?: ""
    }

    override fun onTrackingStarted(instance: HintSeekBar, progress: Int) {
    }

    override fun onTrackingStopped(instance: HintSeekBar, progress: Int, tracking: Boolean) {
        presenter?.updateSpeed(progress.toFloat())
    }
}
