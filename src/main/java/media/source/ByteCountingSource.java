/*
 * Wraps another DataSource and passes each call through to it. Along the way it adds up the bytes
 * returned by read and keeps the uri and response headers seen at the last open. The byte count
 * carries over across opens until resetBytesRead sets it back to zero.
 */
package media.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.util.Assertions;

/** {@link DataSource} that counts the number of bytes transferred. */
@Deprecated
public final class ByteCountingSource implements DataSource {

  private final DataSource upstream;

  private long bytesRead;
  private Uri lastOpenedUri;
  private Map<String, List<String>> lastResponseHeaders;

  public ByteCountingSource(DataSource upstream) {
    this.upstream = Assertions.checkNotNull(upstream);
    lastOpenedUri = Uri.EMPTY;
    lastResponseHeaders = Collections.emptyMap();
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    // These are set before upstream.open, so if open throws, the getters report this request and
    // not the previous one.
    lastOpenedUri = dataSpec.uri;
    lastResponseHeaders = Collections.emptyMap();
    long bytesToRead = upstream.open(dataSpec);
    // Once open succeeds, the uri the upstream reports replaces the requested one, and its headers
    // replace the empty map.
    lastOpenedUri = Assertions.checkNotNull(getUri());
    lastResponseHeaders = getResponseHeaders();
    return bytesToRead;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    Assertions.checkNotNull(transferListener);
    upstream.addTransferListener(transferListener);
  }

  @Override
  public void close() throws IOException {
    upstream.close();
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public Uri getLastUri() {
    return lastOpenedUri;
  }

  public Map<String, List<String>> getLastResponseHeaders() {
    return lastResponseHeaders;
  }

  public void resetBytesRead() {
    bytesRead = 0;
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  @Nullable
  @Override
  public Uri getUri() {
    return upstream.getUri();
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    int bytesRead = upstream.read(buffer, offset, readLength);
    // A result of -1 means end of input and is not added. For example, reads returning 100, 50 and
    // then -1 leave bytesRead at 150.
    if (bytesRead != -1) {
      this.bytesRead += bytesRead;
    }
    return bytesRead;
  }
}
