/*
 * Adapts a LinearLayoutManager to the LayoutAccessor interface. Each view lookup and each first or
 * last visible-position query goes straight to the manager. Results are adapter positions as the
 * manager reports them, including its no-position value when nothing is laid out.
 */
package layout;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Implementação concreta que encapsula um {@link LinearLayoutManager}.
 */
public class LinearLayoutAccessor implements LayoutAccessor {

	private final LinearLayoutManager layoutManager;
	private final RecyclerView recyclerView;

	public LinearLayoutAccessor(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
		this.layoutManager = layoutManager;
		this.recyclerView = recyclerView;
	}

	@Override
	public View findViewByPosition(int position) {
		return layoutManager.findViewByPosition(position);
	}

	@Override
	public int findFirstVisiblePosition() {
		return layoutManager.findFirstVisibleItemPosition();
	}

	@Override
	public int findLastVisiblePosition() {
		return layoutManager.findLastVisibleItemPosition();
	}

}
