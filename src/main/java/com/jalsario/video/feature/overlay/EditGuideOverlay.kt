/*
 * A full-screen overlay that walks the user through a sequence of edit-screen guide pages in a
 * pager that cannot be swiped. showGuide receives the target views in page order, installs the
 * adapter and shows the overlay, which consumes every touch it receives. For each page, the
 * adapter inflates that page's layout and reads the window position of the matching target view.
 * It then either moves a hint image to that position or places a highlight mask over the view. The
 * OK button on each page advances to the next page, and on the last page it calls the finish
 * callback. Target views need to be laid out before showGuide, because their positions are read
 * when each page is instantiated.
 */
package com.jalsario.video.feature.overlay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.SelneTix.tools.DensityUtils
import com.jalsario.base.widget.CustomIndicator
import com.jalsario.base.widget.guideview.GuideUtils
import com.jalsario.base.widget.guideview.MaskView
import com.jalsario.video.R
import com.jalsario.video.activity.onboarding.NoScrollViewPager

class EditGuideOverlay(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(context, attrs) {
    /**
     * Lazy, so the lookup runs after init has inflated the layout that contains the pager.
     */
    private val pagerContainer by lazy { findViewById<NoScrollViewPager>(R.id.pager_container) }

    init {
        // Inflated with this as root and attached, so the layout's children become direct children
        // of the overlay.
        LayoutInflater.from(context).inflate(R.layout.edit_guide_layout, this)
    }

    /**
     * views[i] is the target for page i, and the page count equals views.size.
     */
    fun showGuide(views: List<View>, onClick: () -> Unit) {
        pagerContainer.setNoScroll(true)
        pagerContainer.setAdapter(GuidePagerAdapter(pagerContainer, views, onClick))
        // Made visible only after the adapter is set, so the first page is ready when shown.
        visibility = View.VISIBLE
    }

    // 拦截所有触摸事件
    override fun onTouchEvent(event: MotionEvent?) = true

    /**
     * The adapter is also the click listener, so every page's OK button shares one handler that
     * reads the pager's current item.
     */
    class GuidePagerAdapter(private val viewPager: ViewPager, private val guideViews: List<View>, private val onFinish: () -> Unit) : PagerAdapter(), View.OnClickListener {

        /**
         * Only positions 0 to 3 have a layout.
         */
        private fun getLayoutIdForPage(page: Int) = when(page) {
            0 -> R.layout.edit_guide_screen_1
            1 -> R.layout.edit_guide_screen_2
            2 -> R.layout.edit_guide_screen_3
            3 -> R.layout.edit_guide_screen_4
            else -> 0
        }

        private fun bindPage(page: View, type: Int) {
            // Guards against positions outside the target list before indexing guideViews.
            if (type in 0 until count) {
                page.findViewById<TextView>(R.id.btn_ok).setOnClickListener(this)
                // The indicator is set to the page's own index, so each page shows its step.
                page.findViewById<CustomIndicator>(R.id.indicator).setSelectIndex(type)
                val guideView = guideViews[type]
                when(type) {
                    0 -> alignFirstHint(page, guideView)
                    1 -> alignSecondHint(page, guideView)
                    2 -> highlightThirdStep(page, guideView)
                    3 -> alignFourthHint(page, guideView)
                }
            }
        }

        private fun alignFirstHint(page: View, guideView: View) {
            val hintImage = page.findViewById<ImageView>(R.id.hint_image_1)
            val guideLocation = IntArray(2)
            // The target's Y in window coordinates becomes the hint's top margin; for example, a
            // target at y=540 px gives a topMargin of 540.
            guideView.getLocationInWindow(guideLocation)
            hintImage.layoutParams = (hintImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = guideLocation[1]
            }
        }

        private fun alignSecondHint(page: View, guideView: View) {
            val hintImage = page.findViewById<ImageView>(R.id.hint_image_2)
            val guideLocation = IntArray(2)
            guideView.getLocationInWindow(guideLocation)
            hintImage.layoutParams = (hintImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = guideLocation[1]
            }
        }

        private fun highlightThirdStep(page: View, guideView: View) {
            val mask = page.findViewById<Guideline>(R.id.guideline_mask_top)
            val guideLocation = IntArray(2)
            guideView.getLocationInWindow(guideLocation)
            mask.layoutParams = (mask.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Moves the mask's top guideline to the target's window Y, so the mask layout
                // starts where the target starts.
                guideBegin = guideLocation[1]
            }
            val maskView = page.findViewById<MaskView>(R.id.mask_view)
            maskView.setFullingColor(maskView.resources.getColor(android.R.color.black))
            maskView.setFullingAlpha(192)
            maskView.setHighTargetCorner(DensityUtils.dp2px(maskView.context, 10f))
            // The highlighted area is the target view's rect from GuideUtils with zero offsets,
            // drawn with the 10 dp corner set above.
            maskView.setTargetRect(GuideUtils.getViewRect(guideView,0,0))
        }

        private fun alignFourthHint(page: View, guideView: View) {
            val hintImage = page.findViewById<ImageView>(R.id.hint_image_4)
            val guideLocation = IntArray(2)
            guideView.getLocationInWindow(guideLocation)
            hintImage.layoutParams = (hintImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = guideLocation[1]
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            // Inflated without attaching, so that the view can be added once it is bound; the
            // returned view becomes the page's key object.
            val view = LayoutInflater.from(container.context).inflate(getLayoutIdForPage(position), container, false)
            bindPage(view, position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View) {
                // instantiateItem always returns a View, so pages are normally removed here.
                container.removeView(obj)
            } else {
                super.destroyItem(container, position, obj)
            }
        }

        override fun getCount() = guideViews.size

        /**
         * A page matches its key only when both are the same view that instantiateItem returned.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun onClick(v: View) {
            if (v.id == R.id.btn_ok) {
                // On the last page, the finish callback runs; the overlay itself is not hidden
                // here.
                if (viewPager.getCurrentItem() == count - 1) {
                    onFinish()
                } else {
                    val max = count-1
                    val last = viewPager.getCurrentItem()
                    // For example, with 4 pages and the current item at 1, the pager
                    // smooth-scrolls to 2; item 3 is handled by the branch above.
                    if (last in 0 until max) {
                        viewPager.setCurrentItem(last + 1, true)
                    }
                }
            }
        }
    }
}
