/*
 * Fills SubscribeNewBinding's 27 view fields from an inflated activity_subscribe_new tree. The
 * public constructor has mapBindings walk the tree once, using the static id-to-slot table to fill
 * a 28-element array. The private constructor then casts each slot and hands the views to the
 * superclass in parameter order. Binding state is a single dirty-flag long, guarded by
 * synchronized(this): markDirty sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it. No expressions are bound, so no view is ever written after
 * construction.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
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
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.video.R;

/**
 * Binding of layout activity_subscribe_new (SubscribeNewActivity) to SubscribeNewBinding's views.
 */
public class SubscribeNewBindingImpl extends SubscribeNewBinding  {

  /**
   * Shared by every instance and filled once by the static block before any constructor runs;
   * afterwards it is only read by mapBindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  /**
   * Slot 0 of the bindings array; if the layout's root is not a RelativeLayout, the cast in the
   * constructor throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  /**
   * -1 marks everything dirty until the first executeBindings clears it.
   */
  private long mDirtyFlags = -1L;

  static {
    // Maps each layout id to its slot in the bindings array; slot 0 is the root, the rest follow
    // SubscribeNewBinding's parameter order.
    sViewsWithIds.put(R.id.subscribe_new_close_image, 1);

    sViewsWithIds.put(R.id.subscribe_new_title_text, 2);

    sViewsWithIds.put(R.id.subscribe_new_subtitle_text, 3);

    sViewsWithIds.put(R.id.subscribe_new_step_one_text, 4);

    sViewsWithIds.put(R.id.subscribe_new_step_two_text, 5);

    sViewsWithIds.put(R.id.subscribe_new_step_three_text, 6);

    sViewsWithIds.put(R.id.subscribe_new_step_four_text, 7);

    sViewsWithIds.put(R.id.subscribe_new_step_five_text, 8);

    sViewsWithIds.put(R.id.subscribe_new_step_six_text, 9);

    sViewsWithIds.put(R.id.subscribe_new_step_seven_text, 10);

    sViewsWithIds.put(R.id.subscribe_new_frame_layout, 11);

    sViewsWithIds.put(R.id.subscribe_new_first_layout, 12);

    sViewsWithIds.put(R.id.subscribe_new_second_layout, 13);

    sViewsWithIds.put(R.id.subscribe_new_third_layout, 14);

    sViewsWithIds.put(R.id.subscribe_new_scroll_content_layout, 15);

    sViewsWithIds.put(R.id.subscribe_new_fourth_layout, 16);

    sViewsWithIds.put(R.id.subscribe_new_fifth_layout, 17);

    sViewsWithIds.put(R.id.subscribe_new_sixth_layout, 18);

    sViewsWithIds.put(R.id.subscribe_new_seventh_layout, 19);

    sViewsWithIds.put(R.id.subscribe_new_eighth_layout, 20);

    sViewsWithIds.put(R.id.subscribe_new_ninth_layout, 21);

    sViewsWithIds.put(R.id.subscribe_new_tenth_layout, 22);

    sViewsWithIds.put(R.id.subscribe_new_header_text, 23);

    sViewsWithIds.put(R.id.subscribe_new_accurate_text, 24);

    sViewsWithIds.put(R.id.subscribe_new_video_view, 25);

    sViewsWithIds.put(R.id.subscribe_new_scroll_view, 26);

    sViewsWithIds.put(R.id.subscribe_new_footnote_text, 27);

  }

  /**
   * The null argument means no included layouts are mapped; each view whose id is absent from
   * sViewsWithIds is left out of the array.
   */
  public SubscribeNewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 28 slots: the root plus the 27 ids registered above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, null, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    // The same lock guards markDirty and hasPendingBindings, so a clear here and a set there
    // cannot interleave halfway.
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any non-zero value counts as pending, so both the initial -1 and the 0x1 that markDirty
      // writes report true.
      if(mDirtyFlags != 0L) {
        return true;
      }
    }

    return false;
  }

  public void markDirty() {
    // Overwrites whatever was there, including the initial -1; since only zero versus non-zero is
    // ever tested, the result is the same.
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Called outside the lock; the library schedules executeBindings, which then resets the flags
    // to 0.
    requestRebind();
  }

  private SubscribeNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Here the position in the argument list equals the slot number, for example bindings[15] is
    // scrollContentLayout, between thirdLayout (14) and fourthLayout (16). A cast that does not
    // match the view class in the layout throws ClassCastException.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (AppCompatTextView) bindings[2]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[9]
        , (AppCompatTextView) bindings[10]
        , (FrameLayout) bindings[11]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[13]
        , (LinearLayout) bindings[14]
        , (NormalLinearLayout) bindings[15]
        , (LinearLayout) bindings[16]
        , (LinearLayout) bindings[17]
        , (LinearLayout) bindings[18]
        , (LinearLayout) bindings[19]
        , (LinearLayout) bindings[20]
        , (LinearLayout) bindings[21]
        , (LinearLayout) bindings[22]
        , (TextView) bindings[23]
        , (AccurateWidthTextView) bindings[24]
        , (VideoView) bindings[25]
        , (ScrollView) bindings[26]
        , (TextView) bindings[27]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    // mapBindings reads view tags while it walks the tree; clearing the root's tag afterwards
    // frees it for setRootTag.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last, after every field is assigned, so the rebind it requests sees a fully built
    // binding.
    markDirty();
  }

}
