/*
 * Runs the subscription paywall screen. It sizes a background video to a fixed aspect ratio and
 * wires buttons that buy the yearly plan, open the terms and privacy pages, or close the screen.
 * It then renders what SubscriptionViewModel's LiveData reports: a loading dialog, trial
 * eligibility and prices taken from product details, and a switch between the offer layout and the
 * subscribed layout. onCreate calls initViews and then observeViewModel, which registers every
 * observer before queryPurchases and refreshStore run. Two seconds later, if no yearly price has
 * arrived, the screen shows a network error dialog.
 */
package com.jalsario.video.activity.subscribe

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.SelneTix.tools.ScreenUtil
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.extra.generalui.videoplayer.player.VideoView
import com.jalsario.video.R
import com.jalsario.video.feature.route.RouteNavigator
import app.analytics.TrackingManager
import app.binding.SubscribeNewBinding
import app.common2.LiveEventBus
import app.common2.SubscriptionOfferUtils
import app.common2.SubscriptionViewModel
import app.config.StorageConfig
import app.insets.BaseActivity
import app.insets.InsetsHelper
import loading.LoadingDialog
import ui.dialog.createConfirmDialog
import util.SizeUtils

@Route(path = "/feature/makeup/subscribe")
class SubscribeNewActivity : BaseActivity() {
    private var videoHeight: Int = 0
    private val binding by lazy {
        SubscribeNewBinding.inflate(layoutInflater)
    }
    private val viewModel: SubscriptionViewModel by viewModels {
        ViewModelProvider.AndroidViewModelFactory(application)
    }
    private val loadingDialog by lazy { LoadingDialog(this) }
    /**
     * Built lazily from a raw-resource URI. It is registered as a lifecycle observer in
     * observeViewModel, and its loadVideo is called only from the subscribed branch of
     * setFullscreenMode.
     */
    private val bgVideoLifecycle by lazy {
        SubscribeBgVideoLifecycleNew(
            "android.resource://${packageName}/${R.raw.bg_vertical_new}",
            binding.videoView
        )
    }

    override fun setupEdgeToEdge() {
        enableEdgeToEdgeWithInsets(false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        observeViewModel()
    }

    protected fun initViews() {
        // Posting defers the inset margin until the close button is attached to the window, rather
        // than applying it during onCreate.
        binding.closeImage.post {
            InsetsHelper.applyTopMargin(binding.closeImage)
        }
        val videoView = binding.videoView
        // Video area keeps a 560:444 aspect ratio at full width
        val height = 444
        val width = 560
        // Height follows the screen's short side. For example, 1080 * 444 / 560 = 856.28, which
        // truncates to 856 px.
        videoHeight = (ScreenUtil.getShortSide() * height * 1.0f / width).toInt()
        // The cast assumes the video view's parent is a RelativeLayout; any other parent throws
        // ClassCastException here.
        val params = videoView.layoutParams as RelativeLayout.LayoutParams
        params.width = ScreenUtil.getShortSide()
        params.height = videoHeight
        videoView.layoutParams = params
        binding.videoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        // stepThreeText acts as the purchase button. It logs the click and then starts the yearly
        // purchase.
        binding.stepThreeText.setOnClickListener {
            TrackingManager.getInstance().logEvent(getString(R.string.event_subscribe_activity_subscribe_now_click))
            subscribeYear()
        }
        binding.closeImage.setOnClickListener {
            TrackingManager.getInstance().logParamEvent(getString(R.string.event_subscribe_activity_cancel_click_event),
                getString(R.string.parameter_subscribe_activity_skip_button_click), getString(R.string.parameter_value_skip))
            onBackPressed()
        }
        binding.stepFiveText.setOnClickListener {
            RouteNavigator
                .PostcardBuilder("/feature/makeup/webview")
                .putString("title", getString(R.string.terms_service))
                .putString("url", StorageConfig.getTermsUrl())
                .build()
                .launch(this)
        }
        binding.stepTwoText.setOnClickListener {
            RouteNavigator
                .PostcardBuilder("/feature/makeup/webview")
                .putString("title", getString(R.string.privacy_policy))
                .putString("url", StorageConfig.getPrivacyPolicyUrl())
                .build()
                .launch(this)
        }
        // The footnote's format string receives the configured maximum duration in minutes.
        binding.footnoteText.text = String.format(
            getString(R.string.purchase_popup_6), StorageConfig.getMaxDurationMinutes()
        )
    }

    private fun subscribeYear() {
        TrackingManager.getInstance().logEvent(getString(R.string.event_subscribe_subscribe_year_click))
        // The product ID passed here must match the "subscription_year" key that the
        // productDetails observer reads.
        viewModel.subscribe(this@SubscribeNewActivity, "subscription_year")
    }

    protected fun observeViewModel() {
        lifecycle.addObserver(bgVideoLifecycle)
        // The isShowing checks stop a repeated true from showing the dialog twice and a repeated
        // false from dismissing it twice. A null value is treated like false.
        viewModel.loading.observe(this) { isLoading ->
            if (isLoading == true) {
                if (!loadingDialog.isShowing) {
                    loadingDialog.show()
                }
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        }

        // Trial eligibility also re-applies the subscribed layout, so both always reflect the
        // latest pair of values.
        viewModel.eligible.observe(this) {
            updateTrialUi(it)
            updateVisibility(viewModel.subscribed.value == true)
        }

        // eligible is true only when the offer selected for the yearly product has offerId
        // "freetrial". A null anywhere in the chain compares unequal and gives false. Writing
        // eligible.value also fires the eligible observer above, and the same two updates run
        // again at the end of this block.
        viewModel.productDetails.observe(this) { products ->
            val eligible = products?.get("subscription_year")?.subscriptionOfferDetails
                ?.let { offers ->
                    SubscriptionOfferUtils.selectOffer(offers)
                }?.offerId == "freetrial"
            viewModel.eligible.value = eligible

            val yearPrice = products?.get("subscription_year")?.subscriptionOfferDetails
                ?.let { offers ->
                    SubscriptionOfferUtils.selectOffer(offers)
                }?.pricingPhases
                ?.let { phases ->
                    SubscriptionOfferUtils.selectPricingPhase(phases, "P1Y")
                }
            val monthPrice = products?.get("subscription_month")?.subscriptionOfferDetails
                ?.let { offers ->
                    SubscriptionOfferUtils.selectOffer(offers)
                }?.pricingPhases
                ?.let { phases ->
                    SubscriptionOfferUtils.selectPricingPhase(phases, "P1M")
                }
            // "***" stands in for a missing price. It is used as a sentinel both here and by the
            // delayed check below.
            val priceStr = (yearPrice?.formattedPrice ?: "***")
            val monthPriceStr = (monthPrice?.formattedPrice ?: "***")

            binding.stepSevenText.text = priceStr

            if (priceStr == "***") {
                binding.subtitleText.text = String.format(
                    getString(R.string.subscribe_year_txt), priceStr
                )
            } else {
                // Yearly price in micros spread over twelve months
                val playstore_price_unit = (yearPrice?.priceAmountMicros ?: 0L) / 1.2E7f
                var defaultPrice = String.format(getString(R.string.subscribe_year_txt_per_month), playstore_price_unit)
                // If splitting the formatted price yields one part, that part is prepended to the
                // monthly text. If it yields two parts with an empty first part, the second part
                // is appended. Any other result leaves the monthly text alone.
                val arr = SizeUtils.splitNumbers(priceStr)
                if (arr != null && arr.size == 1) {
                    defaultPrice = arr[0] + defaultPrice
                } else if (arr != null && arr.size == 2 && arr[0].isEmpty()) {
                    defaultPrice += arr[1]
                }
                binding.subtitleText.text = defaultPrice
            }

            // Re-applied here because the text and visibility depend on the product details just
            // rendered as well as on the flags.
            updateTrialUi(viewModel.eligible.value == true)
            updateVisibility(viewModel.subscribed.value == true)
        }

        viewModel.subscribed.observe(this) {
            updateVisibility(it)
        }

        viewModel.purchases.observe(this) {
            // Purchase updates are handed straight back to the view model for processing.
            viewModel.onPurchasesUpdated(it)
        }

        // Every result is published to the shared pro-state LiveData. Only true closes the screen
        // with RESULT_OK; false just publishes.
        viewModel.subscriptionResult.observe(this) {
            LiveEventBus.getProState().value = it
            if (it) {
                setResult(RESULT_OK)
                finish()
            }
        }

        // Both requests are issued after all observers exist, so no result can arrive before this
        // screen is listening for it.
        viewModel.queryPurchases()
        viewModel.refreshStore()

        // The same non-empty source value is attached to three events. A missing or empty extra
        // logs nothing.
        val source = intent.getStringExtra("source")
        if (!source.isNullOrEmpty()) {
            TrackingManager.getInstance().apply {
                logParamEvent(getString(R.string.event_subscribe), "source", source)
                logParamEvent(getString(R.string.event_subscribe_activity_cancel_click_event), "source", source)
                logParamEvent(getString(R.string.event_subscribe_activity_subscribe_immediately_click), getString(R.string.parameter_subscribe_source), source)
            }
        }

        // After 2000 ms, and only if the activity is not finishing, the yearly price is re-derived
        // from the current product details using the same chain as the observer. The error dialog
        // appears only when that price is still missing.
        binding.stepSevenText.postDelayed({
            if (!isFinishing) {
                val data = viewModel.productDetails.value?.get("subscription_year")?.subscriptionOfferDetails
                    ?.let { SubscriptionOfferUtils.selectOffer(it) }?.pricingPhases
                    ?.let { SubscriptionOfferUtils.selectPricingPhase(it, "P1Y") }
                val price = data?.formattedPrice ?: "***"
                if (price == "***") {
                    createConfirmDialog(
                        this, getString(R.string.obtain_failed), getString(R.string.network_error)
                    )
                }
            }
        }, 2000L)
    }

    /**
     * The scroll to the bottom is scheduled only when stepFourText is switching from hidden to
     * visible. The posted check runs after the visibility set below has taken effect.
     */
    private fun updateTrialUi(isTrialEligible: Boolean) {
        if (isTrialEligible) {
            if (binding.stepFourText.visibility != View.VISIBLE) {
                binding.scrollView.post {
                    if (binding.stepFourText.visibility == View.VISIBLE) {
                        binding.scrollView.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }
            binding.stepFourText.visibility = View.VISIBLE
            binding.stepSixText.visibility = View.VISIBLE
            binding.stepThreeText.text = getString(R.string.subscribe_trail_btn_txt)
            binding.titleText.text = getString(R.string.subscribe_txt)
        } else {
            binding.stepFourText.visibility = View.GONE
            binding.titleText.text = getString(R.string.unlock_face_app)
            binding.stepThreeText.text = getString(R.string.subscribe_txt_mini)
            // INVISIBLE keeps stepSixText's space in the layout, while stepFourText is removed
            // entirely with GONE.
            binding.stepSixText.visibility = View.INVISIBLE
        }
    }

    /**
     * When subscribed, the scroll view is shown and the first layout and frame layout are hidden.
     * When not subscribed, the reverse applies. Either way, fullscreen mode follows the same flag.
     */
    private fun updateVisibility(subscribed: Boolean) {
        val visibility = if (subscribed) View.GONE else View.VISIBLE
        val subscribedVisibility = if (subscribed) View.VISIBLE else View.GONE
        binding.scrollView.visibility = subscribedVisibility
        binding.firstLayout.visibility = visibility
        binding.frameLayout.visibility = visibility
        setFullscreenMode(subscribed)
    }

    /**
     * The true branch loads the background video, darkens the root, shows secondLayout, enables
     * clipping, drops the scroll view's touch listener and scrolls to the top. The false branch
     * changes only the clipping flags.
     */
    private fun setFullscreenMode(isFull: Boolean) {
        // Toggle clipping properties
        if (isFull) {
            bgVideoLifecycle.loadVideo()
            binding.root.setBackgroundColor(Color.parseColor("#282828"))
            binding.secondLayout.visibility = View.VISIBLE
            (binding.root as ViewGroup).clipChildren = true
            (binding.root as ViewGroup).clipToPadding = true
            binding.scrollView.setOnTouchListener(null)
            binding.scrollView.fullScroll(View.FOCUS_UP)
        } else {
            (binding.root as ViewGroup).clipChildren = false
            (binding.root as ViewGroup).clipToPadding = false
        }

        val contentLayout = binding.scrollContentLayout
        val accurateText = binding.accurateText
        // Posting waits for layout so the gradient's end x is the text's real width. CLAMP extends
        // the end colors beyond that width. A new shader is built on every call.
        accurateText.post {
            val shader = LinearGradient(
                0f, 0f, accurateText.width.toFloat(), 0f,
                Color.parseColor("#FFFFEAC7"), Color.parseColor("#FFEFB563"),
                Shader.TileMode.CLAMP
            )
            accurateText.paint.shader = shader
            accurateText.invalidate()
        }
    }
}
