/*
 * Pager adapter for onboarding: each page inflates a title, a description, a video preview and a
 * button. Previews are kept by position so the activity can play or pause them. One
 * MediaPlayerPool, taken from the owner's ViewModelStore and observing the given lifecycle, is
 * shared by all previews. instantiateItem fills previews[position] and destroyItem pauses and
 * clears it, so selectPage and deselectPage only act on pages the pager currently holds.
 */
package com.jalsario.video.activity.onboarding

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common2.SubscribeRouter
import app.common2.SubscriptionPrefs
import com.jalsario.base.widget.MediaPlayerPool
import com.jalsario.base.widget.PreviewSurfaceView
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtil
import com.jalsario.video.R
import com.jalsario.video.feature.route.RouteNavigator

class OnBoardingPagerAdapter(
    private val viewPager: ViewPager,
    private val pages: List<OnBoardingPageData>,
    private val owner: ViewModelStoreOwner,
    private val lifecycle: Lifecycle
) : PagerAdapter() {

    /**
     * Position last passed to selectPage. It starts at 0 for the first page, which the pager never
     * reports as selected.
     */
    private var currentPosition = 0

    /**
     * ViewModelProvider ties the pool to the owner's ViewModelStore; the lifecycle observer is
     * added once, on first access.
     */
    private val mediaPoolLazy = lazy {
        ViewModelProvider(owner).get(MediaPlayerPool::class.java).also { lifecycle.addObserver(it) }
    }

    private fun mediaPool(): MediaPlayerPool {
        return mediaPoolLazy.value
    }

    /**
     * One slot per page, null while the pager has not built that page or after it destroyed it.
     */
    private val previews = arrayOfNulls<PreviewSurfaceView>(pages.size)

    override fun getCount(): Int {
        return pages.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Fits the preview to the screen width and to at most three fifths of the screen height,
     * keeping the page's aspect ratio. For a 1080 by 1920 screen and a 750 by 900 page: height =
     * min(1152, 1296) = 1152, width = 1152 * 750 / 900 = 960.
     */
    private fun sizePreview(context: Context, view: View, data: OnBoardingPageData) {
        val width = ScreenUtil.getScreenWidth(context, false)
        val height = Math.min(
            ScreenUtil.getScreenHeight(context, false) * 3 / 5,
            width * data.previewHeight / data.previewWidth
        )
        // Width is recomputed from the chosen height, so a height cut by the screen limit narrows
        // the preview instead of stretching it.
        val scaledWidth = height * data.previewWidth / data.previewHeight
        val params = RelativeLayout.LayoutParams(scaledWidth, height)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        view.layoutParams = params
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.item_onboarding, container, false)
        val title = view.findViewById<TextView>(R.id.title)
        val desc = view.findViewById<TextView>(R.id.desc)
        val tip = view.findViewById<TextView>(R.id.tip)
        tip.visibility = View.GONE

        val pageData = pages[position]
        if (null != pageData) {
            title.text = pageData.title
            desc.text = pageData.desc
            tip.text = pageData.footerTip
        }

        val layoutParamsTitle = title.layoutParams as RelativeLayout.LayoutParams
        val layoutParamsDesc = desc.layoutParams as RelativeLayout.LayoutParams
        // Highlighted pages pull the title 48dp up and push the description 32dp down, against
        // 20dp and 10dp for other pages.
        if (pageData.highlighted) {
            layoutParamsTitle.topMargin = DensityUtils.dpToPx(container.context, -48f).toInt()
            layoutParamsDesc.topMargin = DensityUtils.dpToPx(container.context, 32f).toInt()
        } else {
            layoutParamsTitle.topMargin = DensityUtils.dpToPx(container.context, -20f).toInt()
            layoutParamsDesc.topMargin = DensityUtils.dpToPx(container.context, 10f).toInt()
        }

        val preview = view.findViewById<PreviewSurfaceView>(R.id.preview)
        preview.setMediaPlayerPool(mediaPool())
        // The page at currentPosition gets its video through setRawResource; every other page gets
        // it through setAssertVideoAndPreview with the lifecycle.
        if (currentPosition == position) {
            preview.setRawResource(pages[position].videoPath)
        } else {
            preview.setAssertVideoAndPreview(lifecycle, pages[position].videoPath)
        }

        val next = view.findViewById<RelativeLayout>(R.id.next)
        val nextText = view.findViewById<TextView>(R.id.nextText)
        val skip = view.findViewById<TextView>(R.id.skip)

        // Only the last page ends onboarding, and its button text depends on whether that page is
        // highlighted.
        if (position == pages.size - 1) {
            if (pageData.highlighted) {
                nextText.text = view.context.getString(R.string.wel_start)
            } else {
                nextText.text = view.context.getString(R.string.ob_done)
            }
            val spannable = SpannableString(tip.text)
            val span: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    openHome(container.context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = 0x5A878788
                }
            }
            // The clickable span covers the whole tip text and, like the button, leads to
            // openHome.
            spannable.setSpan(span, 0, tip.text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tip.text = spannable
            tip.movementMethod = LinkMovementMethod.getInstance()
            next.setOnClickListener { openHome(container.context) }
        } else {
            nextText.text = view.context.getString(R.string.common_next)
            skip.visibility = View.GONE
            // Smooth-scrolls to the next page; the activity's onPageSelected then plays it and
            // pauses the rest.
            next.setOnClickListener { viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true) }
        }
        sizePreview(container.context, preview, pageData)
        previews[position] = preview
        container.addView(view)
        return view
    }

    /**
     * Records the position for later instantiateItem calls, then plays the preview if that page is
     * built.
     */
    fun selectPage(position: Int) {
        currentPosition = position
        playPreview(position)
    }

    fun deselectPage(position: Int) {
        pausePreview(position)
    }

    /**
     * The context is cast to Activity, so the container must belong to an activity. Subscribers go
     * straight to home with the task cleared. Others see the subscription screen, and its callback
     * opens home with the task cleared whatever result it reports.
     */
    private fun openHome(context: Context) {
        if (SubscriptionPrefs.isSubscribing(context)) {
            RouteNavigator.PostcardBuilder("/feature/app/home")
                .clearTask()
                .build()
                .launch(context as Activity)
        } else {
            val from = context.getString(R.string.placement_onboarding)
            SubscribeRouter.launchSubscribe(context as Activity, from) { r ->
                RouteNavigator.PostcardBuilder("/feature/app/home")
                    .clearTask()
                    .build()
                    .launch(context as Activity)
            }
        }
    }

    private fun playPreview(position: Int) {
        // Positions outside the array, and pages not currently built, are ignored.
        if (position >= 0 && position < previews.size && null != previews[position]) {
            previews[position]!!.play()
        }
    }

    private fun pausePreview(position: Int) {
        if (position >= 0 && position < previews.size && null != previews[position]) {
            previews[position]!!.pause()
        }
    }

    /**
     * The preview is paused before its slot is cleared, so a removed page is not left playing.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            if (null != previews[position]) {
                previews[position]!!.pause()
            }
            previews[position] = null
            container.removeView(`object`)
        } else {
            super.destroyItem(container, position, `object`)
        }
    }

    /**
     * equals and hashCode use only the four constructor values. Preview size and highlighted are
     * left out, so two pages that differ only there are equal.
     */
    class OnBoardingPageData(
        val videoPath: Int,
        val title: String,
        val desc: String,
        val footerTip: CharSequence
    ) {

        /**
         * Default preview size of 750 wide by 900 high, which sizePreview uses as the aspect
         * ratio.
         */
        private val baseHeight = 900
        private val baseWidth = 750

        var previewHeight = baseHeight
        var previewWidth = baseWidth
        var highlighted = false

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OnBoardingPageData) return false
            if (videoPath != other.videoPath) return false
            if (title != other.title) return false
            if (desc != other.desc) return false
            return footerTip == other.footerTip
        }

        override fun hashCode(): Int {
            var result = videoPath
            result = 31 * result + title.hashCode()
            result = 31 * result + desc.hashCode()
            result = 31 * result + footerTip.hashCode()
            return result
        }

        override fun toString(): String {
            return "OnBoardingPageData(videoPath=$videoPath, title=$title, desc=$desc, footerTip=$footerTip)"
        }
    }
}
