/*
 * Lists the user's AI-enhance orders in a two-column grid, sorted by descending order id, and
 * reloads them after the playing screen reports a deletion. A tap on a finished order, one with
 * status 1 and a video address, opens the playing screen. A long tap starts picking, and while any
 * order is picked a tap toggles it instead. Save requests storage permission with savePicked as
 * the callback, which downloads the picked results under one progress dialog.
 */
package com.jalsario.video.feature.ai.visual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalsario.video.R;
import com.jalsario.video.feature.ai.bean.AIVideoItem;
import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean;
import com.jalsario.video.feature.route.RouteNavigator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import app.ai.network.ApiCallsKt;
import app.ai.network.GridSpacingItemDecoration;
import app.ai.network.HttpRequestsKt;
import app.ai.network.PermissionHelperKt;
import app.credit.CreditStore;
import app.insets.BaseActivity;
import loading.LoadingDialog;

/**
 * The user's AI-enhance orders, newest first: a finished one opens its result in the playing screen,
 * which may delete it. Opened from the intro (request 99), from the processing screen once an order
 * is placed ("extra_update_credit") and from a notification's deep link ("id", that order's result).
 * A long tap starts picking finished orders, whose results Save puts in the gallery together.
 */
@Route(path = "/feature/app/aienhancehistory")
public class ElmeToHistoryActivity extends BaseActivity {

    private final List<ElmeToOrderBean> orders = new ArrayList<>();
    private final OrderAdapter adapter = new OrderAdapter();
    /**
     * Orders chosen for saving. Only finished orders with a video are added, and they are matched
     * by the object itself, because the order class defines no equals.
     */
    private final List<ElmeToOrderBean> picked = new ArrayList<>();
    private View saveView;
    private LoadingDialog loadingDialog;
    private TextView emptyView;
    /**
     * The order id from a deep link; it is compared as text against each order id and cleared
     * after the first load.
     */
    private String openOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_enhance_history);
        loadingDialog = new LoadingDialog(activity);
        openOrderId = getIntent().getStringExtra("id");
        findViewById(R.id.back_view).setOnClickListener(this);
        saveView = findViewById(R.id.save_view);
        saveView.setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        RecyclerView list = findViewById(R.id.order_list);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.addItemDecoration(new GridSpacingItemDecoration(12f, 12f, 2));
        list.setAdapter(adapter);
        // Credits are fetched only when the processing screen asks for it, and are stored through
        // CreditStore.
        if (getIntent().getBooleanExtra("extra_update_credit", false)) {
            ApiCallsKt.getCreditList(this, this::onCreditsLoaded);
        }
        // The intro refreshes its credits when the history returns RESULT_OK.
        setResult(RESULT_OK);
        loadOrders();
    }

    private void onCreditsLoaded(@Nullable CreditResult result) {
        // A null result leaves the stored credits as they were.
        if (result != null) CreditStore.saveCredit(result);
    }

    private void loadOrders() {
        // Shown here and dismissed in onOrdersLoaded; a null result still clears the list.
        loadingDialog.show();
        ApiCallsKt.getOrderList(this, this::onOrdersLoaded);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onOrdersLoaded(@Nullable List<ElmeToOrderBean> result) {
        loadingDialog.dismiss();
        orders.clear();
        if (result != null) orders.addAll(result);
        // Example: ids 5, 12 and 9 show as 12, 9, 5.
        orders.sort((a, b) -> Integer.compare(b.getOrderId(), a.getOrderId()));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        // The deep link's order opens once, when it is found finished.
        if (openOrderId != null) {
            for (ElmeToOrderBean order : orders) {
                // openResult ignores an order unless it is finished and has a video, and the id is
                // cleared below, so an unfinished deep-linked order is not opened later either.
                if (openOrderId.equals(String.valueOf(order.getOrderId()))) openResult(order);
            }
            openOrderId = null;
        }
    }

    /** Play a finished order's result; a failed or unfinished order has none. */
    private void openResult(ElmeToOrderBean order) {
        if (order.getStatus() != 1 || TextUtils.isEmpty(order.getVideo())) return;
        // The result address serves as both cover and video, and the title is the finish time
        // shown as date and time. Request 99 brings a deletion back to onActivityResult.
        new RouteNavigator.PostcardBuilder("/feature/app/aienhanceplaying")
                .putSerializable("extra_file_name", new AIVideoItem(order.getVideo(), order.getVideo()))
                .putInt("extra_order_id", order.getOrderId())
                .putString("extra_video_title", DateUtils.formatDateTime(activity, order.getFinishTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME))
                .withRequestCode(99)
                .build()
                .launch(this);
    }

    /** Picks or unpicks a finished order; Save shows while any is picked. */
    @SuppressLint("NotifyDataSetChanged")
    private void togglePick(ElmeToOrderBean order) {
        if (order.getStatus() != 1 || TextUtils.isEmpty(order.getVideo())) return;
        // remove returns false when the order was not picked, so the same call either picks or
        // unpicks it.
        if (!picked.remove(order)) picked.add(order);
        saveView.setVisibility(picked.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /** Saves the picked results to the gallery under one progress dialog, and ends picking. */
    private Unit savePicked() {
        List<String> urls = new ArrayList<>();
        long totalBytes = 0;
        // Iterates over a copy because togglePick removes each order from picked; after the loop
        // nothing is picked and Save is hidden.
        for (ElmeToOrderBean order : new ArrayList<>(picked)) {
            urls.add(order.getVideo());
            // The summed sizes are passed along with the addresses.
            totalBytes += order.getSize();
            togglePick(order);
        }
        HttpRequestsKt.downloadVideosWithProgressDialog(this, urls, totalBytes);
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The playing screen returns RESULT_OK once it has deleted its order.
        if (requestCode == 99 && resultCode == RESULT_OK) loadOrders();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.back_view) finish();
        else if (view.getId() == R.id.save_view) {
            PermissionHelperKt.requestStoragePermission(this, getSupportFragmentManager(), this::savePicked);
        }
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

        class OrderHolder extends RecyclerView.ViewHolder {
            final ImageView cover;
            final TextView status;

            OrderHolder(View view) {
                super(view);
                cover = view.findViewById(R.id.cover_view);
                status = view.findViewById(R.id.status_view);
            }
        }

        @NonNull
        @Override
        public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ai_enhance_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
            ElmeToOrderBean order = orders.get(position);
            // Status 1 shows the finish time, 2 shows the failure text, and any other status shows
            // the progress value.
            if (order.getStatus() == 1) {
                holder.status.setText(DateUtils.formatDateTime(activity, order.getFinishTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            } else if (order.getStatus() == 2) {
                holder.status.setText(R.string.ai_enhance_history_failed);
            } else {
                holder.status.setText(getString(R.string.ai_enhance_history_processing, order.getProgress()));
            }
            // A finished order's cover is the first frame of its result.
            Glide.with(activity).applyDefaultRequestOptions(RequestOptions.frameOf(0L))
                    .load(order.getStatus() == 1 ? order.getVideo() : null)
                    .placeholder(R.drawable.bg_default).error(R.drawable.bg_default).into(holder.cover);
            // The selected state marks picked orders; togglePick redraws every item to update it.
            holder.itemView.setSelected(picked.contains(order));
            // A tap opens the result while nothing is picked, and toggles the pick while picking.
            holder.itemView.setOnClickListener(v -> {
                if (picked.isEmpty()) openResult(order);
                else togglePick(order);
            });
            // Consumes the long tap so that it does not also fire the click.
            holder.itemView.setOnLongClickListener(v -> {
                togglePick(order);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }
}
