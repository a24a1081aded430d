package viewinfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds the JSON description of a captured view: its place and size on the screen, plus details.
 */
public final class ViewInfoJson {

    private ViewInfoJson() {
    }

    public static JSONObject createInfo(int x, int y, int width, int height) {
        JSONObject info = new JSONObject();
        try {
            info.put("x", x);
            info.put("y", y);
            info.put("width", width);
            info.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /** Copies every detail into the info; a detail of the same name replaces the one there. */
    public static void addDetails(JSONObject info, JSONObject details) {
        Iterator<String> names = details.keys();
        while (names.hasNext()) {
            String name = names.next();
            try {
                info.put(name, details.opt(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Whether two descriptions hold the same details; two missing ones count as the same. */
    public static boolean isSameJson(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.toString().equals(second.toString());
    }
}
