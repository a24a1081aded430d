/*
 * A vertical compound row that inflates a layout holding title, subtitle and tip text views, then
 * fills them from XML attributes. Each text setter hides its view when given no text, so missing
 * lines collapse. The two theme methods swap the background drawable and set one text colour for
 * all three views. An integer attribute picks which theme runs at construction.
 */
package com.jalsario.video.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ui.attrs.StyleableAttrs
import com.SelneTix.tools.DensityUtils
import com.jalsario.video.R

class SelectorItem(context: Context, set : AttributeSet?, defStyle : Int) : LinearLayout(context, set, defStyle) {
    
    /**
     * These lookups are lazy so that they first run after `init` has inflated the layout into this
     * view.
     */
    private val titleView : TextView by lazy {
        findViewById<TextView>(R.id.selectorItemTitleView)
    }
    
    private val subtitleView : TextView by lazy {
        findViewById<TextView>(R.id.selectorItemSubtitleView)
    }
    
    private val tipView : TextView by lazy {
        findViewById<TextView>(R.id.selectorItemTipView)
    }
    
    init {
        // Inflating with `this` as root attaches the layout's children here. It must come before
        // any setter touches the lazy views.
        LayoutInflater.from(context).inflate(R.layout.layout_selector_item, this)
        orientation = VERTICAL
        
        // The row gets 20dp of vertical padding and no horizontal padding.
        var paddingV = DensityUtils.dpToPx(context, 20f).toInt()
        setPadding(0, paddingV, 0, paddingV)
        
        context?.run {
            // Index 3 is the title, 1 the subtitle, 2 the tip and 0 the theme. An absent string
            // comes back null, which hides its view.
            val styleable = obtainStyledAttributes(set, StyleableAttrs.SelectorItem)
            
            setTitle(styleable.getString(3))
            setSubtitle(styleable.getString(1))
            setTip(styleable.getString(2))
            
            // A value of 0, or a missing attribute, selects `applyDarkTheme`; any other value
            // selects `applyLightTheme`.
            if (styleable.getInt(0, 0) == 0) {
                applyDarkTheme()
            } else {
                applyLightTheme()
            }
            
            styleable.recycle()
        }
    }
    
    /**
     * Layout inflation creates views through this two-argument form.
     */
    constructor(context: Context, set: AttributeSet) : this(context, set, 0)
    
    /**
     * Null or empty text sets the view to GONE, so it takes no space; any other text shows it.
     */
    fun setSubtitle(str: CharSequence?) {
        if (str == null || str.isEmpty()) {
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.text = str
            subtitleView.visibility = View.VISIBLE
        }
    }
    
    fun setTip(str: CharSequence?) {
        if (str == null || str.isEmpty()) {
            tipView.visibility = View.GONE
        } else {
            tipView.text = str
            tipView.visibility = View.VISIBLE
        }
    }
    
    fun setTitle(str: CharSequence?) {
        if (str == null || str.isEmpty()) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = str
            titleView.visibility = View.VISIBLE
        }
    }
    
    
    /**
     * Uses the `bg_selector_item_white` drawable with white text on all three views.
     */
    fun applyLightTheme() {
        setBackgroundResource(R.drawable.bg_selector_item_white)
        
        titleView.setTextColor(Color.WHITE)
        subtitleView.setTextColor(Color.WHITE)
        tipView.setTextColor(Color.WHITE)
    }
    
    /**
     * Uses the `bg_selector_item_dark` drawable with black text on all three views.
     */
    fun applyDarkTheme() {
        setBackgroundResource(R.drawable.bg_selector_item_dark)
        
        titleView.setTextColor(Color.BLACK)
        subtitleView.setTextColor(Color.BLACK)
        tipView.setTextColor(Color.BLACK)
    }
}
