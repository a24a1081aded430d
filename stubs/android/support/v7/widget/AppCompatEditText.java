package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the old support library's AppCompatEditText (material-dialogs 0.9.6 tints it): AndroidX's. */
public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
