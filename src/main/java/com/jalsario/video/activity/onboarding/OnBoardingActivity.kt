/*
 * Onboarding screen that shows five video pages in a ViewPager and moves an indicator to the
 * selected page. The page list and the adapter are built lazily on first use. The adapter receives
 * this activity as its ViewModel owner and receives its lifecycle, so video playback is tied to
 * the screen. The listener set up in setupViewPager tells the adapter which page to play and which
 * to pause.
 */
package com.jalsario.video.activity.onboarding

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.binding.OnboardingBinding
import app.insets.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.jalsario.video.R

@Route(path = "/feature/makeup/onboarding")
class OnBoardingActivity : BaseActivity() {

    private val binding by lazy {
        OnboardingBinding.inflate(layoutInflater)
    }

    /**
     * Starts empty and is filled once by requirePages; later calls return the same list.
     */
    private var pages: MutableList<OnBoardingPagerAdapter.OnBoardingPageData> = mutableListOf()

    private fun requirePages(): MutableList<OnBoardingPagerAdapter.OnBoardingPageData> {
        // getString needs the activity's resources, so the list is built on first call after the
        // activity is attached, not in a field initializer.
        if (pages.isNullOrEmpty()) {
            pages = mutableListOf<OnBoardingPagerAdapter.OnBoardingPageData>()
            pages.add(
                OnBoardingPagerAdapter.OnBoardingPageData(
                    R.raw.onboarding_page1,
                    getString(R.string.ob_p1_title),
                    getString(R.string.ob_p1_desc),
                    ""
                )
            )
            pages.add(
                OnBoardingPagerAdapter.OnBoardingPageData(
                    R.raw.onboarding_page2,
                    getString(R.string.ob_p2_title),
                    getString(R.string.ob_p2_desc),
                    ""
                )
            )
            pages.add(
                OnBoardingPagerAdapter.OnBoardingPageData(
                    R.raw.onboarding_page3,
                    getString(R.string.ob_p3_title),
                    getString(R.string.ob_p3_desc),
                    ""
                )
            )
            pages.add(
                OnBoardingPagerAdapter.OnBoardingPageData(
                    R.raw.onboarding_page4,
                    getString(R.string.ob_p4_title),
                    getString(R.string.ob_p4_desc),
                    ""
                )
            )
            // Only this last page is highlighted. In the adapter, that gives it the larger title
            // and description margins and the start label on its button.
            pages.add(
                OnBoardingPagerAdapter.OnBoardingPageData(
                    R.raw.onboarding_page5,
                    getString(R.string.ob_p5_title),
                    getString(R.string.ob_p5_desc),
                    ""
                ).also { page ->
                    page.highlighted = true
                }
            )
        }
        return pages
    }

    private fun requireBinding(): OnboardingBinding {
        return binding
    }

    /**
     * Lazy, so the binding and pages exist before the adapter is constructed; it is first touched
     * in setupViewPager.
     */
    private val pagerAdapter: OnBoardingPagerAdapter by lazy {
        OnBoardingPagerAdapter(requireBinding().viewPager, requirePages(), this, lifecycle)
    }

    private fun requireAdapter(): OnBoardingPagerAdapter {
        return pagerAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setPermissionChecked(true)
        super.onCreate(savedInstanceState)
        setContentView(requireBinding().root)
        setupViewPager()
    }

    /**
     * 设置viewpager
     */
    protected fun setupViewPager() {
        requireBinding().viewPager.setAdapter(requireAdapter())
        // ViewPager does not call onPageSelected for the initial page, so the indicator is set to
        // page 0 by hand.
        requireBinding().indicator.setSelectIndex(0)
        requireBinding().viewPager.setNoScroll(true)
        requireBinding().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val pageCount = requirePages().size
                // Pauses every other page and plays the selected one. selectPage also records the
                // position that the adapter uses when it builds further pages.
                for (i in 0 until pageCount) {
                    if (i == position) {
                        requireAdapter().selectPage(i)
                    } else {
                        requireAdapter().deselectPage(i)
                    }
                }
                requireBinding().indicator.setSelectIndex(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Does not call super, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
