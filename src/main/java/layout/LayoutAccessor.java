package layout;

import android.view.View;

/**
 * Acesso às views e às posições visíveis de um layout de lista.
 */
public interface LayoutAccessor {

	/**
	 * Lets callers look up views and visible positions without depending on a concrete layout
	 * manager.
	 */
	View findViewByPosition(int position);

	int findFirstVisiblePosition();

	int findLastVisiblePosition();
}
