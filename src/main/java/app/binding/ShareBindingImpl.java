package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.video.activity.share.SaveSelectorPopup;
import com.jalsario.video.widget.ThumbnailPlayBar;
import com.jalsario.video.widget.hintseekbar.SimpleHorizontalSeekBarLayout;

public class ShareBindingImpl extends ShareBinding  {

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * -1 marks all bindings pending until executeBindings resets it to 0.
   */
  private long mDirtyFlags = -1L;

  static {
    // Maps each layout id to its slot in the bindings array; slot 0 is the root, so these run 1 to
    // 19.
    sViewsWithIds.put(2131362149, 1);

    sViewsWithIds.put(2131363323, 2);

    sViewsWithIds.put(2131363325, 3);

    sViewsWithIds.put(2131362552, 4);

    sViewsWithIds.put(2131362553, 5);

    sViewsWithIds.put(2131361862, 6);

    sViewsWithIds.put(2131363097, 7);

    sViewsWithIds.put(2131363329, 8);

    sViewsWithIds.put(2131362625, 9);

    sViewsWithIds.put(2131362067, 10);

    sViewsWithIds.put(2131362057, 11);

    sViewsWithIds.put(2131362580, 12);

    sViewsWithIds.put(2131362055, 13);

    sViewsWithIds.put(2131362549, 14);

    sViewsWithIds.put(2131362581, 15);

    sViewsWithIds.put(2131362584, 16);

    sViewsWithIds.put(2131362501, 17);

    sViewsWithIds.put(2131361949, 18);

    sViewsWithIds.put(2131363328, 19);

  }

  public ShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 20 slots: the root in slot 0 plus the 19 ids above. Adding an id means raising this count
    // too.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, sViewsWithIds));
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

  /**
   * Sets a single dirty bit and asks for a rebind; executeBindings just clears the flags since no
   * expressions are bound.
   */
  public void markDirty() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  private ShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are cast in superclass parameter order, not slot order; e.g. backImage takes slot 6,
    // thumbImage slot 1. A wrong slot between same-typed views swaps them silently.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[6]
        , (AppCompatTextView) bindings[18]
        , (AppCompatTextView) bindings[13]
        , (AppCompatTextView) bindings[11]
        , (AppCompatTextView) bindings[10]
        , (ImageView) bindings[1]
        , (AppCompatImageView) bindings[17]
        , (LinearLayout) bindings[14]
        , (LinearLayout) bindings[4]
        , (LinearLayout) bindings[5]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[15]
        , (LinearLayout) bindings[16]
        , (LinearLayout) bindings[9]
        , (SimpleHorizontalSeekBarLayout) bindings[7]
        , (GLLayout) bindings[2]
        , (GLLayout) bindings[3]
        , (SaveSelectorPopup) bindings[19]
        , (ThumbnailPlayBar) bindings[8]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

}
