/*
 * Downloads one or several videos over OkHttp into PathConfig.elmeToDir, writing each to a ".temp"
 * file that is renamed only after the whole body has been copied, and uploads a content Uri as a
 * signed multipart POST that yields a file token. The dialog wrappers launch the work in the
 * activity's lifecycleScope, show a ProgressDialog built with a FlowBus tag, and hand it the Job.
 * Progress callbacks go through seekbarProgress, which turns bytes into a percentage, emits it on
 * that tag, and throws once the job is cancelled. Downloaded files are then copied into the DCIM
 * video directory, scanned, and deleted from the working directory.
 */
package app.ai.network

import android.content.ContentResolver
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalsario.video.R
import app.config.PathConfig
import app.config.StorageConfig
import app.feature.MediaUtils
import app.feature.TimeFormatter
import com.SelneTix.tools.FileUtil
import download.ChunkTask
import com.arcsoft.perfect365.common.dismissDialog
import com.arcsoft.perfect365.common.showDialog
import com.arcsoft.perfect365.tools.FlowBus
import com.hjq.toast.ToastUtils
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONObject

/**
 * Returns the finished File, or null when the request, the copy or the rename fails; on failure
 * both the final and the temp file are deleted.
 */
suspend fun downloadFile(
    url: String, dir: File,
    onProgress: (current: Long, total: Long) -> Unit
) = withContext(Dispatchers.IO) {
    dir.mkdirs()
    val fileName = TimeFormatter.currentTimestamp() + ".mp4"
    val fullPath = File(dir.absolutePath, fileName)
    // A file already under this name is returned without a request, with progress reported as
    // length over length, i.e. 100%.
    if (fullPath.exists()) {
        onProgress(fullPath.length(), fullPath.length())
        return@withContext fullPath
    }
    // Because bytes land in the temp sibling, a stream cut off midway never sits under the final
    // name.
    val fullPathTemp = File(dir.absolutePath, "$fileName.temp")

    try {
        val call = ChunkTask.client.get().newCall(Request.Builder().url(url).get().build())
        call.execute().use { response ->
            check(response.isSuccessful) { "response code ${response.code}" }
            val body = response.body
            // contentLength() gives -1 when the server sends no length, and that -1 is passed on
            // as total unchanged.
            val totalLen = body?.contentLength() ?: -1
            // With a null body no temp file is written, so the rename below returns false and the
            // result is null.
            body?.byteStream()?.use { inputStream ->
                fullPathTemp.sink().buffer().use { bufferedSink ->
                    var bytesWritten = 0L
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // Progress is reported once per read of at most 8192 bytes, on the IO thread.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        bufferedSink.write(buffer, 0, bytesRead)
                        bytesWritten += bytesRead
                        onProgress(bytesWritten, totalLen)
                    }
                }
            }
        }
        val tempSucc = fullPathTemp.renameTo(fullPath)
        return@withContext if (tempSucc)
            fullPath
        else {
            fullPathTemp.delete()
            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        FileUtil.deleteFile(fullPath.absolutePath)
        FileUtil.deleteFile(fullPathTemp.absolutePath)
        return@withContext null
    }
}

/**
 * Fetches the URLs one after another and reports progress for the whole batch against the caller's
 * totalBytes. A failing URL is skipped and the loop continues, so the returned list holds only
 * files that were renamed successfully.
 */
suspend fun downloadVideos(
    urlList: List<String>, dir: File, totalBytes: Long,
    onProgress: (bytesWritten: Long, total: Long) -> Unit
) = withContext(Dispatchers.IO) {
    dir.mkdirs()
    val fileList: ArrayList<File> = ArrayList()
    var allBytesWritten = 0L

    for ((index, link) in urlList.withIndex()) {
        // The index keeps apart the names of results fetched within the same second.
        val fileName = TimeFormatter.currentTimestamp() + "_" + index + ".mp4"
        val fullPath = File(dir.absolutePath, fileName)
        // Finding an existing file stops the batch: the files gathered so far are returned and the
        // remaining URLs are never fetched.
        if (fullPath.exists()) {
            onProgress(fullPath.length(), fullPath.length())
            return@withContext fileList
        }
        val fullPathTemp = File(dir.absolutePath, "$fileName.temp")
        try {
            val call = ChunkTask.client.get().newCall(Request.Builder().url(link).get().build())
            call.execute().use { response ->
                check(response.isSuccessful) { "response code ${response.code}" }
                response.body?.byteStream()?.use { inputStream ->
                    fullPathTemp.sink().buffer().use { bufferedSink ->
                        var bytesWritten = 0L
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            bufferedSink.write(buffer, 0, bytesRead)
                            bytesWritten += bytesRead
                            // Progress is cumulative. For example, with files of 3 MB and 2 MB and
                            // totalBytes of 5 MB, halfway through the second file this reports 4
                            // MB of 5 MB.
                            onProgress(allBytesWritten + bytesWritten, totalBytes)
                        }
                    }
                }
            }
            // The temp file's length is counted before the rename, so it still counts when the
            // rename fails. Bytes from a request that threw are never counted.
            allBytesWritten += fullPathTemp.length()
            val tempSucc = fullPathTemp.renameTo(fullPath)
            if (tempSucc) fileList.add(fullPath) else fullPathTemp.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            FileUtil.deleteFile(fullPath.absolutePath)
            FileUtil.deleteFile(fullPathTemp.absolutePath)
        }
    }
    return@withContext fileList
}

fun downloadVideosWithProgressDialog(
    activity: AppCompatActivity, urlList: List<String>, totalBytes: Long
) {
    // The timestamp plus a random Int keeps the bus tags of dialogs opened at the same time apart.
    val flowTag = "downloadVideo" + TimeFormatter.currentTimestamp() + Random.nextInt()
    val dialog = ProgressDialog(flowTag)
    dialog.setVipUser(true)
    dialog.setTrialUser(urlList.size > 1)
    // Shown before the download starts, so a download that ends at once dismisses it.
    showDialog(activity.supportFragmentManager, dialog, "downloadVideo")

    // The job is tied to the activity's lifecycle, and the dialog receives it through setJob once
    // launch returns.
    val job = activity.lifecycleScope.launch {
        val fileList = downloadVideos(urlList, File(PathConfig.elmeToDir), totalBytes) { current, total ->
            seekbarProgress(flowTag, current, total)
        }

        // 视频下载成功后，进行视频保存、更新相册操作
        File(StorageConfig.dcimVideoDir).mkdirs()
        // The target path is dcimVideoDir followed by the text after the last '/'. For example,
        // "/work/123_0.mp4" becomes dcimVideoDir + "123_0.mp4", so dcimVideoDir must end with a
        // separator.
        fileList.forEach { file ->
            MediaUtils.copyFile(
                file.absolutePath,
                StorageConfig.dcimVideoDir + file.absolutePath.substring(
                    file.absolutePath.lastIndexOf("/") + 1
                )
            )
            MediaUtils.scanMediaFile(
                activity,
                StorageConfig.dcimVideoDir + file.absolutePath.substring(
                    file.absolutePath.lastIndexOf("/") + 1
                )
            )
            MediaUtils.deleteFile(file.absolutePath)
        }

        // The toast appears only when at least one file was saved, but the dialog is dismissed
        // either way.
        if (fileList.isNotEmpty()) ToastUtils.show(R.string.str_succ)
        dismissDialog(dialog)
    }
    dialog.setJob(job)
}

fun downloadWithProgressDialog(activity: AppCompatActivity, url: String) {
    // The tag is the URL text followed by a random Int, so repeated downloads of one URL get
    // different tags.
    val flowTag = url + Random.nextInt()
    val dialog = ProgressDialog(flowTag)
    dialog.setVipUser(true)
    // Shown before the download starts, so a download that ends at once dismisses it.
    showDialog(activity.supportFragmentManager, dialog, "downloadVideo")

    val job = activity.lifecycleScope.launch {
        val fileReal = downloadFile(url, File(PathConfig.elmeToDir)) { current, total ->
            seekbarProgress(flowTag, current, total)
        }

        // 视频下载成功后，进行视频保存、更新相册操作
        if (fileReal != null) {
            File(StorageConfig.dcimVideoDir).mkdirs()
            MediaUtils.copyFile(
                fileReal.absolutePath,
                StorageConfig.dcimVideoDir + fileReal.absolutePath.substring(
                    fileReal.absolutePath.lastIndexOf(
                        "/"
                    ) + 1
                )
            )
            MediaUtils.scanMediaFile(
                activity,
                StorageConfig.dcimVideoDir + fileReal.absolutePath.substring(
                    fileReal.absolutePath.lastIndexOf(
                        "/"
                    ) + 1
                )
            )
            MediaUtils.deleteFile(fileReal.absolutePath)
            ToastUtils.show(R.string.str_succ)
        }
        dismissDialog(dialog)
    }
    dialog.setJob(job)
}

/**
 * Returns the server's fileToken, or null when building or sending the request throws, the result
 * is an error, or the reply lacks a code of 0.
 */
suspend fun uploadVideo(
    contentResolver: ContentResolver, uri: Uri,
    onProgress: (current: Long, total: Long) -> Unit
): String? = withContext(Dispatchers.IO) {
    val tokenRes = try {
        val body = MultipartBody.Builder().apply {
            val filename = uri.lastPathSegment
            val temp: RequestBody = createRequestBody(contentResolver, uri)
            addFormDataPart("file", filename, ProgressRequestBody(temp, onProgress))
        }

        // The parameter string is built once and sent as the sysPara header, and the sign header
        // is computed from that same string.
        val pairs = buildTimestampedParams()
        val signSysPara = signParams(pairs)

        val request = Request.Builder()
            .url(buildUrl("file/multiupload"))
            .addHeader("sign", signSysPara)
            .addHeader("P-Access-Key", prefix)
            .addHeader("sysPara", pairs)
            .post(body.build())

        val call = ChunkTask.client.get().newCall(request.build())
        @Suppress("BlockingMethodInNonBlockingContext") call.await()
    } catch (ex: Exception) {
        ex.printStackTrace()
        return@withContext null
    }

    // 取出 upload token，并返回
    try {
        // A null data value makes the !! throw, which the catch turns into null.
        when (tokenRes) {
            is ApiResult.Success -> {
                val json = JSONObject(tokenRes.data!!)
                // opt returns the parsed JSON value, so a numeric 0 matches here while the string
                // "0" or 0.0 does not, and either of those gives null.
                json.opt("code").takeIf { it == 0 }?.let {
                    // 上传成功，获取token
                    json.optJSONObject("data")?.optString("fileToken")
                }
            }
            is ApiResult.Error -> null
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

fun uploadWithProgressDialog(activity: AppCompatActivity, uri: Uri, callback: (String?)->Unit) {
    val flowTag = "" + uri + Random.nextInt()
    // The dialog is read only when the coroutine finishes, after uploadVideo has switched to
    // Dispatchers.IO. By then the assignment below has already run on the main thread.
    var dialog: ProgressDialog? = null
    val job = activity.lifecycleScope.launch {
        val token = uploadVideo(activity.contentResolver, uri) { current, total ->
            seekbarProgress(flowTag, current, total)
        }
        callback(token)
        dismissDialog(dialog)
    }

    dialog = ProgressDialog(flowTag).apply {
        setJob(job)
    }
    showDialog(activity.supportFragmentManager, dialog, "uploadVideo")
}

// 创建 request body
fun createRequestBody(contentResolver: ContentResolver, inFileUri: Uri): RequestBody {
    return object : RequestBody() {
        /**
         * The length comes from available() when the body is created, and is 0 when the file could
         * not be opened.
         */
        private val length = contentResolver.openInputStream(inFileUri)?.use { it.available().toLong() } ?: 0
        override fun contentType() = "video/*".toMediaType()
        override fun contentLength() = length
        /**
         * Each write reads the file anew: OkHttp writes the body again when it retries the request
         * on another connection (one the server had closed fails on the first write).
         */
        override fun writeTo(sink: BufferedSink) {
            // When the stream cannot be opened, nothing is written. use closes the source after
            // writeAll copies it to the end.
            contentResolver.openInputStream(inFileUri)?.source()?.use {
                sink.writeAll(it)
            }
        }
    }
}

//------------------------ private functions --------------------
private fun CoroutineScope.seekbarProgress(tag: String, current: Long, total: Long) {
    // Gives a whole percentage. For example, current 4,194,304 over total 8,388,608 gives 50, and
    // current 500 over total -1 gives -50000. A total of 0 makes the Long division throw
    // ArithmeticException.
    val progress = (current * 100 / total).toInt()
    // Checked on every chunk, so cancelling the receiving job ends the copy loop at its next read.
    if (!isActive) throw IllegalStateException("job has been cancel")
    // Nothing is emitted when the bus returns null for this tag.
    FlowBus.getBus<Int>(tag)?.tryEmit(progress)
}
