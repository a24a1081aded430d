/*
 * Binds the share layout in two steps: mapBindings fills a 20-slot array from the inflated tree
 * using a static id-to-slot table, and each slot is then cast into the field the parent
 * constructor expects. The layout has no binding expressions, so the only state is a dirty flag
 * guarded by the instance lock. markDirty sets it and schedules a rebind, executeBindings clears
 * it, and hasPendingBindings reports it.
 */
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

import com.jalsario.video.R;
import com.jalsario.video.activity.share.SaveSelectorPopup;
import com.jalsario.video.widget.ThumbnailPlayBar;
import com.jalsario.video.widget.hintseekbar.SimpleHorizontalSeekBarLayout;

public class ShareBindingImpl extends ShareBinding  {

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * All bits are set at first; the constructor's markDirty call then sets the flag to 1.
   */
  private long mDirtyFlags = -1L;

  static {
    // Slots 1 to 19 must stay unique, because 0 belongs to the root and 20, the array size, would
    // be out of range.
    sViewsWithIds.put(R.id.share_back, 1);

    sViewsWithIds.put(R.id.share_preview_layout, 2);

    sViewsWithIds.put(R.id.share_record_layout, 3);

    sViewsWithIds.put(R.id.share_audio_layout, 4);

    sViewsWithIds.put(R.id.share_audio_button, 5);

    sViewsWithIds.put(R.id.share_header_image, 6);

    sViewsWithIds.put(R.id.share_volume_seekbar, 7);

    sViewsWithIds.put(R.id.share_play_bar, 8);

    sViewsWithIds.put(R.id.share_instagram, 9);

    sViewsWithIds.put(R.id.share_caption, 10);

    sViewsWithIds.put(R.id.share_advanced, 11);

    sViewsWithIds.put(R.id.share_export, 12);

    sViewsWithIds.put(R.id.share_resolution_720, 13);

    sViewsWithIds.put(R.id.share_resolution_1080, 14);

    sViewsWithIds.put(R.id.share_email, 15);

    sViewsWithIds.put(R.id.share_share, 16);

    sViewsWithIds.put(R.id.share_play_image, 17);

    sViewsWithIds.put(R.id.share_save, 18);

    sViewsWithIds.put(R.id.share_subscribe_success, 19);

  }

  public ShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 20 is the 19 mapped ids plus the root at slot 0.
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

  public void markDirty() {
    // The lock covers only the write; requestRebind runs after the lock is released and asks the
    // library to schedule executeBindings.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  private ShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot numbers bear no relation to parameter order. Slot 6 becomes backImage, the first view
    // argument, while slot 1 becomes backButton in sixth place.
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
    // Slot 0 is the root. Clearing its tag and tagging the root with this binding lets the library
    // map the view back to this object.
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markDirty();
  }

}
