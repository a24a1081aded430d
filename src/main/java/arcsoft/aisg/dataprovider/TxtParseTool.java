package arcsoft.aisg.dataprovider;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Parses style text files. Their content is the same key/section structure the JSON parser reads,
 * so it is read as a JSON object and handed to it; text that is not such an object gives null
 * (a parse failure).
 */
public final class TxtParseTool {

    private TxtParseTool() {
    }

    public static HashMap<DataStyleParser.DPParamType, DPBaseParam> parseTxtStyleContent(String content) {
        if (content == null) {
            return null;
        }
        String text = content.trim();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (!text.startsWith("{")) {
            return null;
        }
        try {
            return JsonParseTool.parseJsonStyleContent(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }
}
