/*
 * Builds the real-hair color tabs from the recommended colors that MakeupConfigLoader reads from
 * the assets under RealHair.
 */
package app.makeup4;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.frame.data.MakeupTab;
import app.frame.data.ValueSelector;
import com.jalsario.video.R;

public class RealHairLoader {
    public static List<MakeupTab> loadRealHairs(Context context) {
        List<ValueSelector> selectors = MakeupConfigLoader.loadRecommendColors(context.getAssets(), "RealHair");
        // A null selector list yields an empty tab list, never null.
        List<MakeupTab> tabs = new ArrayList<>();

        if (null != selectors) {
            for (int i = 0; i < selectors.size(); ++i) {
                ValueSelector selector = selectors.get(i);
                MakeupTab colorTab = new MakeupTab();
                // pos keeps the index in the selector list, so skipped entries leave gaps: if
                // entry 1 is skipped, the tabs have pos 0 and 2.
                colorTab.pos = i;
                if (selector.isMode3()) {
                    colorTab.key = "0";
                    colorTab.iconRes = R.drawable.makeup_none_icon;
                } else if (!TextUtils.isEmpty(selector.text) && selector.text.startsWith("#")) {
                    colorTab.key = selector.text;
                    // The leading # is dropped for the image name, so #123456 gives
                    // realhair/123456.jpg.
                    colorTab.label = "realhair/" + selector.text.substring(1) + ".jpg";
                } else {
                    continue;
                }
                tabs.add(colorTab);
            }
        }
        return tabs;
    }
}
