/*
 * Holds typed, final references to every mapped view of the subscribe layout, plus the static
 * factories that create the binding. inflate supplies the library's default component to
 * inflateWithComponent, which inflates the layout detached from any parent and constructs
 * SubscribeBindingImpl. That subclass looks up each view by id, casts it and passes it to the
 * protected constructor, which only stores the references. The layout root itself is reached
 * through the inherited getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.jalsario.base.widget.AccurateWidthTextView;
import com.jalsario.base.widget.NormalLinearLayout;
import com.jalsario.base.widget.NormalRelativeLayout;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.video.R;

/**
 * Typed access to the subscribe screen's 31 views; each field is final and assigned once in the
 * constructor.
 */
public abstract class SubscribeBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView descriptionText;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final NormalRelativeLayout topLayout;

  @NonNull
  public final NormalLinearLayout contentLayout;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final NormalLinearLayout bottomLayout;

  @NonNull
  public final NormalLinearLayout middleLayout;

  @NonNull
  public final LinearLayout rowOneLayout;

  @NonNull
  public final LinearLayout rowTwoLayout;

  @NonNull
  public final NormalRelativeLayout overlayLayout;

  /**
   * rootFrame is a child view; the layout root itself is held privately by SubscribeBindingImpl.
   */
  @NonNull
  public final RelativeLayout rootFrame;

  @NonNull
  public final NormalLinearLayout footerLayout;

  @NonNull
  public final AppCompatTextView cancelText;

  @NonNull
  public final AppCompatImageView closeImage;

  @NonNull
  public final AppCompatTextView confirmText;

  @NonNull
  public final LinearLayout itemOneLayout;

  @NonNull
  public final LinearLayout itemTwoLayout;

  @NonNull
  public final LinearLayout itemThreeLayout;

  @NonNull
  public final LinearLayout itemFourLayout;

  @NonNull
  public final LinearLayout itemFiveLayout;

  @NonNull
  public final LinearLayout itemSixLayout;

  @NonNull
  public final TextView warningText;

  @NonNull
  public final AccurateWidthTextView accurateText;

  @NonNull
  public final AppCompatTextView extraText;

  /**
   * No code in this class starts, pauses or releases the player; that is left to whatever uses the
   * binding.
   */
  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView footnoteText;

  /**
   * Arguments are positional and SubscribeBindingImpl passes them in this exact order. Many neighbours
   * share a type, for instance the six item layouts or the text views, so a reordering here that
   * is not mirrored there compiles and runs but wires views to the wrong fields.
   */
  protected SubscribeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleText, AppCompatTextView nameText, AppCompatTextView descriptionText,
      AppCompatTextView priceText, AppCompatTextView subtitleText, AppCompatTextView hintText,
      NormalRelativeLayout topLayout, NormalLinearLayout contentLayout,
      LinearLayout leftLayout, NormalLinearLayout bottomLayout, NormalLinearLayout middleLayout,
      LinearLayout rowOneLayout, LinearLayout rowTwoLayout,
      NormalRelativeLayout overlayLayout, RelativeLayout rootFrame,
      NormalLinearLayout footerLayout, AppCompatTextView cancelText,
      AppCompatImageView closeImage, AppCompatTextView confirmText, LinearLayout itemOneLayout,
      LinearLayout itemTwoLayout, LinearLayout itemThreeLayout, LinearLayout itemFourLayout,
      LinearLayout itemFiveLayout, LinearLayout itemSixLayout, TextView warningText,
      AccurateWidthTextView accurateText, AppCompatTextView extraText, VideoView videoView,
      ScrollView scrollView, TextView footnoteText) {
    // _localFieldCount counts observed variables; SubscribeBindingImpl passes 0 because the layout
    // binds no expressions.
    super(_bindingComponent, _root, _localFieldCount);
    // These are plain reference stores, and since each field is final, a binding keeps the same
    // view objects for its whole life.
    this.titleText = titleText;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
    this.topLayout = topLayout;
    this.contentLayout = contentLayout;
    this.leftLayout = leftLayout;
    this.bottomLayout = bottomLayout;
    this.middleLayout = middleLayout;
    this.rowOneLayout = rowOneLayout;
    this.rowTwoLayout = rowTwoLayout;
    this.overlayLayout = overlayLayout;
    this.rootFrame = rootFrame;
    this.footerLayout = footerLayout;
    this.cancelText = cancelText;
    this.closeImage = closeImage;
    this.confirmText = confirmText;
    // The six item layouts are assigned in numeric order here, but the slots they come from in
    // SubscribeBindingImpl are not sequential: 9, 13, 14, 11, 10 and 4.
    this.itemOneLayout = itemOneLayout;
    this.itemTwoLayout = itemTwoLayout;
    this.itemThreeLayout = itemThreeLayout;
    this.itemFourLayout = itemFourLayout;
    this.itemFiveLayout = itemFiveLayout;
    this.itemSixLayout = itemSixLayout;
    this.warningText = warningText;
    this.accurateText = accurateText;
    this.extraText = extraText;
    this.videoView = videoView;
    this.scrollView = scrollView;
    this.footnoteText = footnoteText;
  }

  /**
   * Behaves like inflateWithComponent with DataBindingUtil's default component, which is null
   * until setDefaultComponent is called.
   */
  @NonNull
  public static SubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * The Object parameter is cast to DataBindingComponent, so null passes and any other type throws
   * ClassCastException.
   */
  @Deprecated
  @NonNull
  public static SubscribeBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object dataBindingComponent) {
    // Passing a null parent with attachToRoot false returns the layout root unattached and without
    // layout params from a parent. The caller must attach it, for example through
    // setContentView(binding.getRoot()).
    return new SubscribeBindingImpl((androidx.databinding.DataBindingComponent) dataBindingComponent,
        inflater.inflate(R.layout.activity_subscribe, null, false));
  }

}
