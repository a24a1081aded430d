/*
 * Groups contour makeup entries into public lists, split into light and shadow and by face region;
 * the shown code never fills them. Each HCData entry turns its dir, part and name into a template
 * file name and a thumbnail asset path. It also builds one cached MakeupTemplate on first request,
 * marked pro when its name is in PROHC.
 */
package com.jalsario.video.feature.makeup.visual.contour;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

import app.frame.data.MakeupTemplate;

@Keep
public class HCSource {
    public List<HCData> contour_light_forehead;
    public List<HCData> contour_light_eye;
    public List<HCData> contour_light_nose;
    public List<HCData> contour_light_cheek;
    public List<HCData> contour_light_chin;

    public List<HCData> contour_shadow_forehead;
    public List<HCData> contour_shadow_eye;
    public List<HCData> contour_shadow_nose;
    public List<HCData> contour_shadow_cheek;
    public List<HCData> contour_shadow_chin;

    /**
     * Names are matched against this list by exact, case-sensitive equality with HCData.name.
     */
    private static final List<String> PROHC = Arrays.asList("highlight21","highlight01","highlight05","highlight09","highlight13","highlight20","highlight03","highlight07","highlight11","highlight15","highlight19","highlight02","highlight06","highlight14","highlight22","highlight04","highlight08","highlight12","highlight16","highlight45","highlight46","highlight49","highlight50","highlight51","highlight52","highlight53","shadow20","shadow04","shadow14","shadow15","shadow21","shadow01","shadow06","shadow08","shadow11","shadow19","shadow02","shadow05","shadow09","shadow12","shadow22","shadow03","shadow07","shadow13","shadow46","shadow48","shadow49");

    @Keep
    public static class HCData {
        public String dir;
        public String part;
        public String name;
        public boolean isNewTemplate;

        public String getTemplate() {
            return name + ".ini";
        }

        public String getThumbnail() {
            // An empty or null part drops its folder level: dir "x", name "y" gives
            // "contour/x/y.png", and adding part "p" gives "contour/x/p/y.png".
            return "contour/" + dir + "/" + (TextUtils.isEmpty(part) ? "" : (part + "/")) + name + ".png";
        }

        private MakeupTemplate templateInfo;

        public MakeupTemplate getTemplateInfo() {
            // The template is built once and then reused. A template passed to setTemplateInfo
            // replaces it, and its pro flag is not recomputed from PROHC.
            if (templateInfo == null) {
                templateInfo = MakeupTemplate.create(name, getThumbnail(), 0);
                templateInfo.pro = PROHC.contains(name);
            }
            return templateInfo;
        }

        public void setTemplateInfo(MakeupTemplate makeupTemplate) {
            this.templateInfo = makeupTemplate;
        }
    }
}
