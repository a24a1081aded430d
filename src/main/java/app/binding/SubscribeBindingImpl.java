/*
 * Builds the subscribe binding in two steps. A static table maps each view id to a slot, and the
 * public constructor lets mapBindings fill a 32-slot array from the inflated tree. The private
 * constructor then casts each slot into the field it belongs to. Because the layout binds no
 * expressions, the dirty flag only records whether a rebind is pending, and every access to it
 * happens under the instance lock.
 */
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
import com.jalsario.video.R;

public class SubscribeBindingImpl extends SubscribeBinding  {

  /**
   * Shared by all instances and filled once in the static block. Slot 0 is kept for the layout
   * root, so the ids use 1 to 31.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  @NonNull
  private final NormalRelativeLayout rootLayout;

  /**
   * Starts with every bit set; the constructor's markDirty call replaces this with 1. Either way,
   * hasPendingBindings stays true until executeBindings runs.
   */
  private long mDirtyFlags = -1L;

  static {
    // Slot numbers must be unique and below the 32 passed to mapBindings; a number at or above it
    // would fall outside the array.
    sViewsWithIds.put(R.id.subscribe_content_layout, 1);

    sViewsWithIds.put(R.id.subscribe_scroll_view, 2);

    sViewsWithIds.put(R.id.subscribe_video_view, 3);

    sViewsWithIds.put(R.id.subscribe_item_six_layout, 4);

    sViewsWithIds.put(R.id.subscribe_accurate_text, 5);

    sViewsWithIds.put(R.id.subscribe_price_text, 6);

    sViewsWithIds.put(R.id.subscribe_row_one_layout, 7);

    sViewsWithIds.put(R.id.subscribe_warning_text, 8);

    sViewsWithIds.put(R.id.subscribe_item_one_layout, 9);

    sViewsWithIds.put(R.id.subscribe_item_five_layout, 10);

    sViewsWithIds.put(R.id.subscribe_item_four_layout, 11);

    sViewsWithIds.put(R.id.subscribe_footnote_text, 12);

    sViewsWithIds.put(R.id.subscribe_item_two_layout, 13);

    sViewsWithIds.put(R.id.subscribe_item_three_layout, 14);

    sViewsWithIds.put(R.id.subscribe_top_layout, 15);

    sViewsWithIds.put(R.id.subscribe_footer_layout, 16);

    sViewsWithIds.put(R.id.subscribe_row_two_layout, 17);

    sViewsWithIds.put(R.id.subscribe_root_frame, 18);

    sViewsWithIds.put(R.id.subscribe_description_text, 19);

    sViewsWithIds.put(R.id.subscribe_hint_text, 20);

    sViewsWithIds.put(R.id.subscribe_left_layout, 21);

    sViewsWithIds.put(R.id.subscribe_title_text, 22);

    sViewsWithIds.put(R.id.subscribe_middle_layout, 23);

    sViewsWithIds.put(R.id.subscribe_bottom_layout, 24);

    sViewsWithIds.put(R.id.subscribe_confirm_text, 25);

    sViewsWithIds.put(R.id.subscribe_cancel_text, 26);

    sViewsWithIds.put(R.id.subscribe_extra_text, 27);

    sViewsWithIds.put(R.id.subscribe_overlay_layout, 28);

    sViewsWithIds.put(R.id.subscribe_subtitle_text, 29);

    sViewsWithIds.put(R.id.subscribe_name_text, 30);

    sViewsWithIds.put(R.id.subscribe_close_image, 31);

  }

  public SubscribeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 32 is the 31 mapped ids plus slot 0 for the root. Adding an id to the table means raising
    // this count and adding a matching argument in the private constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 32, null, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    // There is nothing to push to views, so running the bindings only clears the pending flag.
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the flag under the same lock that markDirty and executeBindings use. Without it, a
    // long write is not guaranteed to be seen whole by another thread.
    synchronized(this) {
      if(mDirtyFlags != 0L) {
        return true;
      }
    }

    return false;
  }

  public void markDirty() {
    // requestRebind runs outside the lock and schedules executeBindings rather than calling it
    // here.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  private SubscribeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot is cast to its field's declared type, and a view of another class in the layout
    // fails here with ClassCastException. For example, slot 22, filled from the title text id,
    // becomes the first argument, titleText.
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
    // Slot 0 holds the layout root itself, which mapBindings records from its layout tag.
    this.rootLayout = (NormalRelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Stores this binding on the root view so the library can return it for that view later.
    // markDirty follows only after every field is set, so the first bind sees a complete object.
    setRootTag(root);
    markDirty();
  }

}
