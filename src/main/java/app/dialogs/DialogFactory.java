/*
 * Static builders for the app's dialogs: a bottom sheet with one or two options and a cancel row,
 * a material-dialogs input dialog, a CustomViewDialog wrapper, and a centered delete/save/cancel
 * choice dialog. In the two hand-built dialogs, each clickable row carries its result in its view
 * tag. One shared click handler reads that tag, reports the id to OptionSelectListener and
 * dismisses the dialog. A back press or outside touch reports 3 through the cancel listener.
 * showSafely and dismissSafely wrap show and dismiss, so a null dialog or a failing show does not
 * reach the caller.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.MaterialDialog;

import app.config.PrefHelper;
import com.jalsario.video.R;

public class DialogFactory {

    /** Told which option of a dialog was picked; 3 means cancel. */
    public interface OptionSelectListener {
        void onSelected(int optionId);
    }

    /**
     * option1 is required, since its name and description are read without a check. A null option2
     * hides the second row.
     */
    public static Dialog createOptionsDialog(Context context, DialogOption option1, DialogOption option2, OptionSelectListener listener) {
        Dialog dialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_options_bottom, (ViewGroup)null, false);
        View.OnClickListener clickListener = view -> onOptionClicked(listener, dialog, view);
        LinearLayout option1View = (LinearLayout)contentView.findViewById(R.id.option1_layout);
        option1View.setOnClickListener(clickListener);
        option1View.setTag(option1);
        ((TextView)option1View.findViewById(R.id.option1_name)).setText(option1.name);
        ((TextView)option1View.findViewById(R.id.option1_desc)).setText(option1.description);
        LinearLayout option2View = (LinearLayout)contentView.findViewById(R.id.option2_layout);
        if (option2 == null) {
            option2View.setVisibility(View.GONE);
        } else {
            option2View.setTag(option2);
            option2View.setOnClickListener(clickListener);
            ((TextView)option2View.findViewById(R.id.option2_name)).setText(option2.name);
            ((TextView)option2View.findViewById(R.id.option2_desc)).setText(option2.description);
        }

        AppCompatTextView cancelView = contentView.findViewById(R.id.dialog_cancel);
        cancelView.setOnClickListener(clickListener);
        // Tagging the cancel row with a DialogOption whose id is 3 lets the shared option handler
        // serve it and report 3 as a cancel.
        cancelView.setTag(new DialogOption("", "", 3));
        dialog.setOnCancelListener(it -> onOptionCancelled(listener, dialog, it));
        // Full width, with height fitted to content.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Gravity BOTTOM with a match-parent width pins the sheet to the bottom edge. The
        // transparent drawable replaces the window's default background, so only the inflated
        // layout is drawn.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    /**
     * positiveText and negativeText go to input() as the input hint and the prefilled text; empty
     * input is not allowed. The button labels come from fixed resources. showCheckbox decides
     * whether pressing an action button closes the dialog, and back or outside touch cannot cancel
     * it. With alwaysCallCallback, the input callback runs on each text change and not only on
     * submit.
     */
    public static MaterialDialog createMaterialDialog(Context context, String title, String content, String positiveText, String negativeText, int selected, boolean showCheckbox, boolean alwaysCallCallback, MaterialDialog.InputCallback callback, MaterialDialog.SingleButtonCallback listener) {
        MaterialDialog.Builder dialog = (new MaterialDialog.Builder(context)).positiveText(R.string.ok).positiveColorRes(R.color.hint_text_color).negativeText(R.string.setting_cancel).negativeColorRes(R.color.dialog_negative).autoDismiss(showCheckbox).cancelable(false).widgetColor(context.getResources().getColor(R.color.hint_text_color)).input(positiveText, negativeText, false, callback);
        if (alwaysCallCallback) {
            dialog.alwaysCallInputCallback();
        }

        if (!TextUtils.isEmpty(title)) {
            dialog.title(title);
        }

        if (!TextUtils.isEmpty(content)) {
            dialog.content(content);
        }

        // A positive selected caps the input length; for example, 20 allows 0 to 20 characters. A
        // value of 0 or less sets no range.
        if (selected > 0) {
            dialog.inputRange(0, selected);
        }

        if (listener != null) {
            dialog.onPositive(listener);
        }

        return dialog.build();
    }

    public static CustomViewDialog createWrapperDialog(Context context, int styleRes) {
        return new CustomViewDialog(context, styleRes);
    }

    public static Dialog createChoiceDialog(Context context, OptionSelectListener listener) {
        Dialog dialog = new Dialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_save_hint, (ViewGroup)null, false);
        View.OnClickListener clickListener = view -> onChoiceClicked(listener, dialog, view);
        contentView.findViewById(R.id.save_hint_toggle).setOnClickListener(view -> onSaveHintToggled(contentView, context, view));
        AppCompatTextView deleteView = contentView.findViewById(R.id.dialog_delete);
        // Integer tags 1, 2 and 3 are the ids reported for delete, save and cancel.
        // onChoiceClicked unboxes them.
        deleteView.setTag(1);
        deleteView.setOnClickListener(clickListener);
        AppCompatTextView saveView = contentView.findViewById(R.id.dialog_save);
        saveView.setTag(2);
        saveView.setOnClickListener(clickListener);
        AppCompatTextView cancelView = contentView.findViewById(R.id.dialog_cancel);
        cancelView.setTag(3);
        cancelView.setOnClickListener(clickListener);
        dialog.setOnCancelListener(it -> onChoiceCancelled(listener, dialog, it));
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Skips null and already hidden dialogs, so it can be called on a dialog that is already gone.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    private static void onOptionClicked(OptionSelectListener listener, Dialog dialog,View view) {
        // Each view wired to this handler carries a DialogOption tag, so the cast holds for both
        // option rows and the cancel row.
        DialogOption data = (DialogOption)view.getTag();
        if (listener != null) {
            listener.onSelected(data.optionId);
        }

        dismissSafely(dialog);
    }

    private static void onOptionCancelled(OptionSelectListener listener, Dialog dialog, DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onSelected(3);
        }
        dismissSafely(dialog);
    }

    private static void onChoiceClicked(OptionSelectListener listener, Dialog dialog, View view) {
        Integer choice = (Integer)view.getTag();
        if (listener != null) {
            listener.onSelected(choice);
        }

        dismissSafely(dialog);
    }

    private static void onSaveHintToggled(View contentView, Context context, View view) {
        // Flips the selected state of the whole content view, not just the clicked toggle. It then
        // stores the new state under save_hint_not_shown.
        contentView.setSelected(!contentView.isSelected());
        PrefHelper.setActionDone(context, "save_hint_not_shown", contentView.isSelected());
    }

    private static void onChoiceCancelled(OptionSelectListener listener,Dialog dialog, DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onSelected(3);
        }

        dismissSafely(dialog);
    }

    /**
     * Any exception from show() is printed and dropped, so callers go on as if the dialog had
     * appeared. A null dialog is ignored.
     */
    public static void showSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
