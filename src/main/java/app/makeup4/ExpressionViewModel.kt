/*
 * Loads expression looks from a localized JSON asset and serves their binary resources from the
 * expressions asset folder, publishing each result through LiveData. readAssetJson builds the look
 * list, always led by a fixed "original" entry. requireAssetRes reads the file named by an entry's
 * fileUrl and posts its bytes paired with that entry's key. originalMbaBytes is filled once, when
 * the view model is created and again before each resource request. All work is launched on
 * AppCoroutineScope with the IO dispatcher, so every LiveData is updated with postValue.
 */
package app.makeup4

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.SelneTix.tools.FileUtil
import com.SelneTix.tools.GsonUtil
import com.SelneTix.tools.LocaleHelper
import com.arcsoft.perfect365.common.AppCoroutineScope
import com.google.gson.JsonSyntaxException
import com.jalsario.video.R
import com.jalsario.video.feature.server.respnse.ExpressionsResponse
import com.jalsario.video.feature.server.respnse.LookCategory.LookInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExpressionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Written only by postMessage, which posts, so any thread may call it.
     */
    val messageData = MutableLiveData<String>()
    val lookCategoriesData = MutableLiveData<List<LookInfo>>()
    val resourceData = MutableLiveData<Pair<String, ByteArray>>()

    /**
     * Stays null until exp_original.mba is found under expressions and read; only this class can
     * set it.
     */
    var originalMbaBytes: ByteArray? = null
        private set

    init {
        AppCoroutineScope.launch(Dispatchers.IO) {
            checkOriginalMBAData()
        }
    }

    /**
     * Does nothing once the bytes are loaded. Otherwise it reads the asset as text and encodes it
     * back to bytes with UTF-8, the default for toByteArray.
     */
    private suspend fun checkOriginalMBAData() = withContext(Dispatchers.IO) {
        if (originalMbaBytes == null && FileUtil.isFileAvailable(
                getApplication<Application>(),
                "exp_original.mba",
                "expressions"
            )
        ) {
            originalMbaBytes = FileUtil
                .readAssetText(getApplication<Application>(), "expressions/exp_original.mba")
                ?.toByteArray()
        }
    }

    fun readAssetJson() {
        AppCoroutineScope.launch(Dispatchers.IO) {
            // The folder follows the current language code, so a code of en reads
            // global/en/expressionsInfo.json.
            val jsonString = FileUtil.readAssetText(
                getApplication(),
                "global/${LocaleHelper.getLanguageCode()}/expressionsInfo.json"
            )
            val extras = mutableListOf<LookInfo>()
            // Added before any parsing, so the posted list holds this entry even when the JSON is
            // missing, empty or malformed. Its lookNO and key are both "0".
            val originalInfo = LookInfo().apply {
                resType = RES_TYPE_MBA_ASSET
                isPro = false
                lookNO = RES_ORIGINAL
                key = RES_ORIGINAL
                styleName = getApplication<Application>().getString(R.string.expressionNone)
            }
            extras.add(originalInfo)
            var lookInfoList: List<LookInfo>? = null

            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    val response =
                        GsonUtil.getGson().fromJson(jsonString, ExpressionsResponse::class.java)
                    // Any resCode other than 0 leaves lookInfoList null, so only the original
                    // entry is posted.
                    if (response.resCode == 0) {
                        lookInfoList = response.data.result
                    }
                } catch (ignored: JsonSyntaxException) {
                }
                lookInfoList?.forEach { info ->
                    info.resType = RES_TYPE_MBA_ASSET
                    info.lookType = 5
                    // The key becomes the style number as text; styleNo 12 gives "12".
                    // requireAssetRes posts this key with the bytes.
                    info.key = info.styleNo.toString()
                    extras.add(info)
                }
            }

            lookCategoriesData.postValue(extras)
        }
    }


    fun postMessage(message: String) {
        messageData.postValue(message)
    }

    fun requireAssetRes(info: LookInfo) {
        AppCoroutineScope.launch(Dispatchers.IO) {
            checkOriginalMBAData()
            // fileUrl is used as a plain file name inside the expressions asset folder.
            val resName = info.fileUrl
            if (FileUtil.isFileAvailable(
                    getApplication<Application>(),
                    resName,
                    "expressions"
                )
            ) {
                // A failed open or read gives null, and then nothing is posted. use closes the
                // stream either way.
                val assetText = runCatching {
                    getApplication<Application>().assets.open("expressions/$resName")
                        .use { it.readBytes() }
                }.getOrNull()

                assetText?.let {
                    // 资源数据
                    resourceData.postValue(Pair(info.key, it))
                }
            }
        }
    }

    companion object {
            const val RES_TYPE_MBA_ASSET = 1
            const val RES_ORIGINAL = "0"
    }
}
