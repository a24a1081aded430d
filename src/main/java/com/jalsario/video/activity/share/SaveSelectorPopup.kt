/*
 * Shows a full-screen dimmed overlay that offers 720p and 1080p save choices and slides it away
 * when dismissed. The constructor inflates the layout into this view before the lazily found
 * children are set up. show() undoes what the exit animation leaves behind and makes the overlay
 * visible, while dismiss() queues that animation, whose end listener hides the view.
 */
package com.jalsario.video.activity.share

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.common2.SubscriptionPrefs
import com.jalsario.video.R
import com.jalsario.video.widget.SelectorItem

class SaveSelectorPopup(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    /**
     * Lazy lookups resolve on first access, so they must not be read before the inflate call in
     * init has added the children.
     */
    private val screenContent: LinearLayout by lazy { findViewById(R.id.screen_content) }
    private val saveCountTip: TextView by lazy { findViewById(R.id.save_count_tip) }
    private val save720pItem: SelectorItem by lazy { findViewById(R.id.save_720p_item) }
    private val save1080pItem: SelectorItem by lazy { findViewById(R.id.save_1080p_item) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_save_selector_popup, this)
        // The scrim is semi-transparent black with an ARGB alpha of 0x50, and show() and
        // animateOut() change the alpha of this background drawable.
        setBackgroundColor(0x50000000)
        setOnClickListener { dismiss() }
        // A clickable panel consumes its own taps, so only taps on the scrim reach the root
        // listener and dismiss the popup.
        screenContent.isClickable = true
        initViews()
    }

    private fun initViews() {
        saveCountTip.visibility = View.GONE
        setupSave720pItem()
        setupSave1080pItem()
        applyProRestrictions()
    }

    private fun setupSave720pItem() {
        save720pItem.setTitle(context.getString(R.string.save_video_720p))
        save720pItem.setOnClickListener { }
    }

    private fun setupSave1080pItem() {
        save1080pItem.setTitle(context.getString(R.string.save_video_1080p))
        save1080pItem.setSubtitle(context.getString(R.string.common_pro))
        save1080pItem.setOnClickListener { }
    }

    /**
     * Labels are cleared only for subscribers; for anyone else nothing changes here, so the PRO
     * subtitle from setup stays.
     */
    fun applyProRestrictions() {
        if (SubscriptionPrefs.isSubscribing(context)) {
            save720pItem.setSubtitle(null)
            save720pItem.setTip(null)
            save1080pItem.setSubtitle(null)
            save1080pItem.setTip(null)
        }
    }

    /** Shows the popup, with the labels of the user's current plan. */
    fun show() {
        // Translation and alpha are reset because a previous dismissal left the panel shifted down
        // by its height and the scrim fully transparent.
        applyProRestrictions()
        screenContent.translationY = 0f
        background.alpha = 255
        visibility = View.VISIBLE
    }

    /** Animates the popup out and hides it. */
    fun dismiss() {
        // Posting defers the animation to the view's message queue, so it runs on the UI thread
        // after the current event.
        post { animateOut() }
    }

    private class DismissListener(private val popup: SaveSelectorPopup) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        /**
         * The view is hidden only when the fade ends normally, so a cancelled fade leaves the
         * popup visible.
         */
        override fun onAnimationEnd(animation: Animator) { popup.visibility = View.GONE }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun animateOut() {
        val set = AnimatorSet()
        // The panel moves down by its own measured height; a 600 px panel goes from 0 to 600 while
        // the scrim fades from 255 to 0.
        val dismissLayout = ValueAnimator.ofFloat(0f, screenContent.height.toFloat())
            .setDuration(300)
        dismissLayout.addUpdateListener { a -> screenContent.translationY = a.animatedValue as Float }
        val fadeOut = ObjectAnimator.ofInt(background, "alpha", 255, 0).setDuration(300)
        fadeOut.addListener(DismissListener(this))
        fadeOut.interpolator = DecelerateInterpolator()
        set.playTogether(dismissLayout, fadeOut)
        // The set's duration overrides each child's, so both animations run for 300 ms.
        set.duration = 300
        set.start()
    }
}
