/*
 * An activity for typing a line of text and picking one of four alignments, then returning both to
 * the activity that opened it. onCreate inflates the layout, initViews binds the views and a
 * keyboard listener, and readIntentExtras pre-fills the text and alignment from the incoming
 * intent. Each alignment tap stores a new code in textAlign and redraws the button selection and
 * the gravity of the editor. The submit button packs the text and code into the result intent,
 * while the keyboard listener lifts the editor above the soft keyboard through bottom margins.
 */
package com.jalsario.video.feature.design.text.visual;

import util.KeyboardUtil;
import app.billing.core.PageState;
import app.insets.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;

@Route(path = "/feature/makeup/edittext")
public class EditTextActivity extends BaseActivity {
    // Alignment codes: 1 = left, 2 = center, 3 = right, 4 = justify
    int textAlign = 2;
    int fromWhere2 = PageState.FROM_WHERE_DEFAULT;
    EditText editText;
    ViewGroup editContainer;
    ImageView alignJustifyButton, alignLeftButton, alignCenterButton, alignRightButton;
    String textContent;

    /**
     * Undoes applyBottomMargins once the keyboard hides, so the editor and its container drop back
     * to the bottom edge.
     */
    private void resetBottomMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.bottomMargin = 0;
        editText.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) editContainer.getLayoutParams();
        params.bottomMargin = 0;
        editContainer.setLayoutParams(params);
    }

    /**
     * Gives both the editor and its container a bottom margin equal to the keyboard height so they
     * sit just above it. The casts assume both views sit inside a RelativeLayout, and another
     * parent would throw ClassCastException.
     */
    private void applyBottomMargins(int keyboardHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        editText.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) editContainer.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        editContainer.setLayoutParams(params);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the decor view's window token, so it works whichever view holds focus.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void submitText() {
        textContent = editText.getText().toString();
        // Only a zero-length string is refused, and the screen stays open. Text made only of
        // spaces passes this check.
        if (textContent.isEmpty()) {
            ToastUtils.show(R.string.warning_enter_text);
            return;
        }
        hideKeyboard();

        Intent data = new Intent();
        data.putExtra("textContent", textContent);
        data.putExtra("textAlign", textAlign);
        // The caller reads the "textContent" and "textAlign" extras.
        setResult(RESULT_OK, data);
        finish();
    }

    @SuppressLint("RtlHardcoded")
    private void updateAlignmentButtons() {
        // All four buttons are cleared first so that exactly one ends up selected.
        alignJustifyButton.setSelected(false);
        alignLeftButton.setSelected(false);
        alignCenterButton.setSelected(false);
        alignRightButton.setSelected(false);
        // Alignment code to gravity: justified text is edited left-aligned, as the sticker shows it.
        editText.setGravity(textAlign == 2 ? Gravity.CENTER_HORIZONTAL : textAlign == 3 ? Gravity.RIGHT : Gravity.LEFT);
        if (textAlign == 2) {
            alignCenterButton.setSelected(true);
        } else if (textAlign == 1) {
            alignLeftButton.setSelected(true);
        } else if (textAlign == 3) {
            alignRightButton.setSelected(true);
        } else {
            alignJustifyButton.setSelected(true);
        }

    }

    /**
     * This needs the views bound by initViews, since it writes to editText and the alignment
     * buttons.
     */
    protected void readIntentExtras() {
        textContent = getIntent().getStringExtra("textContent");
        // A missing extra falls back to 2, which is center alignment.
        textAlign = getIntent().getIntExtra("textAlign", 2);
        fromWhere2 = getIntent().getIntExtra("from_where", PageState.FROM_WHERE_DEFAULT);
        updateAlignmentButtons();
        // A null or empty string leaves the editor blank. Otherwise the cursor goes after the last
        // character, so "Hi" puts it at index 2.
        if (!TextUtils.isEmpty(textContent)) {
            editText.setText(textContent);
            editText.setSelection(textContent.length());
        }
    }

    protected void initViews() {
        KeyboardUtil.observeKeyboard(this, new KeyboardUtil.KeyboardListener() {

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                resetBottomMargins();
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                applyBottomMargins(keyboardHeight);
            }
        });
        findViewById(R.id.exit_button).setOnClickListener(this);
        findViewById(R.id.submit_button).setOnClickListener(this);
        alignJustifyButton = (ImageView) findViewById(R.id.align_justify);
        alignJustifyButton.setOnClickListener(this);
        alignLeftButton = (ImageView) findViewById(R.id.align_left);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = (ImageView) findViewById(R.id.align_center);
        alignCenterButton.setOnClickListener(this);
        alignRightButton = (ImageView) findViewById(R.id.align_right);
        alignRightButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.text);
        // Focus comes before showSoftInput so the keyboard opens on the editor at once.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        editContainer = (ViewGroup) findViewById(R.id.add_text_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result comes back is passed on with its result code only, with no data, and
        // this screen closes.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.exit_button) {
            // Closing without setResult leaves the caller with the default RESULT_CANCELED.
            finish();
        } else if (id == R.id.submit_button) {
            submitText();

        } else if (id == R.id.align_justify) {
            textAlign = 4;
            updateAlignmentButtons();

        } else if (id == R.id.align_left) {
            textAlign = 1;
            updateAlignmentButtons();

        } else if (id == R.id.align_center) {
            textAlign = 2;
            updateAlignmentButtons();

        } else if (id == R.id.align_right) {
            textAlign = 3;
            updateAlignmentButtons();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        // The order matters: views must be bound before readIntentExtras touches them, or it would
        // hit null fields.
        initViews();
        readIntentExtras();
    }
}
