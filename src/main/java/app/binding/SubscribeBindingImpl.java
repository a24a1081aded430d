package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalsario.base.widget.AccurateWidthTextView;
import com.jalsario.base.widget.NormalLinearLayout;
import com.jalsario.base.widget.NormalRelativeLayout;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;

public class SubscribeBindingImpl extends SubscribeBinding  {

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  @NonNull
  private final NormalRelativeLayout rootLayout;

  /**
   * -1 marks all bindings pending until the first executeBindings sets 0.
   */
  private long mDirtyFlags = -1L;

  static {
    // Maps each layout id to a slot in the bindings array; slot 0 is the root, so these run 1 to
    // 31.
    sViewsWithIds.put(2131362174, 1);

    sViewsWithIds.put(2131363168, 2);

    sViewsWithIds.put(2131363165, 3);

    sViewsWithIds.put(2131363161, 4);

    sViewsWithIds.put(2131363163, 5);

    sViewsWithIds.put(2131361952, 6);

    sViewsWithIds.put(2131362586, 7);

    sViewsWithIds.put(2131363162, 8);

    sViewsWithIds.put(2131363155, 9);

    sViewsWithIds.put(2131363159, 10);

    sViewsWithIds.put(2131363158, 11);

    sViewsWithIds.put(2131363260, 12);

    sViewsWithIds.put(2131363156, 13);

    sViewsWithIds.put(2131363157, 14);

    sViewsWithIds.put(2131362094, 15);

    sViewsWithIds.put(2131362901, 16);

    sViewsWithIds.put(2131362587, 17);

    sViewsWithIds.put(2131362600, 18);

    sViewsWithIds.put(2131361948, 19);

    sViewsWithIds.put(2131361962, 20);

    sViewsWithIds.put(2131362573, 21);

    sViewsWithIds.put(2131361941, 22);

    sViewsWithIds.put(2131362578, 23);

    sViewsWithIds.put(2131362577, 24);

    sViewsWithIds.put(2131363154, 25);

    sViewsWithIds.put(2131362985, 26);

    sViewsWithIds.put(2131363164, 27);

    sViewsWithIds.put(2131362595, 28);

    sViewsWithIds.put(2131361954, 29);

    sViewsWithIds.put(2131361943, 30);

    sViewsWithIds.put(2131363153, 31);

  }

  public SubscribeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 32 slots: the root plus the 31 ids above; this count and the map must grow together.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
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
    // Only one dirty bit exists; executeBindings clears it without touching any view because
    // nothing is bound.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  private SubscribeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow superclass parameter order, not slot order: titleText is slot 22, contentLayout
    // slot 1. Each cast must match the view class in the layout or construction throws
    // ClassCastException.
    super(bindingComponent, root, 0
        , (AppCompatTextView) bindings[22]
        , (AppCompatTextView) bindings[30]
        , (AppCompatTextView) bindings[19]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[29]
        , (AppCompatTextView) bindings[20]
        , (NormalRelativeLayout) bindings[15]
        , (NormalLinearLayout) bindings[1]
        , (LinearLayout) bindings[21]
        , (NormalLinearLayout) bindings[24]
        , (NormalLinearLayout) bindings[23]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[17]
        , (NormalRelativeLayout) bindings[28]
        , (RelativeLayout) bindings[18]
        , (NormalLinearLayout) bindings[16]
        , (AppCompatTextView) bindings[26]
        , (AppCompatImageView) bindings[31]
        , (AppCompatTextView) bindings[25]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[13]
        , (LinearLayout) bindings[14]
        , (LinearLayout) bindings[11]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[8]
        , (AccurateWidthTextView) bindings[5]
        , (AppCompatTextView) bindings[27]
        , (VideoView) bindings[3]
        , (ScrollView) bindings[2]
        , (TextView) bindings[12]
        );
    // Slot 0 holds the root view; clearing its tag after mapBindings leaves the tag free, and
    // setRootTag then links the root back to this binding.
    this.rootLayout = (NormalRelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

}
