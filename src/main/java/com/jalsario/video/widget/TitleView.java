/*
 * A title bar with a text label and a back button. setTitleListener stores the listener and copies
 * its title into the label once. Taps on the back button reach onClick, which forwards them to the
 * listener's onBackClick with id 0.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalsario.video.R;

public class TitleView extends ConstraintLayout implements View.OnClickListener {
    private TitleListener listener;

    AppCompatTextView titleText;

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleRes);
    }

    private void notifyButtonClick(int id) {
        if (this.listener != null) {
            this.listener.onBackClick(id);
        }
    }

    /**
     * attrs and defStyleRes are not read; only the layout is inflated.
     */
    private void init(Context context, AttributeSet attrs, int defStyleRes) {
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        View view = inflate(context, R.layout.title_view, this);

        titleText = view.findViewById(R.id.title_text);

        View backIcon = view.findViewById(R.id.back_button);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, and it always reports id 0.
        if (R.id.back_button == v.getId()) {
            notifyButtonClick(0);
        }
    }

    public void setTitleListener(TitleListener titleListener) {
        // A null listener is ignored and the previous one kept; the title is read once, so later
        // changes to getTitle are not shown.
        if (titleListener != null) {
            this.listener = titleListener;
            this.titleText.setText(titleListener.getTitle());
        }
    }

    public interface TitleListener {
        void onBackClick(int id);

        String getTitle();
    }
}
