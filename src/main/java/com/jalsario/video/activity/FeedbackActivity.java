/*
 * Collects user feedback: a message, an optional contact email and one of three feedback types
 * picked by tabs. It sends them to the server along with the stored subscription state. onDone
 * checks the input and either submits directly or, when no contact is given, asks for confirmation
 * first. submitFeedback locks the button and shows a loading popup; submitCallback unlocks them
 * and closes the screen on a zero result code.
 */
package com.jalsario.video.activity;

import app.config.PrefHelper;
import app.insets.BaseActivity;
import app.server.VideoServerApi;
import ui.dialog.LoadingPopup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SelneTix.tools.EmailValidator;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.arcsoft.perfect365.common.JsonCallback;
import com.arcsoft.perfect365.common.beans.CommonResult;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.widget.TitleView;

@Route(path = "/feature/makeup/feedback")
public class FeedbackActivity extends BaseActivity {

    private EditText contactInput;
    private EditText contentInput;
    private TextView submitButton;
    private TextView typeTab1;
    private TextView typeTab2;
    private TextView typeTab3;
    private LoadingPopup loadingDialog;
    /**
     * Holds 1, 2 or 3 to match the selected tab.
     */
    private int feedbackType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    protected void initViews() {
        typeTab1 = (TextView) findViewById(R.id.type_tab_1);
        typeTab2 = (TextView) findViewById(R.id.type_tab_2);
        typeTab3 = (TextView) findViewById(R.id.type_tab_3);
        // The initial selection must agree with feedbackType's default of 1.
        typeTab1.setSelected(true);
        typeTab2.setSelected(false);
        typeTab3.setSelected(false);

        submitButton = (TextView) findViewById(R.id.btn_done);
        contactInput = (EditText) findViewById(R.id.feedback_mail_content);
        contentInput = (EditText) findViewById(R.id.feedback_content);

        // Created once, then shown and dismissed around each submit.
        loadingDialog = new LoadingPopup(activity);

        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitleListener(new TitleView.TitleListener() {
            @Override
            public String getTitle() {
                return getString(R.string.feedback_title);
            }

            @Override
            public void onBackClick(int tag) {
                if (tag == 0) {
                    onClosePopup(null);
                }
            }
        });
    }

    public void onClosePopup(View view) {
        finish();
    }

    /**
     * Checks run in this order: empty message, then empty contact (confirm dialog), then email
     * format. Example: message "crash" with contact "abc" shows the mailbox toast and refocuses
     * the contact field. With the contact left blank, the same message opens the dialog instead.
     */
    public void onDone(View view) {
        String content = this.contentInput.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.show(R.string.feedback_empty_msg);
            contentInput.requestFocus();
            return;
        }
        String contact = this.contactInput.getText().toString().trim();
        if (contact.isEmpty()) {
            // Feedback without a contact is allowed, but only after the user confirms in the
            // dialog.
            showConfirmDialog(content);
            return;
        }
        if (!EmailValidator.isValidEmail(contact)) {
            ToastUtils.show(R.string.mailbox_nofriendly);
            contactInput.requestFocus();
            return;
        }

        submitFeedback(content, contact);
    }

    private void showConfirmDialog(String msg) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.thanks_msg)
                .setMessage(R.string.publish_feedback)
                .setPositiveButton(R.string.str_ok, (dialog, which) -> onConfirmSubmit(msg, dialog, which))
                .setNegativeButton(R.string.str_cancel, (dialog, which) -> onCancelSubmit(dialog, which))
                .show();
    }

    private void onConfirmSubmit(String content, DialogInterface dialog, int which) {
        // Submits with an empty contact string.
        submitFeedback(content, "");
    }

    private void onCancelSubmit(DialogInterface dialog, int which) {
        // Cancel sends nothing and moves focus to the contact field so an email can be entered.
        contactInput.requestFocus();
    }

    private void submitFeedback(String content, String contact) {

        // The button stays disabled and the popup stays shown until submitCallback runs, so a
        // second tap cannot send a duplicate while the request is open.
        submitButton.setEnabled(false);
        loadingDialog.show();
        // The fourth argument is the "subscription_state" value from the "record" preferences,
        // defaulting to an empty string.
        VideoServerApi.sendFeedback(feedbackType, content, contact,
                PrefHelper.getString(this, "record", "subscription_state", ""),
                submitCallback);
    }

    @SuppressLint("NonConstantResourceId")
    public void onSwitchType(View view) {
        // Unknown view ids leave both the tab selection and feedbackType unchanged.
        switch (view.getId()) {
            case R.id.type_tab_1:
                typeTab1.setSelected(true);
                typeTab2.setSelected(false);
                typeTab3.setSelected(false);
                feedbackType = 1;
                break;
            case R.id.type_tab_2:
                typeTab1.setSelected(false);
                typeTab2.setSelected(true);
                typeTab3.setSelected(false);
                feedbackType = 2;
                break;
            case R.id.type_tab_3:
                typeTab1.setSelected(false);
                typeTab2.setSelected(false);
                typeTab3.setSelected(true);
                feedbackType = 3;
                break;
            default:
        }
    }

    /**
     * Both outcomes restore the button and dismiss the popup; only onSuccess with result code 0
     * counts as delivered.
     */
    JsonCallback<CommonResult> submitCallback = new JsonCallback<CommonResult>() {

        @Override
        public void onError(int errorCode, String errorMsg) {
            super.onError(errorCode, errorMsg);
            submitButton.setEnabled(true);
            loadingDialog.dismiss();
            ToastUtils.show(R.string.feedback_failed);
        }

        @Override
        public void onSuccess(CommonResult result) {
            super.onSuccess(result);
            submitButton.setEnabled(true);
            loadingDialog.dismiss();
            // A non-zero result code is handled like an error: the failure toast shows and the
            // screen stays open with the input kept.
            if (result.getResCode() == 0) {
                ToastUtils.show(R.string.thanks_msg);
                finish();
            } else {
                ToastUtils.show(R.string.feedback_failed);
            }
        }
    };
}
