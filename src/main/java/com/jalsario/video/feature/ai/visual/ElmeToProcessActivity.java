/*
 * Submits an enhancement order for a local video and tracks its progress until it reaches status 1
 * or 2, then opens the history page. For subscribers, onCreate submits with the cached upload
 * token or fetches credits first to get one. A successful submission fetches credits again, stores
 * them and starts a Timer that polls the order every 5 seconds. Poll results update orderStatus on
 * the timer thread and post UI updates to the main thread. Every failure shows a toast and also
 * leaves for the history page, and onDestroy cancels the timer.
 */
package com.jalsario.video.feature.ai.visual;

import app.ai.network.ApiCallsKt;
import app.ai.network.PermissionHelperKt;
import app.common2.SubscriptionPrefs;
import app.insets.BaseActivity;

import app.credit.CreditStore;
import loading.LoadingDialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.R;
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean;
import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.ai.bean.VideoMetadata;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.widget.CustomProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;

/**
 * Submission and progress-tracking screen shown while an ElmeTo order processes.
 */
@Route(path = "/feature/app/aienhanceprocess")
public class ElmeToProcessActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private TextView statusView , finishTimeView;
    private CustomProgressBar progressBar;
    /**
     * fileName is the local video path, used both for the thumbnail and as the metadata key;
     * uploadToken comes from the intent and is sent separately from the token taken from
     * CreditStore.
     */
    private String fileName, uploadToken;
    /**
     * An orderId of 0 means no order exists yet, and the poll task does nothing until it is set;
     * orderStatus is written both here and from the poll callback.
     */
    private int orderId, orderStatus = 0;
    private boolean highDefinition = true;
    private TextView retryView;
    /**
     * Set before opening notification settings so that onResume rechecks the permission only after
     * returning from them.
     */
    private boolean resumedFromPermission = false;
    /**
     * A java.util.Timer cannot be rescheduled after cancel, and a TimerTask can be scheduled only
     * once, so polling can start only once per screen.
     */
    private Timer pollTimer;
    private TimerTask pollTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_enhance_process);
        // initData runs first because initViews loads the thumbnail from fileName.
        initData();
        initViews();
    }

    protected void initViews() {
        progressBar = findViewById(R.id.progressBar);
        finishTimeView = findViewById(R.id.finishTimeView);
        statusView = findViewById(R.id.statusView);
        retryView = findViewById(R.id.retryView);
        retryView.setOnClickListener(this);
        // The retry button shows only while notifications are disabled.
        updateRetryVisibility();
        findViewById(R.id.homeView).setOnClickListener(this);
        // Show the first frame of the local video.
        ImageView compressImage = findViewById(R.id.compressImage);
        // frameOf(0L) decodes the frame at time 0; both memory and disk caching are skipped for
        // this image.
        Glide.with(activity).applyDefaultRequestOptions(RequestOptions.frameOf(0L)).load(fileName).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.bg_default).error(R.drawable.bg_default).into(compressImage);
    }

    protected void initData() {
        loadingDialog = new LoadingDialog(activity);
        fileName = getIntent().getStringExtra("extra_file_name");
        uploadToken = getIntent().getStringExtra("extra_upload_token");
        highDefinition = getIntent().getBooleanExtra("extra_is_HD", true);
        // The task is built before submission so that startPolling has something to schedule.
        createPollTask();
        checkAndSubmit();
    }

    private void createPollTask() {
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread and skips every tick until an order id
                // exists.
                if (isFinishing() || orderId == 0) return;
                // No need to check if we're already ready or failed.
                if (orderStatus == 1 || orderStatus == 2) {
                    stopPolling();
                    // Navigation and finish() are posted to the UI thread because this code runs
                    // on the timer thread.
                    runOnUiThread(ElmeToProcessActivity.this::finishToHistory);
                    return;
                }
                // A null order leaves orderStatus unchanged, and polling continues on the next
                // tick.
                ApiCallsKt.getOrderDetail(ElmeToProcessActivity.this, orderId, order -> {
                    if (order != null) {
                        orderStatus = order.getStatus();
                        runOnUiThread(() -> updateProgress(order));
                    }
                });
            }
        };
    }

    private void updateRetryVisibility() {
        boolean hasPermission = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        retryView.setVisibility(hasPermission ? View.GONE : View.VISIBLE);
    }

    /** Submit the order with the cached upload token, fetching credits first if none is cached. */
    private void checkAndSubmit() {
        // Non-subscribers get no dialog and no submission; the screen stays open until home is
        // tapped.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(activity)) {
            loadingDialog.show();
            String cachedToken = CreditStore.getUploadToken();
            if (TextUtils.isEmpty(cachedToken)) {
                fetchCredits();
            } else {
                submitOrder(cachedToken);
            }
        }
    }

    private void fetchCredits() {
        ApiCallsKt.getCreditList(this, this::onCreditsForSubmit);
    }

    private void onCreditsForSubmit(@Nullable CreditResult result) {
        if (result != null) {
            CreditStore.saveCredit(result);
            // The token is read back from the store so that submitOrder uses the value just saved.
            submitOrder(CreditStore.getUploadToken());
        } else {
            loadingDialog.dismiss();
            ToastUtils.show(R.string.ai_enhance_fail_apear_reason);
            finishToHistory();
        }
    }

    private void submitOrder(String token) {
        VideoMetadata meta = CreditStore.getVideoMetadata(fileName);
        ApiCallsKt.submitElmeToOrder(ElmeToProcessActivity.this, uploadToken, meta, highDefinition,
                token, this::onSubmitResult);
    }

    private void onSubmitResult(Pair<Integer, ElmeToOrderBean> result) {
        // Success needs code 0 and a non-null order; code 0 with a null order goes to the generic
        // failure message.
        if (result.getFirst() == 0 && result.getSecond() != null) {
            onOrderCreated(result.getSecond());
        } else{
            loadingDialog.dismiss();
            int reason;
            // Each listed code selects its own message; any other code uses the generic one.
            switch (result.getFirst()){
                case 40009:
                    reason = R.string.ai_enhance_fail_reason1;
                    break;
                case 40033:
                    reason = R.string.ai_enhance_fail_apear_reason3;
                    break;
                case 40034:
                    reason = R.string.ai_enhance_fail_apear_reason2;
                    break;
                case 40035:
                    reason = R.string.ai_enhance_fail_apear_reason4;
                    break;
                case 40036:
                    reason = R.string.ai_enhance_fail_apear_reason5;
                    break;
                case 40037:
                    reason = R.string.ai_enhance_fail_apear_reason6;
                    break;
                default:
                    reason = R.string.ai_enhance_fail_apear_reason;
            }
            ToastUtils.show(reason);
            finishToHistory();
        }
    }

    private void onOrderCreated(ElmeToOrderBean order, CreditResult credit){
        loadingDialog.dismiss();
        orderId = order.getOrderId();
        orderStatus = order.getStatus();
        // Polling starts before the first update, and the first poll runs 5 seconds later.
        startPolling();
        updateProgress(order);
        // A null credit result leaves the stored credit unchanged.
        if (credit != null){
            CreditStore.saveCredit(credit);
        }
    }

    private void startPolling() {
        // Poll the order detail every 5 seconds while the order is processing.
        pollTimer.schedule(pollTask, 5_000, 5_000);
    }

    private void stopPolling() {
        if (pollTimer != null) {
            // Nulling both fields makes repeated calls, for example from the poll task and then
            // onDestroy, harmless.
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    private void onOrderCreated(ElmeToOrderBean order) {
        // The loading dialog stays visible until this credit response arrives and
        // onOrderCreated(order, credit) dismisses it.
        ApiCallsKt.getCreditList(this, credit -> onOrderCreated(order, credit));
    }

    private void updateProgress(ElmeToOrderBean order) {
        // This reads the field rather than the order's own status, so callers set orderStatus
        // first.
        if (orderStatus == 1 || orderStatus == 2) {
            finishToHistory();
        } else {
            // For example, progress 40 fills the bar to 40 and shows the status and the formatted
            // finish time; at 100 the status is hidden and a tips text replaces the time.
            progressBar.setProgress(order.getProgress());
            if (order.getProgress() < 100) {
                statusView.setVisibility(View.VISIBLE);
                finishTimeView.setText(CreditStore.formatFinishTime(activity, order.getFinishTime()));
            } else {
                statusView.setVisibility(View.GONE);
                finishTimeView.setText(R.string.ai_enhance_fail_apear_tips);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.retryView) {
            // Set before leaving so that the visibility check runs when the user comes back.
            resumedFromPermission = true;
            PermissionHelperKt.openNotificationSettings(this);
        } else if (viewId == R.id.homeView) {
            finishToHistory();
        }
    }

    /** Open the history page with a credit refresh and close this screen. */
    private void finishToHistory() {
        new RouteNavigator.PostcardBuilder("/feature/app/aienhancehistory")
                .putBoolean("extra_update_credit", true).build().launch(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumedFromPermission) {
            updateRetryVisibility();
            resumedFromPermission = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer first ensures that no more poll ticks run while the activity is being
        // torn down.
        stopPolling();
        super.onDestroy();
    }
}
