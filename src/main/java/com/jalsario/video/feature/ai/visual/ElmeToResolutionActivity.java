/*
 * Lets the user choose HD or standard output for an already uploaded video, and shows their
 * remaining credits. Submitting forwards the file name, upload token and choice to the processing
 * screen if the user is subscribed; otherwise it opens the subscription flow. The subscription
 * callback checks the subscription again before forwarding. onCreate must read the extras before
 * building the views, because the initial selection depends on the HD flag.
 */
package com.jalsario.video.feature.ai.visual;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.video.R;
import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.feature.route.RouteResult;

import app.analytics.TrackingManager;
import app.common2.SubscribeRouter;
import app.common2.SubscriptionPrefs;
import app.credit.CreditStore;
import app.insets.BaseActivity;

@Route(
        path = "/feature/app/aienhanceresolution"
)
public class ElmeToResolutionActivity extends BaseActivity {

    private String fileName;
    private String uploadToken;
    /**
     * Starts true, is replaced by the "extra_is_HD" extra, and is then changed only by the two
     * option clicks; startEnhanceProcess forwards whatever value it holds.
     */
    private boolean isHD = true;

    private ViewGroup hdOption;
    private ViewGroup standardOption;

    /**
     * Must run before initViews, which reads isHD. The credit observer is bound to this activity's
     * lifecycle, so each credit update re-renders the text while the screen is active.
     */
    protected void readIntentExtras() {
        fileName = getIntent().getStringExtra("extra_file_name");
        uploadToken = getIntent().getStringExtra("extra_upload_token");
        isHD = getIntent().getBooleanExtra("extra_is_HD", true);

        CreditStore.creditLiveData.observe(this, this::onCreditsChanged);
    }

    protected void initViews() {
        hdOption = findViewById(R.id.hdOption);
        standardOption = findViewById(R.id.standardOption);

        hdOption.setOnClickListener(this);
        standardOption.setOnClickListener(this);

        // When the caller disallows HD, the HD option is hidden and standard is preselected; isHD
        // is already false, so a submit forwards false without any click.
        if (!isHD) {
            hdOption.setVisibility(View.GONE);
            standardOption.setSelected(true);
        } else {
            hdOption.setSelected(true);
            standardOption.setSelected(false);
        }

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.vSubmit).setOnClickListener(this);

        refreshCreditsText();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        // The two option branches keep isHD and both selected states in step, so exactly one
        // option appears selected.
        int id = v.getId();
        if (id == R.id.hdOption) {
            isHD = true;
            hdOption.setSelected(true);
            standardOption.setSelected(false);
        }else if(id == R.id.standardOption) {
            hdOption.setSelected(false);
            standardOption.setSelected(true);
            isHD = false;
        } else if(id == R.id.vSubmit) {
            submitEnhance();
        } else if(id == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_enhance_resolution);
        readIntentExtras();
        initViews();
    }

    private void submitEnhance() {
        TrackingManager.getInstance().show(
                getString(R.string.loading),
                getString(R.string.loading_generating),
                getString(R.string.loading_generating_tip_2));

        // Subscribers go straight to processing; everyone else must pass through the purchase flow
        // first.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            startEnhanceProcess();
        } else {
            showPurchaseDialog();
        }
    }

    private void startEnhanceProcess() {
        // Uses request code 99, the same code the trim screen uses to open this one. The
        // processing screen receives the same three extras this screen was given, with the HD flag
        // as currently selected.
        new RouteNavigator
                .PostcardBuilder("/feature/app/aienhanceprocess")
                .putString("extra_file_name", fileName)
                .putString("extra_upload_token", uploadToken)
                .putBoolean("extra_is_HD", isHD)
                .withRequestCode(99)
                .build()
                .launch(this);
        // RESULT_OK tells the launching trim screen, which checks for code 99, to close as well.
        setResult(RESULT_OK);
        finish();
    }

    private void showPurchaseDialog() {
        TrackingManager.getInstance().show(
                getString(R.string.loading),
                getString(R.string.loading_generating),
                getString(R.string.loading_generating_tip_3));

        SubscribeRouter.launchSubscribe(this, getString(R.string.loading), this::onPurchaseResult);
    }

    /**
     * The route result is ignored; the subscription state is read again, so a cancelled or failed
     * purchase leaves the user on this screen.
     */
    private void onPurchaseResult(RouteResult routeResult) {
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            startEnhanceProcess();
        }
    }

    private void onCreditsChanged(CreditResult creditResult) {
        refreshCreditsText();
    }

    /**
     * Shows the unused credit count against the total, for example 3 unused of 10 formats as 3 and
     * 10. With no current credit data, the view is made INVISIBLE so it still keeps its layout
     * space.
     */
    private void refreshCreditsText() {
        TextView tvCredits = findViewById(R.id.vCredits);
        if(CreditStore.getCurrent() == null) {
            tvCredits.setVisibility(View.INVISIBLE);
        } else {
            tvCredits.setText(String.format(getString(R.string.text_big_credit_remain),
                    CreditStore.getCurrent().getUnused().size(),
                    CreditStore.getCurrent().getTotal()));
            tvCredits.setVisibility(View.VISIBLE);
        }
    }
}
