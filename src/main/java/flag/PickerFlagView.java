package flag;

import android.content.Context;

import com.jalsario.video.R;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

/**
 * The flag over the colour picker's selector: shows the colour under it.
 */
public class PickerFlagView extends FlagView {

    public PickerFlagView(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        findViewById(R.id.picker_flag_color).setBackgroundColor(colorEnvelope.getColor());
    }
}
