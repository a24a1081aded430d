/*
 * Drives the beauty effect of the current edit session for the filter panel. It turns a filter id
 * into effect data with a lookup image path and applies it. It reads back the active effect's id
 * and intensity, and forwards keyword selection to the activity-scoped FilterViewModel.
 */
package filter.ui

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import com.jalsario.aplbase.data.EffectData
import config.ActivityConfig
import download2.DownloadPaths
import effect.BeautyEffect

class FilterEffectController(
    private val activity: ComponentActivity,
    private val filterConfig: ActivityConfig
) {
    companion object

    /**
     * Holds the effect once the lookup finds it. A null result is not cached, so the lookup is
     * retried on each access until an effect exists.
     */
    private var cachedEffect: BeautyEffect? = null
    /**
     * Scoped to the activity, so this is the same FilterViewModel instance FilterPanel gets from the
     * activity's ViewModelProvider.
     */
    private val viewModel: FilterViewModel by activity.viewModels()

    private val beautyEffect: BeautyEffect?
        get() {
            if (cachedEffect == null) {
                // Returns null when the edit session or its engine is missing. Getters then fall
                // back to null or defaults, and setIntensity does nothing.
                cachedEffect = filterConfig.getEditSession()?.engine?.findEffect(5) as BeautyEffect?
            }
            return cachedEffect
        }

    fun applyEffect(id: String, intensity: Int) {
        val effectData = EffectData()
        // Id "0" produces effect data with no path, which is applied through the same call as a
        // real filter.
        if ("0" == id) {
            effectData.path = null
            effectData.id = "0"
            effectData.sourceType = 2
        } else {
            effectData.path = buildFilterPath(id)
            effectData.id = id
            effectData.sourceType = 2
        }
        filterConfig.getEditSession().applyFaceEffect(effectData, intensity, true)
    }

    fun getCurrentEffectId(): String? {
        return beautyEffect?.getEffectData()?.id
    }

    /**
     * Reports 100 when no effect is found.
     */
    fun getCurrentIntensity(): Int = beautyEffect?.getIntensity() ?: 100

    fun setKeyword(keyword: String) {
        viewModel.selectKey(keyword)
    }

    fun setIntensity(slideIntensity: Int) {
        beautyEffect?.setIntensity(slideIntensity)
    }

    private fun buildFilterPath(id: String): String {
        // For id "abc" the path is the filter download directory string followed by
        // "abc/lookup.jpg". The two parts are joined as they are, with no separator added.
        return DownloadPaths.getDirForType("filter") + id + "/lookup.jpg"
    }
}
