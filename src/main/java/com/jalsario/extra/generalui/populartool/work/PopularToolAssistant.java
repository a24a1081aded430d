/*
 * Supplies the popular-tool item type to BaseAssistant, which gets each item's download URL from
 * its file field and its id from getId. loadCachedTools reads the tool list back from the JSON
 * file at getPromotionPath.
 */
package com.jalsario.extra.generalui.populartool.work;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.FileUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.extra.generalui.work.BaseAssistant;
import com.jalsario.openapi.response.PopularToolsResponse;

import java.io.File;
import java.util.List;

public class PopularToolAssistant extends BaseAssistant<PopularToolsResponse.PopularToolItem> {

    public PopularToolAssistant(Context context) {
        super(context);
        type = 2;
    }

    @Override
    protected String getUrl(PopularToolsResponse.PopularToolItem popularToolItem) {
        return popularToolItem.getFile();
    }

    @Override
    protected int getItemId(PopularToolsResponse.PopularToolItem popularToolItem) {
        return popularToolItem.getId();
    }

    /**
     * Returns null, not an empty list, when the file is missing, empty or not valid JSON, or when
     * parsing yields null.
     */
    public List<PopularToolsResponse.PopularToolItem> loadCachedTools() {
        List<PopularToolsResponse.PopularToolItem> tools = null;
        String path = getPromotionPath();
        if (new File(path).exists()) {
            String content = FileUtil.read(path);
            if (!TextUtils.isEmpty(content)) {
                try {
                    PopularToolsResponse response = GsonUtil.getGson().fromJson(content, PopularToolsResponse.class);
                    if (response != null)
                        tools = response.getResult();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return tools;
    }
}
