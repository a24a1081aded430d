/*
 * Screen that lets the user pick a color from an image, previews it on a mask and returns the
 * choice to the caller. onCreate creates the handler before initViews attaches the picker listener
 * that posts to it. initViews reads imagePath, modelName and defaultColor from the intent, decodes
 * the image scaled to the screen as the picker palette, and draws the mask in the default color.
 * Each user pick updates selectedColor and schedules a delayed mask reload through RefreshHandler.
 * Confirm returns selectedColor, reset restores the default, and onDestroy drops pending reloads
 * and recycles the bitmap.
 */
package com.jalsario.video.feature.colorboard;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.feature.MediaUtils;
import flag.PickerFlagView;
import app.insets.BaseActivity;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.flag.FlagView;
import app.render.MaskLoader;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.Logger;
import com.jalsario.video.R;
import com.jalsario.video.widget.MaskImageView;
import com.skydoves.colorpickerview.ColorPickerView;

import java.lang.ref.WeakReference;

import app.assets.BitmapUtils;

public class ImageColorPickerActivity extends BaseActivity implements View.OnClickListener {

    private RefreshHandler refreshHandler;
    private MaskImageView maskImageView;
    /**
     * Scaled decode of the image shown as the picker palette; stays null if decoding throws.
     */
    private Bitmap bitmap;
    private String modelName;
    private int defaultColor;
    /**
     * Stays -1 until the user picks a color or presses reset, so confirming before either returns
     * -1.
     */
    private int selectedColor = -1;

    /**
     * Only picks made by the user are applied. The mask reload is delayed 300 ms and sent through
     * the handler, which drops duplicate pending reloads.
     */
    private void onColorPicked(ColorEnvelope envelope, boolean fromUser) {
        if (!fromUser) return;
        selectedColor = envelope.getColor();
        refreshHandler.sendEmptyMessageDelayed(RefreshHandler.what, 300);
    }

    private void release() {
        BitmapUtils.recycle(bitmap);

    }

    protected void initHandler() {
        refreshHandler = new RefreshHandler(this);
    }

    protected void initViews() {
        ColorPickerView pickerView = findViewById(R.id.colorPickerView);
        findViewById(R.id.mIvTicket).setOnClickListener(this);
        findViewById(R.id.mIvClose).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        maskImageView = findViewById(R.id.mask);
        maskImageView.setPadding((int) DensityUtils.dpToPx(1f));
        maskImageView.setSelected(true);

        String imagePath = getIntent().getStringExtra("imagePath");
        modelName = getIntent().getStringExtra("modelName");
        // Falls back to 1 when the caller sends no defaultColor. This value seeds the picker, the
        // first mask and the reset buttons.
        defaultColor = getIntent().getIntExtra("defaultColor", 1);


        pickerView.setLifecycleOwner(this);
        pickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) ->
                onColorPicked(envelope, fromUser));
        FlagView view = new PickerFlagView(this, R.layout.layout_picker_overlay);
        view.setFlagMode(FlagMode.FADE);
        pickerView.setFlagView(view);


        // A decoding failure is only printed and leaves bitmap null, so setPaletteDrawable below
        // is skipped.
        try {
            bitmap = MediaUtils.decodeScaled(imagePath, MediaUtils.getScreenWidth(), MediaUtils.getScreenHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            pickerView.setPaletteDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        pickerView.setPureColor(defaultColor);
        MaskLoader.loadMaskWithMode(this, maskImageView, modelName, defaultColor,  true);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break here: after the result is set, control falls through to finish(),
            // so confirm also closes the screen. Close on its own finishes without setting a
            // result.
            case R.id.mIvTicket:
                Logger.logDebug(this.getClass().getSimpleName(), " color " + selectedColor);
                // The result reuses the launching intent with selectColor added, so the caller
                // also gets back imagePath, modelName and defaultColor.
                setResult(RESULT_OK, getIntent().putExtra("selectColor", selectedColor));
            case R.id.mIvClose:
                finish();
                break;
            case R.id.tvReset:
            case R.id.btn_reset:
                // The mask is redrawn at once rather than through the handler. A reload still
                // pending from an earlier pick reads selectedColor when it runs, so it also draws
                // the default.
                selectedColor = defaultColor;
                MaskLoader.loadMaskWithMode(this, maskImageView, modelName, selectedColor, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        initHandler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending reloads are removed before the bitmap is recycled, so none runs after the
        // activity is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        release();
    }


    /**
     * Handler that reaches the activity through a WeakReference and reloads the mask with the
     * activity's selectedColor at the moment the message is handled.
     */
    class RefreshHandler extends Handler {
        public static final int what = 0x1;
        private final WeakReference<ImageColorPickerActivity> activityRef;

        public RefreshHandler(ImageColorPickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageColorPickerActivity activity = activityRef.get();
            if (activity == null) return;
            if (msg.what == what) {
                // Example: picks at 0 ms and 100 ms queue reloads for 300 ms and 400 ms. The first
                // reload removes the second and loads the color chosen at 100 ms.
                removeMessages(what);
                MaskLoader.loadMaskWithMode(activity, activity.maskImageView, modelName, activity.selectedColor, true);
            }
        }
    }
}
