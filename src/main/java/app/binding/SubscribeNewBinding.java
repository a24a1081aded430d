/*
 * Declares final, typed fields for the 27 mapped views of the new subscribe layout, together with
 * the static factories that produce the binding. inflate hands DataBindingUtil's default component
 * to inflateWithComponent, which inflates the layout without a parent and builds
 * SubscribeNewBindingImpl. That subclass passes the located views to the protected constructor,
 * which stores each one in its field. Views are then read through the fields, and the root through
 * getRoot().
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.jalsario.base.widget.AccurateWidthTextView;
import com.jalsario.base.widget.NormalLinearLayout;
import com.jalsario.extra.generalui.videoplayer.player.VideoView;
import com.jalsario.video.R;

/**
 * Typed access to the new subscribe screen's 27 views; fields are final and set once in the constructor.
 */
public abstract class SubscribeNewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView closeImage;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  /**
   * The seven step texts are all AppCompatTextView and sit next to each other in the parameter
   * list, so argument order alone decides which text lands in which field.
   */
  @NonNull
  public final AppCompatTextView stepOneText;

  @NonNull
  public final AppCompatTextView stepTwoText;

  @NonNull
  public final AppCompatTextView stepThreeText;

  @NonNull
  public final AppCompatTextView stepFourText;

  @NonNull
  public final AppCompatTextView stepFiveText;

  @NonNull
  public final AppCompatTextView stepSixText;

  @NonNull
  public final AppCompatTextView stepSevenText;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final LinearLayout thirdLayout;

  /**
   * Sits between thirdLayout and fourthLayout in the parameter list, so the ten numbered layouts
   * are not one continuous run of arguments.
   */
  @NonNull
  public final NormalLinearLayout scrollContentLayout;

  @NonNull
  public final LinearLayout fourthLayout;

  @NonNull
  public final LinearLayout fifthLayout;

  @NonNull
  public final LinearLayout sixthLayout;

  @NonNull
  public final LinearLayout seventhLayout;

  @NonNull
  public final LinearLayout eighthLayout;

  @NonNull
  public final LinearLayout ninthLayout;

  @NonNull
  public final LinearLayout tenthLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final AccurateWidthTextView accurateText;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView footnoteText;

  /**
   * Takes 27 views positionally after the three base arguments. headerText and footnoteText share
   * the TextView type, as do ten LinearLayouts, so the caller's order is the only thing pairing a
   * view with its field.
   */
  protected SubscribeNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView closeImage, AppCompatTextView titleText, AppCompatTextView subtitleText,
      AppCompatTextView stepOneText, AppCompatTextView stepTwoText,
      AppCompatTextView stepThreeText, AppCompatTextView stepFourText,
      AppCompatTextView stepFiveText, AppCompatTextView stepSixText,
      AppCompatTextView stepSevenText, FrameLayout frameLayout, LinearLayout firstLayout,
      LinearLayout secondLayout, LinearLayout thirdLayout,
      NormalLinearLayout scrollContentLayout, LinearLayout fourthLayout,
      LinearLayout fifthLayout, LinearLayout sixthLayout, LinearLayout seventhLayout,
      LinearLayout eighthLayout, LinearLayout ninthLayout, LinearLayout tenthLayout,
      TextView headerText, AccurateWidthTextView accurateText, VideoView videoView,
      ScrollView scrollView, TextView footnoteText) {
    // _localFieldCount goes straight to ViewDataBinding, which sizes its per-variable listener
    // storage from it.
    super(_bindingComponent, _root, _localFieldCount);
    this.closeImage = closeImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.stepOneText = stepOneText;
    this.stepTwoText = stepTwoText;
    this.stepThreeText = stepThreeText;
    this.stepFourText = stepFourText;
    this.stepFiveText = stepFiveText;
    this.stepSixText = stepSixText;
    this.stepSevenText = stepSevenText;
    this.frameLayout = frameLayout;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.scrollContentLayout = scrollContentLayout;
    this.fourthLayout = fourthLayout;
    this.fifthLayout = fifthLayout;
    this.sixthLayout = sixthLayout;
    this.seventhLayout = seventhLayout;
    this.eighthLayout = eighthLayout;
    this.ninthLayout = ninthLayout;
    this.tenthLayout = tenthLayout;
    this.headerText = headerText;
    this.accurateText = accurateText;
    this.videoView = videoView;
    this.scrollView = scrollView;
    this.footnoteText = footnoteText;
  }

  @NonNull
  public static SubscribeNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflateWithComponent with the default component, which is null unless
    // DataBindingUtil.setDefaultComponent has been called.
    return inflateWithComponent(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SubscribeNewBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object dataBindingComponent) {
    // The component is cast from Object, so null is allowed and a wrong type throws. The inflated
    // root is unattached and must be added by the caller.
    return new SubscribeNewBindingImpl((androidx.databinding.DataBindingComponent) dataBindingComponent,
        inflater.inflate(R.layout.activity_subscribe_new, null, false));
  }

}
