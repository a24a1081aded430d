/*
 * Privacy settings screen that shows at most one consent switch, GDPR or CCPA, depending on which
 * regime ComplianceHelper reports, plus a row that opens the privacy policy. onCreate inflates the
 * layout, binds views in initViews and then calls refreshToggles, which needs those views bound
 * first. GDPR changes go through a consent controller taken from the router service, and its
 * callback saves the answer to preferences. CCPA changes are written to preferences directly and
 * pushed to ComplianceHelper.
 */
package com.jalsario.video.feature.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.SelneTix.tools.PreferenceHelper;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.video.R;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.widget.LineInfoView;

import app.click.SafeClickListener;
import compliance.ComplianceHelper;
import app.config.StorageConfig;
import privacy.ConsentController;
import app.toast.ToastHelper;
import sdk.AppsFlyerProvider;
import app.router.Router;
import app.insets.BaseActivity;

import kotlin.Unit;

@Route(path = "/feature/makeup/privacy")
public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    LineInfoView gdprSwitch;
    LineInfoView ccpaSwitch;
    AppCompatTextView ccpaNoticeView;
    /**
     * Fetched lazily from the service at /partial/partial; while it stays null the GDPR switch
     * shows unchecked and toggling it does nothing.
     */
    ConsentController consentManager;

    private void showNotice() {
        ToastHelper.getInstance().show(R.string.activity_gdpr_consent_dialog_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initViews();
        refreshToggles();
    }

    protected void refreshToggles() {
        if (ComplianceHelper.isGdprApplicable()) {
            gdprSwitch.setVisibility(View.VISIBLE);
            // The row itself is made non-clickable, so input reaches only its inner switch.
            gdprSwitch.setClickable(false);
            if (consentManager == null) {
                AppsFlyerProvider partialProvider = (AppsFlyerProvider) Router.getInstance()
                        .getService("/partial/partial");
                if (partialProvider != null) {
                    consentManager = partialProvider.getConsentProvider();
                }
            }
            // The initial state is set before the listener is attached, so this setChecked does
            // not fire onGdprToggled.
            gdprSwitch.getSwitchCompat().setChecked(
                    consentManager != null && consentManager.hasConsent(this));
            gdprSwitch.getSwitchCompat().setOnCheckedChangeListener(this::onGdprToggled);
        } else if (ComplianceHelper.isCcpaApplicable()) {
            ccpaSwitch.setVisibility(View.VISIBLE);
            ccpaSwitch.setClickable(false);
            ccpaNoticeView.setOnClickListener(this::onCcpaNoticeClicked);
            // Selling counts as allowed when nothing is stored. The switch shows the opt-out, so
            // it is checked and the notice entry is visible only when selling is not allowed.
            boolean allowSell = PreferenceHelper.getBoolean(
                    this, "file_GDPR", "ccpa_sell_allow", true);
            ccpaSwitch.getSwitchCompat().setChecked(!allowSell);
            ccpaNoticeView.setVisibility(allowSell ? View.GONE : View.VISIBLE);
            // As with GDPR, the listener is attached after the initial setChecked so loading does
            // not write preferences.
            ccpaSwitch.getSwitchCompat().setOnCheckedChangeListener(this::onCcpaToggled);
        }
    }

    protected void initViews() {
        // Back and policy rows go through a SafeClickListener that forwards to onClick.
        SafeClickListener clickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PrivacyActivity.this.onClick(view);
            }
        };

        ((TextView) findViewById(R.id.tv_center_title)).setText(R.string.settings_privacy);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_content).setOnClickListener(clickListener);
        gdprSwitch = findViewById(R.id.sw_gdpr_substitute);
        ccpaSwitch = findViewById(R.id.sw_ccpa_substitute);
        ccpaNoticeView = findViewById(R.id.privacy_notice_entry_ccpa);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.iv_back) {
            closePage();
        } else if (resId == R.id.rl_privacy_content) {
            // Opens the webview route with the privacy title and the policy URL from
            // StorageConfig.
            new RouteNavigator.PostcardBuilder("/feature/makeup/webview")
                    .putString("title", getString(R.string.settings_privacy))
                    .putString("url", StorageConfig.getPrivacyPolicyUrl())
                    .build().launch(this);
        }
    }

    private void closePage() {
        finish();
    }

    /**
     * Consent callback: syncs the switch with the final answer, stores false for gdpr_first_shown
     * and stores the consent status. It returns null to satisfy the Kotlin Unit return type.
     */
    private Unit onGdprConsentChanged(Boolean isAllowed) {
        gdprSwitch.getSwitchCompat().setChecked(isAllowed);
        PreferenceHelper.putBoolean(this, "file_GDPR", "gdpr_first_shown", false);
        PreferenceHelper.putBoolean(this, "file_GDPR", "gdpr_consent_Status", isAllowed);
        return null;
    }

    private void onGdprToggled(CompoundButton buttonView, boolean checked) {
        // The checked value is not used: any flip starts the consent request with true as its
        // second argument, and the switch is then set from the callback's answer.
        if (consentManager != null) {
            consentManager.requestConsentIfNeeded(this, true, this::onGdprConsentChanged);
        }
    }

    private void onCcpaNoticeClicked(View view) {
        showNotice();
    }

    private void onCcpaToggled(CompoundButton buttonView, boolean checked) {
        // Checked means opting out: ccpa_sell_allow is stored as false and the notice entry
        // appears; unchecked stores true and hides it. The negated value is then passed to
        // ComplianceHelper and applied.
        if (checked) {
            ccpaNoticeView.setVisibility(View.VISIBLE);
            PreferenceHelper.putBoolean(this, "file_GDPR", "ccpa_sell_allow", false);
        } else {
            ccpaNoticeView.setVisibility(View.GONE);
            PreferenceHelper.putBoolean(this, "file_GDPR", "ccpa_sell_allow", true);
        }
        ComplianceHelper.setCcpaSellAllowed(!checked);
        ComplianceHelper.applyCcpaSetting(this);
    }
}
