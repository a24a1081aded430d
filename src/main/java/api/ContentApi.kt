package api

import Ba.o_2
import com.jalsario.openapi.response.BannerResponse
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.openapi.response.ContentVersionResponse
import com.jalsario.openapi.response.PopularToolsResponse
import com.jalsario.openapi.response.SplashResponse

/**
 * Every call is a suspend function and must run from a coroutine; all results share the
 * CommonResponse wrapper.
 */
interface ContentApi {
    companion object {
        fun getUrl(useStaging: Boolean): String = if (useStaging) {
            "https://staging-server.example/contentService/"
        } else {
            "https://content-service.example/"
        }
    }

    @o_2("getSplash")
    suspend fun splash(): CommonResponse<SplashResponse>

    @o_2("getBackgrounds")
    suspend fun backgrounds(): CommonResponse<ContentResponse>

    @o_2("versionConfigs")
    suspend fun versionConfigs(): CommonResponse<ContentVersionResponse>

    @o_2("getFrames")
    suspend fun frames(): CommonResponse<ContentResponse>

    @o_2("getAnimations")
    suspend fun animations(): CommonResponse<ContentResponse>

    /**
     * The feature/ prefix is relative too; on staging this becomes
     * contentService/feature/getFilterList.
     */
    @o_2("feature/getFilterList")
    suspend fun filterList(): CommonResponse<ContentResponse>

    @o_2("feature/getOverlayList")
    suspend fun overlayList(): CommonResponse<ContentResponse>


    @o_2("feature/getMelriVanList")
    suspend fun melriVanList(): CommonResponse<ContentResponse>

    @o_2("feature/getAnimatedStickerList")
    suspend fun animatedStickerList(): CommonResponse<ContentResponse>

    @o_2("feature/getTextStyleList")
    suspend fun textStyleList(): CommonResponse<ContentResponse>


    @o_2("feature/getFontList")
    suspend fun fontList(): CommonResponse<ContentResponse>

    @o_2("feature/getTextTextureList")
    suspend fun textTextureList(): CommonResponse<ContentResponse>

    @o_2("feature/getPresetList")
    suspend fun presetList(): CommonResponse<ContentResponse>


    @o_2("getPopularTools")
    suspend fun popularTools(): CommonResponse<PopularToolsResponse>

    @o_2("getBanner")
    suspend fun banner(): CommonResponse<BannerResponse>

}
