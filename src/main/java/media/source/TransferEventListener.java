package media.source;

import com.google.android.exoplayer2.upstream.a_2;

/** Listener of {@link a_2} events. */
@Deprecated
public interface TransferEventListener {

  /**
   * Called when a data transfer of a taskId is about to be initialized.
   *
   * @param source The {@link a_2} from which the data transfer will be performed.
   * @param dataSpec Describes the data to be transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  public void onTransferInitializing(a_2 source, DataSpec dataSpec, boolean isNetwork, int trackType);

  /**
   * Called when data transfer of a taskId begins.
   *
   * @param source The {@link a_2} from which data is being transferred.
   * @param dataSpec Describes the data being transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  void onTransferStart(a_2 source, DataSpec dataSpec, boolean isNetwork);

  /**
   * Called when data transfer of a taskId ends.
   *
   * @param source The {@link a_2} from which data is being transferred.
   * @param dataSpec Describes the data being transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  void onTransferEnd(a_2 source, DataSpec dataSpec, boolean isNetwork);

  /**
   * Called incrementally during the transfer.
   *
   * @param source The {@link a_2} from which data is being transferred.
   * @param dataSpec Describes the data being transferred.
   * @param isNetwork Whether the data transfer is over the network.
   */
  void onBytesTransferred(a_2 source, DataSpec dataSpec,
                          boolean isNetwork);

}
