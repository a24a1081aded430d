package layout;

import holder.VideoHolder;

/**
 * Cria um {@link VideoHolder} para uma posição.
 */
public interface AccessorFactory {

	/**
	 * Implementations build one VideoHolder for the given list position.
	 */
	VideoHolder createAccessor(int position);
}
