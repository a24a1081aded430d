package media.source;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

/** Listener of {@link DataSource} events. */
@Deprecated
public interface TransferEventListener {

  /**
   * Called when a data transfer of a taskId is about to be initialized.
   *
   * @param source The {@link DataSource} from which the data transfer will be performed.
   * @param dataSpec Describes the data to be transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork, int trackType);

  /**
   * Called when data transfer of a taskId begins.
   *
   * @param source The {@link DataSource} from which data is being transferred.
   * @param dataSpec Describes the data being transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork);

  /**
   * Called when data transfer of a taskId ends.
   *
   * @param source The {@link DataSource} from which data is being transferred.
   * @param dataSpec Describes the data being transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork);

  /**
   * Called incrementally during the transfer.
   *
   * @param source The {@link DataSource} from which data is being transferred.
   * @param dataSpec Describes the data being transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  void onBytesTransferred(DataSource source, DataSpec dataSpec,
                          boolean isNetwork);

}
