/*
 * Serves content lists, handing back a locally stored copy while it is still current and otherwise
 * asking the content service. Each public getter launches a coroutine on AppCoroutineScope, reads
 * its one field from the shared version config, parses its stored file and compares that file's
 * configVersion with the field. On a match the stored copy goes to the callback with code 0.
 * Otherwise the network call runs on the IO dispatcher, a code 0 reply overwrites the same file,
 * and the reply's code, message and data go to the callback.
 */
package api

import android.app.Application
import app.api.AppCoroutineScope
import app.api.RetrofitClient
import app.api.StorageUtils
import com.SelneTix.tools.GsonUtil
import com.jalsario.openapi.response.BannerResponse
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.openapi.response.ContentVersionResponse
import com.jalsario.openapi.response.PopularToolsResponse
import com.jalsario.openapi.response.SplashResponse
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * enabled is used only to pick the base URL through ContentApi.getUrl. The Application feeds
 * StorageUtils, and the OkHttpClient is handed to RetrofitClient, so no HTTP client is built here.
 */
class ContentRequestServiceImpl(
    private val enabled: Boolean,
    private val attachAppContext: Application,
    private val sharedOkHttpClient: OkHttpClient,
) {
    /**
     * Built on first access, so constructing the class does no Retrofit setup. Every getter and
     * getServiceOf reach this same single instance.
     */
    private val service: ContentApi by lazy {
        val baseUrl = ContentApi.getUrl(enabled)
        RetrofitClient(baseUrl, sharedOkHttpClient).retrofit.create(ContentApi::class.java)
    }
    /** The content service itself, for calls that take its reply as it is. */
    internal fun getServiceOf(): ContentApi = service

    /**
     * Created lazily from the Application on first use. It supplies buildFilePath, readFile2Json
     * and saveJson2File for every stored reply.
     */
    private val cache by lazy {
        StorageUtils(attachAppContext)
    }
    /**
     * Null until a version fetch answers with code 0. Once set it is only read, so this instance
     * keeps comparing against that first config for its whole life.
     */
    private var contentVersions: ContentVersionResponse? = null
    /**
     * Guards only the check-and-fetch of contentVersions. The getters' file reads and content
     * requests run outside it, so different getters proceed in parallel.
     */
    private val mutex = Mutex()

    // Kept after the first successful fetch; the mutex stops concurrent callers from fetching twice.
    private suspend fun fetchContentVersions(): ContentVersionResponse? {
        // Fast path without locking: once the config is held, callers return without suspending on
        // the mutex.
        contentVersions?.apply {
            return@fetchContentVersions this
        }
        mutex.withLock {
            // Checked again inside the lock because another coroutine may have finished the fetch
            // while this one waited. Without this check, every waiter would repeat the network
            // call in turn.
            contentVersions?.apply {
                return@fetchContentVersions this
            }
            // The request runs on the IO dispatcher while the mutex stays held, so concurrent
            // callers wait for this one result instead of starting their own.
            val response = withContext(Dispatchers.IO) {
                service.versionConfigs()
            }
            // A nonzero code stores null, so the next getter call retries the fetch. Meanwhile
            // each getter receives null and compares its stored configVersion against null.
            contentVersions = if(response.code == 0) response.data else null
            return@fetchContentVersions contentVersions
        }
    }

    /**
     * Writes the reply's original text rather than a re-serialised object, so the file holds what
     * the getters later parse back into their response type.
     */
    private suspend fun storeResponseJson(response: CommonResponse<*>, path: String) {
        // decode turns each %XX escape back into UTF-8 text and each '+' into a space. A malformed
        // escape makes it throw IllegalArgumentException before anything is written.
        val oriJson = URLDecoder.decode(response.oriJson, "UTF-8")
        cache.saveJson2File(oriJson, path)
    }

    /**
     * The callback's code is 0 for a stored copy and the service's own code otherwise. Its message
     * is null for a stored copy, and data is whatever the chosen source carried.
     */
    fun getMelriVanList(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        // Returns at once; the callback is invoked later from the launched coroutine, in
        // AppCoroutineScope's context rather than on the IO dispatcher.
        AppCoroutineScope.launch {
            // The template, with its %s, goes to buildFilePath unchanged. Each getter passes a
            // distinct file name, so each keeps its own stored copy.
            val path = cache.buildFilePath("/opendir/content/%s/ai_effect_list.txt")
            // The version fetch comes before the file is read, so a first call waits on the config
            // request even when a stored file exists.
            val version = fetchContentVersions()?.ContentMelriVan
            // The stored file is used only while its config version matches the current one
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    // When readFile2Json returns null, parsing is skipped. Any parse exception is
                    // swallowed, so a damaged file counts as absent and leads to a network
                    // request.
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            // Example: a stored configVersion of 3 against a current field of 3 returns the stored
            // copy, while a current 4 goes to the network. If the config fetch failed, version is
            // null and only a stored copy whose configVersion is also null passes.
            if(cached != null && cached.configVersion == version) {
                // A hit reports code 0 with no message, the same shape as a successful reply, so
                // callers see no difference between the two sources.
                onResponse(0, null, cached)
                return@launch
            }
            // Runs on a version mismatch, an absent file or an unparsable file. The mutex is not
            // held here, so two calls to the same getter can both reach the network.
            val response = withContext(Dispatchers.IO) { service.melriVanList() }
            // Only a code 0 reply is written, so a failed request leaves the previous stored copy
            // in place for the next comparison.
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            // The reply goes out as is, including a nonzero code and its message, so handling
            // errors is left to the caller.
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentAnimatedStickers.
     */
    fun getAnimationStickerGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_animation_sticker.txt")
            // Only this field, the file name and the service call differ from getMelriVanList; the
            // stored copy is still parsed as ContentResponse.
            val version = fetchContentVersions()?.ContentAnimatedStickers
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.animatedStickerList() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against animations.
     */
    fun getAnimationsGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_animations.txt")
            val version = fetchContentVersions()?.Animations
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.animations() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentBackgrounds.
     */
    fun getBackgrounds(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_backgrounds.txt")
            val version = fetchContentVersions()?.ContentBackgrounds
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.backgrounds() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, but the stored file is parsed as BannerResponse and checked
     * against contentHomeBanner.
     */
    fun getBanner(onResponse: (code: Int, message: String?, data: BannerResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/promotion_banner.txt")
            val version = fetchContentVersions()?.ContentHomeBanner
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    // Parsed as BannerResponse, so the stored banner text must itself carry
                    // configVersion to be reused. A file that fails to parse leads to a fresh
                    // request.
                    GsonUtil.getGson().fromJson(src, BannerResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.banner() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            // Here data is the reply's BannerResponse, the same type handed over on a stored hit.
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentFilters.
     */
    fun getFiltersGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_filters.txt")
            val version = fetchContentVersions()?.ContentFilters
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.filterList() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentFont.
     */
    fun getFontsGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_fonts.txt")
            val version = fetchContentVersions()?.ContentFont
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.fontList() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against frames.
     */
    fun getFramesGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_frames.txt")
            val version = fetchContentVersions()?.Frames
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.frames() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against overlay.
     */
    fun getOverlayGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/feature_overlay_list.txt")
            // With no config held, this read gives null, just as the Content-prefixed fields do in
            // the other getters.
            val version = fetchContentVersions()?.Overlay
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.overlayList() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, but the stored file is parsed as PopularToolsResponse and
     * checked against contentPopularTools.
     */
    fun getPopularTools(onResponse: (code: Int, message: String?, data: PopularToolsResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/promotion_popular_tools.txt")
            val version = fetchContentVersions()?.ContentPopularTools
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    // Parsed as PopularToolsResponse, and the callback's data has that type on
                    // both paths, so callers handle one type.
                    GsonUtil.getGson().fromJson(src, PopularToolsResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.popularTools() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentPreset.
     */
    fun getPresetList(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/preset_list.txt")
            val version = fetchContentVersions()?.ContentPreset
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.presetList() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, but the stored file is parsed as SplashResponse and checked
     * against contentSplash.
     */
    fun getSplash(onResponse: (code: Int, message: String?, data: SplashResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/promotion_splash.txt")
            val version = fetchContentVersions()?.ContentSplash
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    // Parsed as SplashResponse; both the hit path and the network path hand a
                    // SplashResponse or null to the callback.
                    GsonUtil.getGson().fromJson(src, SplashResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            // A splash request that fails passes its code and message straight through, and any
            // earlier stored splash file stays unchanged.
            val response = withContext(Dispatchers.IO) { service.splash() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentTextStyle.
     */
    fun getTextStyleGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_text_style.txt")
            val version = fetchContentVersions()?.ContentTextStyle
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.textStyleList() }
            if(response.code == 0) {
                storeResponseJson(response, path)
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Same flow as getMelriVanList, checked against contentTextTexture.
     */
    fun getTextTextureGroup(onResponse: (code: Int, message: String?, data: ContentResponse?) -> Unit) {
        AppCoroutineScope.launch {
            val path = cache.buildFilePath("/opendir/content/%s/template_text_texture.txt")
            val version = fetchContentVersions()?.ContentTextTexture
            var cached = cache.readFile2Json(path)?.let { src ->
                try {
                    GsonUtil.getGson().fromJson(src, ContentResponse::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            if(cached != null && cached.configVersion == version) {
                onResponse(0, null, cached)
                return@launch
            }
            val response = withContext(Dispatchers.IO) { service.textTextureList() }
            if(response.code == 0) {
                // The write completes before the callback below runs, so the stored copy is
                // already updated when the caller is notified.
                storeResponseJson(response, path)
            }
            // Reached after every network attempt, whether or not the file was written.
            onResponse(response.code, response.msg, response.data)
        }
    }

}
