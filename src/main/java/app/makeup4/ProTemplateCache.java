/*
 * Keeps the pro template data parsed from the bundled extra/template_vip.json asset in a lazily
 * created singleton. Creating the instance, through preload or getInstance, starts one background
 * parse with no listener, and the result lands in the templates field.
 */
package app.makeup4;

import android.text.TextUtils;

import callback.ResultCallback;
import executor.BackgroundExecutor;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.makeup.model.data.ProTemplateData;

public class ProTemplateCache {
    /**
     * volatile, so the double-checked getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile ProTemplateCache instance;

    /**
     * Stays null while the background parse is pending, and also if the asset is empty, malformed
     * or lacks data.data.templates.
     */
    private ProTemplateData.TemplateData templates;

    private ProTemplateCache() {
        // templates is still null here, so this always queues the background parse.
        fetchTemplates(null);
    }

    /** Starts loading the pro templates, once. */
    public static void preload() {
        getInstance();
    }

    public static ProTemplateCache getInstance() {
        if (instance == null) {
            synchronized (ProTemplateCache.class) {
                if (instance == null) {
                    instance = new ProTemplateCache();
                }
            }
        }

        return instance;
    }

    private void deliverTemplates(ResultCallback<ProTemplateData.TemplateData> listener) {

        loadTemplatesFromAsset();
        if (null != listener) {
            listener.accept(templates);
        }
    }

    private void loadTemplatesFromAsset() {
        String value = FileUtil.readAsset(VideoApplication.getInstance(), "extra/template_vip.json");
        if (!TextUtils.isEmpty(value)) {
            try {
                ProTemplateData data = GsonUtil.getGson().fromJson(value, ProTemplateData.class);
                if (null != data && null != data.data && null != data.data.templates) {
                    templates = data.data.templates;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

    }

    private void fetchTemplates(ResultCallback<ProTemplateData.TemplateData> listener) {
        // Once templates are held, the listener is called at once on the caller's thread; before
        // that, a new parse runs on the background executor and the listener is called there, even
        // with null.
        if (null != templates) {

            if (null != listener) {
                listener.accept(templates);
            }

        } else {

            BackgroundExecutor.getInstance().execute(() -> deliverTemplates(listener));
        }
    }
}
