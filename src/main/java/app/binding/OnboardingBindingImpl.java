/*
 * Finds the onboarding views through a static id-to-slot table and assigns them to the inherited
 * fields. It also tracks one pending-rebind flag under the instance lock: markDirty sets it, and
 * executeBindings only clears it because the layout binds no expressions.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalsario.base.widget.CustomIndicator;
import com.jalsario.video.R;
import com.jalsario.video.activity.onboarding.NoScrollViewPager;

public class OnboardingBindingImpl extends OnboardingBinding  {

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  @NonNull
  private final RelativeLayout rootLayout;

  private long mDirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.ob_container, 1);

    sViewsWithIds.put(R.id.ob_indicator, 2);

    sViewsWithIds.put(R.id.ob_view_pager, 3);

  }

  public OnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has 4 slots: the three mapped ids use slots 1 to 3 and slot 0 takes the root.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if(mDirtyFlags != 0L) {
        return true;
      }
    }

    return false;
  }

  public void markDirty() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  private OnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: slot 3 becomes viewPager and slot 2 becomes
    // indicator.
    super(bindingComponent, root, 0
        , (RelativeLayout) bindings[1]
        , (NoScrollViewPager) bindings[3]
        , (CustomIndicator) bindings[2]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clearing the tag drops the layout marker that mapBindings used, and setRootTag records this
    // binding on the root. markDirty comes last so the first rebind sees every field set.
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

}
