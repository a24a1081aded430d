/*
 * Holds three drawable resource ids as constants, so other code can refer to these icons through
 * fields.
 */
package app.ids;

import com.jalsario.video.R;

public final class ResourceIds {

    public static final int firstIcon = R.drawable.vs_tick_boy_edit_firsticon_d;

    public static final int secondIcon = R.drawable.vs_tick_boy_edit_secondicon_d;

    public static final int thirdIcon = R.drawable.vs_tick_boy_edit_thirdicon_d;

}
