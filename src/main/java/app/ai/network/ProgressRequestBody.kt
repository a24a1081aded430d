/*
 * Reports upload progress by routing the delegate body's bytes through a counting ForwardingSink
 * before they reach OkHttp's sink.
 */
package app.ai.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import kotlin.math.min

/**
 * Wraps a [RequestBody] to report write progress as it is streamed to the server.
 */
class ProgressRequestBody(
    private val delegate: RequestBody,
    val listener: (bytesWritten: Long, contentLength: Long) -> Unit
) : RequestBody() {

    override fun contentLength(): Long = delegate.contentLength()

    override fun contentType(): MediaType? = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {
        val progressSink = ProgressSink(sink)
        val bufferedSink = progressSink.buffer()
        delegate.writeTo(bufferedSink)
        // Flushing pushes the last buffered bytes through ProgressSink; without it the final
        // chunk, and its progress report, would stay in the buffer.
        bufferedSink.flush()
    }

    private inner class ProgressSink(sink: BufferedSink) : ForwardingSink(sink) {

        private var bytesWritten = 0L
        private var totalBytes = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)

            if (totalBytes == 0L) {
                // The total is read on the first write, and the listener gets the written bytes
                // clamped to it: writes of 8192 and 1808 bytes report 8192 of 10000, then 10000 of
                // 10000.
                totalBytes = contentLength()
            }

            bytesWritten += byteCount
            listener(min(bytesWritten, totalBytes), totalBytes)
        }
    }
}
