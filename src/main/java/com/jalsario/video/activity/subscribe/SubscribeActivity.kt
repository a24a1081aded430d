/*
 * Sells a yearly or monthly subscription on a paywall screen over a looping background video. The
 * view model's LiveData drives the screen: product details fill in the price texts and the
 * free-trial flag, and the purchase state swaps the plan cards for the purchased row. A tap on the
 * bottom button buys whichever card is selected. A finished purchase is posted to LiveEventBus and
 * closes the activity with RESULT_OK. initViews must run before initObservers because setupVideo
 * computes videoHeight, which updateScrollHeight later reads.
 */
package com.jalsario.video.activity.subscribe

import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.core.graphics.toColorInt
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.SelneTix.tools.ScreenUtil
import com.jalsario.extra.generalui.videoplayer.player.VideoView
import com.jalsario.video.R
import com.jalsario.video.feature.route.RouteNavigator
import app.analytics.TrackingManager
import com.SelneTix.tools.DensityUtils
import app.binding.SubscribeBinding
import app.common2.LiveEventBus
import app.common2.SubscriptionOfferUtils
import app.common2.SubscriptionViewModel2
import app.config.StorageConfig
import app.insets.BaseActivity
import app.insets.InsetsHelper
import loading.LoadingDialog
import ui.dialog.createConfirmDialog
import util.SizeUtils

@Route(path = "/feature/makeup/subscribeOld")
class SubscribeActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later
     * binding read sees the same views.
     */
    private val binding: SubscribeBinding by lazy {
        SubscribeBinding.inflate(layoutInflater)
    }

    /**
     * Created through the application-scoped AndroidViewModelFactory, so the view model survives
     * configuration changes along with its LiveData.
     */
    private val viewModel: SubscriptionViewModel2 by viewModels {
        ViewModelProvider.AndroidViewModelFactory(application)
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Holds "yearly" or "monthly" and is only sent as the value of the click tracking event; the
     * purchase itself reads the cards' selected state instead.
     */
    private var selectedPlan = ""
    /**
     * Pixel height of the video, set in setupVideo and reused by updateScrollHeight.
     */
    private var videoHeight = 0
    /**
     * Makes the first automatic scroll to the bottom in the unpurchased state happen only once.
     */
    private var introScrolled = false

    override fun setupEdgeToEdge() {
        enableEdgeToEdgeWithInsets(false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initViews()
        initObservers()

        enableEdgeToEdgeWithColor(("#FF282828").toColorInt())
    }

    protected fun initViews() {
        setupVideo()
        setupClickListeners()
        setupPlanSelection()
        setupLinks()
        setupFootnote()
    }

    private fun setupVideo() {
        val videoView = binding.videoView

        // Keeps a 560:444 aspect ratio on the screen's short side, e.g. 1080 px wide gives 1080 *
        // 444 / 560 = 856.28, truncated to 856.
        videoHeight =
            (1.0f * ScreenUtil.getShortSide() * 444 / 560).toInt()
        val params = videoView.layoutParams as RelativeLayout.LayoutParams
        params.width = ScreenUtil.getShortSide()
        params.height = videoHeight
        videoView.layoutParams = params
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
    }

    private fun setupClickListeners() {
        binding.bottomLayout.setOnClickListener {
            if (selectedPlan.isNotEmpty()) {
                TrackingManager.getInstance().logEvent(getString(R.string.param_page), getString(R.string.param_click), selectedPlan)
            }
            purchaseSelectedPlan()
        }

        // Posted so the top inset margin is applied once the close button is attached and laid
        // out.
        binding.closeImage.post {
            startButtonAnimation()
        }
        binding.closeImage.setOnClickListener {
            TrackingManager.getInstance().logEvent(getString(R.string.param_page), getString(R.string.param_click), getString(R.string.event_close))
            onBackPressed()
        }
    }

    protected fun initObservers() {
        // Hands the bundled raw video's android.resource URI and the video view to a lifecycle
        // observer, so playback follows the activity's lifecycle.
        lifecycle.addObserver(
            SubscribeBgVideoLifecycle(
                "android.resource://$packageName/${R.raw.bg_video}",
                binding.videoView
            )
        )
        viewModel.loading.observe(this) { loading ->
            if (loading == true) {
                // Checking isShowing first keeps repeated true or false values from showing or
                // dismissing the dialog twice.
                if (!loadingDialog.isShowing) {
                    loadingDialog.show()
                }
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        }

        // The paid value means the selected yearly offer is the free-trial offer; the plan texts
        // follow it, and the layout follows the current subscribed value.
        viewModel.paid.observe(this) { isFreeTrial ->
            updatePlanUi(isFreeTrial)
            val isPurchased = viewModel.subscribed.value == true

            updateVisibility(isPurchased)
        }

        // Assigning paid.value here also notifies the paid observer above, which refreshes the
        // plan texts once before the prices below are written and again at the end.
        viewModel.productDetails.observe(this) { productDetails ->
            viewModel.paid.value = productDetails?.get("subscription_year")
                ?.subscriptionOfferDetails
                ?.let { SubscriptionOfferUtils.selectOffer(it)?.offerId } == "freetrial"

            val yearlyPrice =
                productDetails?.get("subscription_year")
                    ?.subscriptionOfferDetails
                    ?.let { SubscriptionOfferUtils.selectOffer(it) }?.pricingPhases
                    ?.let { SubscriptionOfferUtils.selectPricingPhase(it, "P1Y") }
            val monthlyPrice =
                productDetails?.get("subscription_month")
                    ?.subscriptionOfferDetails
                    ?.let { SubscriptionOfferUtils.selectOffer(it) }?.pricingPhases
                    ?.let { SubscriptionOfferUtils.selectPricingPhase(it, "P1M") }

            // "***" stands for a price that is not available yet
            val price1Y = yearlyPrice?.formattedPrice ?: "***"
            val price1M = monthlyPrice?.formattedPrice ?: "***"
            // With no yearly price yet, both headline texts show the price template filled with
            // the placeholder.
            if (price1Y == "***") {
                binding.descriptionText.text = String.format(getString(R.string.text_price_60d_auto_subscribe_placeholder), price1Y)
                binding.titleText.text = String.format(getString(R.string.text_price_60d_auto_subscribe_placeholder), price1Y)
            } else {
                val yearlyMicros = yearlyPrice?.priceAmountMicros ?: 0L
                val monthlyMicros = monthlyPrice?.priceAmountMicros ?: 0L

                // maxPrice is the yearly price spread over 12 months, e.g. 59,990,000 micros /
                // 12,000,000 = 4.999; minPrice is the monthly price in whole currency units.
                val maxPrice = String.format(getString(R.string.text_price_placeholder), yearlyMicros.toFloat() / 12000000)
                val minPrice = String.format(getString(R.string.text_price_placeholder), monthlyMicros.toFloat() / 1000000)

                // currency symbol before or after the amount
                val symbol = SizeUtils.splitNumbers(price1Y)
                var displayText = minPrice
                var maxText = maxPrice
                // A single part is put in front of the amount; two parts with an empty first one
                // go after it; any other result leaves the bare number.
                if (symbol !=  null && symbol.size == 1) {
                    displayText = symbol[0]+minPrice
                    maxText = symbol[0]+maxPrice
                } else if (symbol !=  null && symbol.size == 2 && symbol[0].isEmpty()) {
                    displayText = minPrice + symbol[1]
                    maxText = maxPrice + symbol[1]
                }

                binding.descriptionText.text = maxText
                binding.titleText.text = displayText
                // The discount of yearly against twelve monthly payments, e.g. yearly 59.99 and
                // monthly 9.99 give 100 - 5999 / 119.88 = 49.96, shown as "49%".
                binding.hintText.text =  "${(100 - yearlyMicros.toFloat() * 100 / (monthlyMicros * 12)).toInt()}%"
            }

            updatePlanUi(viewModel.paid.value == true)

            val isPurchased = viewModel.subscribed.value == true

            updateVisibility(isPurchased)
        }

        viewModel.subscribed.observe(this) { purchase ->
            updateVisibility(purchase)
        }

        viewModel.purchases.observe(this) { purchases ->
            viewModel.handlePurchases(purchases)
        }

        viewModel.purchaseFinished.observe(this) {
            LiveEventBus.getProState().value = it
            if (it) {
                setResult(RESULT_OK)
                finish()
            }
        }

        // Both loads start after every observer is registered, so their results reach the handlers
        // above.
        viewModel.loadPurchases()
        viewModel.refreshProductDetails()

        intent.getStringExtra("source")?.let {
            if (it.isNotEmpty()) {
                TrackingManager.getInstance().logEvent(getString(R.string.event_open), "source", it)
                TrackingManager.getInstance().logEvent(getString(R.string.param_page), "source", it)
            }
        }

        // Gives billing two seconds to deliver a yearly price. It is skipped if the activity is
        // already finishing, so no dialog opens on a closing screen.
        binding.descriptionText.postDelayed({
            if (isFinishing) return@postDelayed
            val yearlyPrice =
                viewModel.productDetails.value?.get("subscription_year")
                    ?.subscriptionOfferDetails
                    ?.let { SubscriptionOfferUtils.selectOffer(it) }?.pricingPhases
                    ?.let { SubscriptionOfferUtils.selectPricingPhase(it, "P1Y") }

            val price1Y = yearlyPrice?.formattedPrice ?: "***"

            // billing still has no price after the delay
            if (price1Y == "***") {
                createConfirmDialog(this, getString(R.string.error_payment_billing_no_support_title), getString(R.string.error_payment_billing_no_support_des))
            }
        }, 2_000L)
    }

    /**
     * rootFrame is the yearly card and leftLayout the monthly card. Only the yearly path logs the
     * start-pay event, and if neither card is selected nothing is bought.
     */
    private fun purchaseSelectedPlan() {
        if (binding.rootFrame.isSelected) {
            TrackingManager.getInstance().logEvent(getString(R.string.event_start_pay))
            viewModel.startPurchase(this, "subscription_year")
        } else if (binding.leftLayout.isSelected) {
            viewModel.startPurchase(this, "subscription_month")
        }
    }

    /**
     * The yearly card starts selected, and each card's click clears the other, so at most one card
     * is selected at a time.
     */
    private fun setupPlanSelection() {
        binding.rootFrame.isSelected = true
        binding.leftLayout.isSelected = false

        selectedPlan = "yearly"

        binding.rootFrame.setOnClickListener {
            selectedPlan = "yearly"
            binding.rootFrame.isSelected = true
            binding.leftLayout.isSelected = false
            updatePlanUi(viewModel.paid.value == true)
        }

        binding.leftLayout.setOnClickListener {
            selectedPlan = "monthly"
            binding.rootFrame.isSelected = false
            binding.leftLayout.isSelected = true
            updatePlanUi(viewModel.paid.value == true)
        }
    }

    private fun startButtonAnimation() {
        // Only shifts the close button down by the top inset; nothing is animated.
        InsetsHelper.applyTopMargin(binding.closeImage)
    }

    private fun updatePlanUi(isFreeTrial: Boolean) {
        // Scrolls only when the trial price is about to go from hidden to visible, and it is
        // posted so the scroll runs after that layout change.
        if (isFreeTrial && binding.priceText.visibility != View.VISIBLE) {
            binding.scrollView.post {
                scrollToBottom()
            }
        }

        binding.priceText.visibility = if (isFreeTrial) View.VISIBLE else View.GONE

        // For the yearly card, a free trial shows the after-trial price and the free-trial button
        // label. Without a trial, the cancel line shows the yearly price instead.
        if (binding.rootFrame.isSelected) {

            val yearlyPrice =
                viewModel.productDetails.value?.get("subscription_year")
                    ?.subscriptionOfferDetails
                    ?.let { SubscriptionOfferUtils.selectOffer(it) }?.pricingPhases
                    ?.let { SubscriptionOfferUtils.selectPricingPhase(it, "P1Y") }
            val price = yearlyPrice?.formattedPrice ?: "***"
            if (isFreeTrial) {
                binding.extraText.visibility = View.VISIBLE
                binding.extraText.text =
                    String.format(getString(R.string.text_price_after_trial), price)
                binding.cancelText.visibility = View.GONE
                binding.confirmText.text = getString(R.string.btn_start_my_free_trial)
            } else {
                binding.confirmText.text = getString(R.string.btn_yes)
                binding.extraText.visibility = View.INVISIBLE
                binding.cancelText.visibility = View.VISIBLE
                binding.cancelText.text = String.format(getString(R.string.text_cancel2), price)
            }
        } else {

            binding.confirmText.text = getString(R.string.btn_yes)
            binding.extraText.visibility = View.INVISIBLE
            binding.cancelText.visibility = View.VISIBLE
            val monthlyPrice =
                viewModel.productDetails.value?.get("subscription_month")
                    ?.subscriptionOfferDetails
                    ?.let { SubscriptionOfferUtils.selectOffer(it) }?.pricingPhases
                    ?.let { SubscriptionOfferUtils.selectPricingPhase(it, "P1M") }
            // "***" fills the template until a monthly price arrives.
            binding.cancelText.text = String.format(getString(R.string.text_price_60d_auto_subscribe_placeholder),monthlyPrice?.formattedPrice ?: "***")
        }
    }

    private fun scrollToBottom() {
        // The visibility is checked again here because the post may run after a later update has
        // hidden the price.
        if (binding.priceText.visibility == View.VISIBLE) {
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun setupLinks() {
        binding.subtitleText.apply {
            paint.flags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
            // Opens the shared web view route with the terms page; the privacy link below follows
            // the same pattern with its own title and URL.
            setOnClickListener {
                RouteNavigator.PostcardBuilder("/feature/makeup/webview")
                    .putString("title", getString(R.string.text_terms_of_use))
                    .putString("url", StorageConfig.getTermsUrl())
                    .build()
                    .launch(this@SubscribeActivity)
            }
        }
        binding.nameText.apply {
            paint.flags = android.graphics.Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                RouteNavigator.PostcardBuilder("/feature/makeup/webview")
                    .putString("title", getString(R.string.text_privacy_policy))
                    .putString("url", StorageConfig.getPrivacyPolicyUrl())
                    .build()
                    .launch(this@SubscribeActivity)
            }
        }
    }

    private fun setupFootnote() {
        // Fills the footnote template with the maximum duration in minutes from StorageConfig.
        binding.footnoteText.text = String.format(
            getString(R.string.text_accramount_subscribe_hint),
            StorageConfig.getMaxDurationMinutes()
        )
    }

    // scrolls to the bottom and then blocks user scrolling
    private fun lockScroll() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
        // Returning true consumes every touch; updateLayoutForState removes the listener again
        // once the user is subscribed.
        binding.scrollView.setOnTouchListener { _, _ -> true }
    }

    /**
     * The sticky area is dp 328 + dp 58. If the video, dp 32 and dp 24 padding plus the sticky
     * area exceed the long side, the scroll view shrinks to the space left and is locked. For
     * example, with sticky values of 984 and 174 px (1158), a video of 856 and padding of 96 + 72,
     * the total is 2182. That fits a 2400 px screen, but on 1920 px the scroll view gets 1920 -
     * 1158 = 762.
     */
    private fun updateScrollHeight() {
        val paddingHeight = DensityUtils.dpToPx(this, 24f)
        val stickyHeight =
            (DensityUtils.dpToPx(this, 328f) + DensityUtils.dpToPx(this, 58f)).toInt()
        val totalHeight = (videoHeight + DensityUtils.dpToPx(this, 32f) + paddingHeight).toInt() + stickyHeight
        if (totalHeight > ScreenUtil.getLongSide()) {
            val itemHeight = ScreenUtil.getLongSide() - stickyHeight
            binding.scrollView.layoutParams.height = itemHeight
            binding.scrollView.post {
                lockScroll()
            }
        }
    }

    private fun updateLayoutForState(isPurchased: Boolean) {
        // Subscribed users get scrolling back, a taller scroll view that leaves only dp 58 at the
        // bottom, and the view scrolled to the top.
        if (isPurchased) {
            binding.scrollView.setOnTouchListener(null)
            binding.scrollView.layoutParams.height =
                (ScreenUtil.getLongSide() - DensityUtils.dpToPx(this, 58f)).toInt()
            binding.scrollView.fullScroll(View.FOCUS_UP)
        } else {
            // A height of 0 means the scroll view is not measured yet, so the sizing waits for the
            // first layout pass with a real height. The listener then removes itself so the sizing
            // runs only once.
            if (binding.scrollView.height > 0) {
                updateScrollHeight()
            } else {
                binding.contentLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (binding.scrollView.height > 0) {
                            binding.contentLayout.viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                            updateScrollHeight()
                        }
                    }
                })
            }

            if (!introScrolled) {
                binding.bottomLayout.post {
                    introScrolled = true
                    binding.scrollView.fullScroll(View.FOCUS_DOWN)
                }
            }
        }

        // Runs in both states. It is posted so the horizontal gradient spans the text's measured
        // width rather than 0.
        binding.itemSixLayout.also { recycler ->
            val gradientFix = binding.accurateText

            gradientFix.post {
                val shader = LinearGradient(
                    0f,
                    0f,
                    gradientFix.width.toFloat(),
                    0f,
                    "#FFFFEAC7".toColorInt(),
                    "#FFEFB563".toColorInt(),
                    Shader.TileMode.CLAMP
                )
                gradientFix.paint.shader = shader
                gradientFix.invalidate()
            }
        }
    }

    /**
     * The footer and top layouts show only before purchase and the purchased row only after. Each
     * call also redoes the scroll sizing for that state.
     */
    private fun updateVisibility(isPurchased: Boolean) {
        var footerVisibility = View.VISIBLE
        var rowOneVisibility = View.GONE
        if (isPurchased) {
            footerVisibility = View.GONE
            rowOneVisibility = View.VISIBLE
        }
        binding.footerLayout.visibility = footerVisibility
        binding.topLayout.visibility = footerVisibility
        binding.rowOneLayout.visibility = rowOneVisibility

        updateLayoutForState(isPurchased)
    }
}
