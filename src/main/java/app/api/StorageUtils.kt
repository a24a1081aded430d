/*
 * Builds locale-tagged file paths under the app's external files directory, or internal storage
 * when that is unavailable, and reads or writes JSON there on Dispatchers.IO, catching every
 * exception.
 */
package app.api

import android.app.Application
import com.SelneTix.tools.FileUtil
import com.SelneTix.tools.LocaleHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StorageUtils(private val app: Application) {
    // External files dir when available, internal files dir otherwise
    private val storageDir: String by lazy {
        val dir = app.getExternalFilesDir(null)
        dir?.absolutePath ?: app.filesDir.absolutePath
    }

    fun buildFilePath(path: String): String {
        // The path is a format string: with country "US" and language code "en", "data_%s.json"
        // becomes "<storageDir>/data_USen.json", or "data_unknown.json" when both are empty.
        return "$storageDir/${String.format(path, (LocaleHelper.getCountry() + LocaleHelper.getLanguageCode()).ifEmpty { "unknown" })}"
    }

    suspend fun readFile2Json(path: String): String? = withContext(Dispatchers.IO) {
        try {
            FileUtil.readFile2Json(path)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun saveJson2File(json: String, fileName: String): Unit = withContext(Dispatchers.IO) {
        try {
            FileUtil.saveJson2File(fileName, json)
        } catch (e: Exception) {
            // Write failures are only printed, so callers get no signal.
            e.printStackTrace()
        }
    }

    companion object
}
