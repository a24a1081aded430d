/*
 * Declares the content service's Retrofit endpoints and a companion that picks the base address
 * for staging or production. Every call is a suspending POST without body or parameters, so it
 * must run inside a coroutine, and returns its payload wrapped in CommonResponse.
 */
package api

import app.config.ServerAddress
import retrofit2.http.POST
import com.jalsario.openapi.response.BannerResponse
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.openapi.response.ContentVersionResponse
import com.jalsario.openapi.response.PopularToolsResponse
import com.jalsario.openapi.response.SplashResponse

interface ContentApi {
    companion object {
        /**
         * The production address has no contentService/ segment, unlike staging, so the same
         * relative paths land under the host root there.
         */
        fun getUrl(useStaging: Boolean): String = ServerAddress.of(if (useStaging) {
            "https://staging-server.example/contentService/"
        } else {
            "https://content-service.example/"
        })
    }

    /**
     * Paths carry no leading slash, so Retrofit appends them to the base address instead of
     * replacing its path.
     */
    @POST("getSplash")
    suspend fun splash(): CommonResponse<SplashResponse>

    @POST("getBackgrounds")
    suspend fun backgrounds(): CommonResponse<ContentResponse>

    @POST("versionConfigs")
    suspend fun versionConfigs(): CommonResponse<ContentVersionResponse>

    @POST("getFrames")
    suspend fun frames(): CommonResponse<ContentResponse>

    @POST("getAnimations")
    suspend fun animations(): CommonResponse<ContentResponse>

    /**
     * The feature/ prefix nests these list calls one level deeper under the base address on both
     * servers.
     */
    @POST("feature/getFilterList")
    suspend fun filterList(): CommonResponse<ContentResponse>

    @POST("feature/getOverlayList")
    suspend fun overlayList(): CommonResponse<ContentResponse>


    @POST("feature/getMelriVanList")
    suspend fun melriVanList(): CommonResponse<ContentResponse>

    @POST("feature/getAnimatedStickerList")
    suspend fun animatedStickerList(): CommonResponse<ContentResponse>

    @POST("feature/getTextStyleList")
    suspend fun textStyleList(): CommonResponse<ContentResponse>


    @POST("feature/getFontList")
    suspend fun fontList(): CommonResponse<ContentResponse>

    @POST("feature/getTextTextureList")
    suspend fun textTextureList(): CommonResponse<ContentResponse>

    @POST("feature/getPresetList")
    suspend fun presetList(): CommonResponse<ContentResponse>


    @POST("getPopularTools")
    suspend fun popularTools(): CommonResponse<PopularToolsResponse>

    @POST("getBanner")
    suspend fun banner(): CommonResponse<BannerResponse>

}
