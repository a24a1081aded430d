package app.insets

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Base activity with edge-to-edge support
 */
open class EdgeToEdgeActivity : AppCompatActivity() {

    /**
     * Enable edge-to-edge with solid status bar color.
     */
    fun enableEdgeToEdgeWithColor(@ColorInt color: Int) {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(color, color)
        )
    }

    /**
     * Enable edge-to-edge with transparent status bar.
     */
    fun enableTransparentEdgeToEdge() {
        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )

        // A view holds only one insets listener, so this replaces the one setupEdgeToEdge set
        // during onCreate. The last enable call decides which listener runs.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView.findViewById<View>(android.R.id.content)!!) { view, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())

            // Store the top inset and update the system bars through the insets controller
            if (statusInsets.top != statusInsets.bottom) {
                // Skipped when top and bottom are equal (e.g. both 0). In that case the previously
                // stored top value stays until a later dispatch gives differing values.
                InsetsHelper.setTopInset(statusInsets.top)
                WindowCompat.getInsetsController(window, window.decorView)
                    .show(WindowInsetsCompat.Type.statusBars())
            }

            // Set bottom inset
            InsetsHelper.setBottomInset(navInsets.bottom)

            // Returning CONSUMED stops dispatch here, so children of the content view get no
            // insets from this pass.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Edge-to-edge with the content view padded by the insets.
     * The first flag selects the status bar style, the second whether the
     * system bars are updated through the insets controller.
     */
    fun enableEdgeToEdgeWithInsets(transparentNavBar: Boolean, applyStatusIconColoring: Boolean) {
        enableEdgeToEdge(
            statusBarStyle = if (transparentNavBar) {
                SystemBarStyle.dark(Color.TRANSPARENT)
            } else {
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
            }
        )

        // Runs again on every inset change. Because setPadding overwrites, the padding below is
        // set fresh each time and never accumulates.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView.findViewById<View>(android.R.id.content)!!) { view, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())

            // Pad the content view by the insets on all sides
            view.setPadding(
                navInsets.left,
                navInsets.top,
                navInsets.right,
                navInsets.bottom
            )

            // Set the top inset and optionally update the system bars
            if (statusInsets.top != statusInsets.bottom) {
                InsetsHelper.setTopInset(statusInsets.top)
                if (applyStatusIconColoring) {
                    WindowCompat.getInsetsController(window, window.decorView)
                        .show(WindowInsetsCompat.Type.statusBars())
                }
            }

            // Set bottom inset
            InsetsHelper.setBottomInset(navInsets.bottom)

            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Default edge-to-edge setup, applied before the activity is created.
     */
    open fun setupEdgeToEdge() {
        enableEdgeToEdge()

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView.findViewById<View>(android.R.id.content)!!) { v, insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val topPadding: Int
            // Equal top and bottom (e.g. both 0) give no top padding and store nothing. Top 63
            // with bottom 0 gives 63 px of top padding.
            if (statusInsets.top == statusInsets.bottom) {
                topPadding = 0
            } else {
                InsetsHelper.setTopInset(statusInsets.top)
                topPadding = statusInsets.top
                WindowCompat.getInsetsController(window, window.decorView)
                    .show(WindowInsetsCompat.Type.statusBars())
            }
            // Left, right and bottom come from one inset type and top from another. This
            // overwrites any padding declared in the layout.
            v.setPadding(systemBarInsets.left, topPadding, systemBarInsets.right,
                systemBarInsets.bottom)
            // The stored bottom value comes from a different type than the bottom padding above,
            // so the two can differ.
            InsetsHelper.setBottomInset(systemInsets.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setupEdgeToEdge()
        // The listener is installed before super.onCreate restores fragments. Subclasses that
        // override setupEdgeToEdge keep this order.
        super.onCreate(savedInstanceState)
    }
}
