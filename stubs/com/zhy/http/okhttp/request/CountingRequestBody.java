// Replacement for okhttputils' CountingRequestBody: a request body wrapping another one (delegate),
// counting the bytes it writes.
package com.zhy.http.okhttp.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * okhttputils' version takes a Listener it notifies on each write; this one has none, so progress
 * is read only through getBytesWritten.
 */
public class CountingRequestBody extends RequestBody {
    public RequestBody delegate;
    private long bytesWritten;

    public CountingRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }

    public long getBytesWritten() {
        return bytesWritten;
    }
}
