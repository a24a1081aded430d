package media.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.util.Assertions;

/**
 * A tee data source copies all the data that it reads to a {@link DataSink}.
 */
@Deprecated
public final class TeeDataSource implements DataSource {

  private boolean opened;
  private final DataSource upstream;
  private final DataSink dataSink;
  private long bytesRemaining;

  /**
   * Creates a tee data source.
   *
   * @param upstream The upstream {@link DataSource}.
   * @param dataSink The {@link DataSink} to which data is copied.
   */
  public TeeDataSource(DataSource upstream, DataSink dataSink) {
    this.upstream = Assertions.checkNotNull(upstream);
    this.dataSink = Assertions.checkNotNull(dataSink);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    bytesRemaining = upstream.open(dataSpec);
    // With nothing to read the sink is never opened, and opened stays false so close leaves it
    // alone.
    if (bytesRemaining == 0) {
      return 0;
    }
    // An unknown requested length that upstream resolved is passed to the sink as an explicit
    // length from position 0.
    if (dataSpec.length == -1L && bytesRemaining != -1L) {
      // Reconstruct dataSpec in order to set the explicit length.
      dataSpec = dataSpec.subrange(/* position= */ 0, bytesRemaining);
    }
    // Set before opening the sink so close() still closes it if open throws.
    opened = true;
    dataSink.open(dataSpec);
    return bytesRemaining;
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    Assertions.checkNotNull(transferListener);
    upstream.addTransferListener(transferListener);
  }

  @Override
  public void close() throws IOException {
    // The finally block closes the sink even when closing upstream throws.
    try {
      upstream.close();
    } finally {
      if (opened) {
        opened = false;
        dataSink.close();
      }
    }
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
  public int read(byte[] buffer, int offset, int max) throws IOException {
    // Once a known length is used up, this returns -1 without asking upstream; -1 in
    // bytesRemaining means unknown length, so the count is never decremented.
    if (bytesRemaining == 0) {
      return -1;
    }
    int numRead = upstream.read(buffer, offset, max);
    // Only positive reads are copied, so end of input is never written to the sink.
    if (numRead > 0) {
      dataSink.write(buffer, offset, numRead);
      if (bytesRemaining != -1L) {
        bytesRemaining -= numRead;
      }
    }
    return numRead;
  }
}
