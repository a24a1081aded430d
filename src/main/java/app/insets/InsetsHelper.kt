/*
 * Process-wide store for bar insets recorded by the activity's insets listeners; applyTopMargin
 * pushes the stored top inset into a view's margin.
 */
package app.insets

import android.view.View
import android.view.ViewGroup

object InsetsHelper {
    private var topInset = 0
    private var bottomInset = 0

    fun setTopInset(height: Int) {
        topInset = height
    }

    fun setBottomInset(height: Int) {
        bottomInset = height
    }


    fun getTopInset(): Int {
        return topInset
    }

    fun applyTopMargin(view: View) {
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams? ?: return
        // Adds rather than sets: an 8 px margin with a 24 px inset becomes 32, and a second call
        // makes 56.
        layoutParams.topMargin += topInset
        view.layoutParams = layoutParams
    }
}
