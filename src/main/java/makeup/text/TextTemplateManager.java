/*
 * Keeps one shared catalog of text-decoration templates: a fixed list of seven tabs plus four item
 * lists (style, fill, texture, font) parsed from JSON. Creating the singleton builds the tabs at
 * once and then reloads the four lists on the background executor. A getter that finds its list
 * still null loads it on the caller's thread instead. Style, texture and font lists prefer a
 * downloaded file, fall back to a bundled asset and delete a downloaded file that fails to parse,
 * while fills come only from an asset; lookups go through getItemsByTab and match templates by the
 * key of their attached ItemData.
 */
package makeup.text;

import app.frame.data.MakeupTemplate;
import app.template.MakeupConfig;
import app.typeref.TypeToken;
import executor.BackgroundExecutor;
import tab.Category;

import android.text.TextUtils;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.FileUtil;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.common.bean.CategoryData;
import com.jalsario.video.feature.common.bean.ItemData;

import download2.DownloadPaths;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class TextTemplateManager {
    /**
     * Read without a lock in getInstance; volatile makes the fully constructed manager visible to
     * other threads once it is assigned.
     */
    private static volatile TextTemplateManager instance;
    /**
     * The seven tab categories built by initTabs.
     */
    List<Category> tabs;
    /**
     * Each list stays null until its loader first succeeds and is then replaced as a whole; a
     * failed reload leaves the previous list in place.
     */
    List<MakeupTemplate> styleItems;
    List<MakeupTemplate> fontItems;
    List<MakeupTemplate> textureItems;
    List<MakeupTemplate> fillItems;

    private TextTemplateManager() {
        // Runs inside the locked block of getInstance, so the tabs exist before the instance is
        // published, while the item lists fill in later on another thread.
        loadAsync(null);
    }

    /**
     * Lazy fallback for callers that arrive before the background load has set the list, or after
     * it produced nothing; the load then runs on the caller's thread and waits for the monitor if
     * the background thread holds it.
     */
    private List<MakeupTemplate> getFillItems() {
        if (this.fillItems == null) {
            this.loadFillItems();
        }
        return this.fillItems;
    }

    /**
     * Same lazy rule as getFillItems; null here means neither the downloaded file nor the asset
     * gave a usable category.
     */
    private List<MakeupTemplate> getFontItems() {
        if (this.fontItems == null) {
            this.loadFontItems(false);
        }
        return this.fontItems;
    }

    /**
     * The unlocked check skips the monitor once the instance exists; the second check inside the
     * lock stops two racing threads from each constructing one.
     */
    public static TextTemplateManager getInstance() {
        if (instance == null) {
            synchronized(TextTemplateManager.class) {
                if (instance == null) {
                    instance = new TextTemplateManager();
                }
            }
        }
        return instance;
    }

    private List<MakeupTemplate> getStyleItems() {
        if (this.styleItems == null) {
            this.loadStyleItems(false);
        }
        return this.styleItems;
    }

    private List<MakeupTemplate> getTextureItems() {
        if (this.textureItems == null) {
            this.loadTextureItems(false);
        }
        return this.textureItems;
    }

    /**
     * Runs on the background executor thread, and the callback is invoked on that thread with true
     * after all four loaders return, whether or not any of them produced a list.
     */
    private void reloadAll(Consumer<Boolean> callback) {
        this.loadStyleItems(false);
        this.loadFillItems();
        this.loadTextureItems(false);
        this.loadFontItems(false);
        if (callback != null) {
            callback.accept(true);
        }
    }

    /**
     * initTabs runs synchronously first, so the tabs are ready as soon as the constructor returns,
     * before any file parsing starts.
     */
    private void loadAsync(Consumer<Boolean> callback) {
        this.initTabs();
        BackgroundExecutor.getInstance().execute(() -> {
            this.reloadAll(callback);
        });
    }

    /**
     * Reads only the bundled asset and uses only the first category. The list starts with an empty
     * template, followed by one local template per item whose thumbnail path is thumbUrl under
     * text/fill/thumbs/, so thumbUrl a.png gives text/fill/thumbs/a.png. Gson exceptions are not
     * caught here and reach the caller.
     */
    private synchronized void loadFillItems() {
        String content = FileUtil.readAsset(VideoApplication.getInstance(), "text/fill/fill.txt");
        if (!TextUtils.isEmpty(content)) {
            ContentResponse rsp = GsonUtil.getGson().fromJson(content, ContentResponse.class);
            if (rsp != null && rsp.getResult() != null) {
                String result = GsonUtil.getGson().toJson(rsp.getResult());
                if (!TextUtils.isEmpty(result)) {
                    // The result is serialized back to JSON and parsed again with a TypeToken, so
                    // it is read as a typed list of CategoryData.
                    List<CategoryData> fills = GsonUtil.getGson().fromJson(result, new TypeToken<List<CategoryData>>() {
                    }.getType());
                    if (fills != null) {
                        CategoryData category = fills.get(0);
                        List<MakeupTemplate> items = new ArrayList<>();

                        items.add(MakeupTemplate.createEmpty(0));
                        Iterator itemIterator = category.items.iterator();

                        while(itemIterator.hasNext()) {
                            ItemData item = (ItemData)itemIterator.next();
                            MakeupTemplate temp = MakeupTemplate.createLocal(item.getKey(), "text/fill/thumbs/" + item.thumbUrl, 0);
                            temp.setItem(item);
                            items.add(temp);
                        }

                        this.fillItems = items;
                    }
                }
            }
        }
    }

    /**
     * With fromAsset false, the downloaded file at the translated path is read if it exists,
     * otherwise the asset; true forces the asset. Any failure on the way (empty text, a Gson
     * exception, a null result, no categories) drops to the cleanup below, and the recursive call
     * passes true, so there is at most one retry.
     */
    private synchronized void loadFontItems(boolean fromAsset) {
        String path = MakeupConfig.getInstance().translate("/opendir/content/%s/template_fonts.txt");
        String content;
        if (fromAsset || !FileUtil.exists(path)) {
            content = FileUtil.readAsset(VideoApplication.getInstance(), "text/font/template_fonts.txt");
        } else {
            content = FileUtil.readText(path);
        }

        if (!TextUtils.isEmpty(content)) {
            ContentResponse rsp = null;
            try {
                // Swallowed so that malformed JSON takes the same fallback route as empty content
                // instead of throwing out of the background load.
                rsp = GsonUtil.getGson().fromJson(content, ContentResponse.class);
            } catch (RuntimeException e) {
            }
            if (rsp != null && rsp.getResult() != null) {
                String result = GsonUtil.getGson().toJson(rsp.getResult());
                if (!TextUtils.isEmpty(result)) {
                    List<CategoryData> fonts = null;
                    try {
                        fonts = GsonUtil.getGson().fromJson(result, new TypeToken<List<CategoryData>>() {
                        }.getType());
                    } catch (RuntimeException e) {
                    }
                    if (fonts != null && !fonts.isEmpty()) {
                        CategoryData category = fonts.get(0);
                        List<MakeupTemplate> items = new ArrayList<>();

                        Iterator itemIterator = category.items.iterator();

                        while(itemIterator.hasNext()) {
                            ItemData item = (ItemData)itemIterator.next();
                            // Stores the computed key in the field, marks every font for a red
                            // dot, ties purchase checking to its pro flag and hides its name.
                            item.key = item.getKey();
                            item.categoryCode = category.categoryCode;
                            item.showPro = item.pro;
                            item.checkPurchase = item.showPro;
                            item.checkRedPoint = true;
                            item.showName = false;
                            // The template mirrors the item: key and name are both the item key,
                            // pro and red-dot flags are copied, and every entry is large. Fonts
                            // get no leading empty entry.
                            MakeupTemplate temp = MakeupTemplate.createRemote(item.getKey(), item.thumbUrl, 2, 0);
                            temp.setItem(item);
                            temp.key = item.getKey();
                            temp.pro = item.pro;
                            temp.name = item.getKey();
                            temp.needRedDot = item.checkRedPoint;
                            temp.large = true;
                            items.add(temp);
                        }

                        this.fontItems = items;
                        // Returning here skips the cleanup below, so a downloaded file that parsed
                        // is kept.
                        return;
                    }
                }
            }
        }

        // Unreadable downloaded file: remove it and fall back to the bundled asset
        if (FileUtil.exists(path)) {
            FileUtil.delete(path);
        }

        // If the asset pass also fails, the field keeps its previous value, which may be null.
        if (!fromAsset) {
            this.loadFontItems(true);
        }

    }

    /**
     * Same source order, error handling and single asset retry as loadFontItems; the extra entry
     * at index 0 puts every style one position after its place in the category.
     */
    private synchronized void loadStyleItems(boolean fromAsset) {
        String path = MakeupConfig.getInstance().translate("/opendir/content/%s/template_text_style.txt");
        String content;
        if (fromAsset || !FileUtil.exists(path)) {
            content = FileUtil.readAsset(VideoApplication.getInstance(), "text/style/template_text_style.txt");
        } else {
            content = FileUtil.readText(path);
        }

        if (!TextUtils.isEmpty(content)) {
            ContentResponse rsp = null;
            try {
                rsp = GsonUtil.getGson().fromJson(content, ContentResponse.class);
            } catch (RuntimeException e) {
            }
            if (rsp != null && rsp.getResult() != null) {
                String result = GsonUtil.getGson().toJson(rsp.getResult());
                if (!TextUtils.isEmpty(result)) {
                    List<CategoryData> styles = null;
                    try {
                        styles = GsonUtil.getGson().fromJson(result, new TypeToken<List<CategoryData>>() {
                        }.getType());
                    } catch (RuntimeException e) {
                    }
                    if (styles != null && !styles.isEmpty()) {
                        CategoryData category = styles.get(0);
                        // Filled aside and then published: a reader of the list (the text panel reads its first
                        // entry) never sees it emptied by a reload on the background executor.
                        List<MakeupTemplate> items = new ArrayList<>();

                        // Index 0 is a "none" entry backed by
                        // DownloadPaths.createDefaultItemNamed(false), so findItem can match it by key
                        // like any other item.
                        MakeupTemplate none = MakeupTemplate.createEmpty(0);
                        ItemData itemNone = DownloadPaths.createDefaultItemNamed(false);
                        none.key = itemNone.getKey();
                        none.name = itemNone.getKey();
                        none.large = true;
                        none.setItem(itemNone);
                        items.add(none);
                        Iterator itemIterator = category.items.iterator();

                        while(itemIterator.hasNext()) {
                            ItemData item = (ItemData)itemIterator.next();
                            item.key = item.getKey();
                            item.categoryCode = category.categoryCode;
                            item.showPro = item.pro;
                            item.checkPurchase = item.showPro;
                            item.checkRedPoint = true;
                            item.showName = false;
                            // Per-item flags and template fields are set exactly as for fonts.
                            MakeupTemplate temp = MakeupTemplate.createRemote(item.getKey(), item.thumbUrl, 2, 0);
                            temp.setItem(item);
                            temp.key = item.getKey();
                            temp.pro = item.pro;
                            temp.name = item.getKey();
                            temp.needRedDot = item.checkRedPoint;
                            temp.large = true;
                            items.add(temp);
                        }

                        this.styleItems = items;
                        return;
                    }
                }
            }
        }

        // Unreadable downloaded file: remove it and fall back to the bundled asset
        if (FileUtil.exists(path)) {
            FileUtil.delete(path);
        }

        if (!fromAsset) {
            this.loadStyleItems(true);
        }

    }

    /**
     * Same flow as loadFontItems with the texture file and asset paths; textures get no leading
     * entry either.
     */
    private synchronized void loadTextureItems(boolean fromAsset) {
        String path = MakeupConfig.getInstance().translate("/opendir/content/%s/template_text_texture.txt");
        String content;
        if (fromAsset || !FileUtil.exists(path)) {
            content = FileUtil.readAsset(VideoApplication.getInstance(), "text/texture/template_text_texture.txt");
        } else {
            content = FileUtil.readText(path);
        }

        if (!TextUtils.isEmpty(content)) {
            ContentResponse rsp = null;
            try {
                rsp = GsonUtil.getGson().fromJson(content, ContentResponse.class);
            } catch (RuntimeException e) {
            }
            if (rsp != null && rsp.getResult() != null) {
                String result = GsonUtil.getGson().toJson(rsp.getResult());
                if (!TextUtils.isEmpty(result)) {
                    List<CategoryData> textures = null;
                    try {
                        textures = GsonUtil.getGson().fromJson(result, new TypeToken<List<CategoryData>>() {
                        }.getType());
                    } catch (RuntimeException e) {
                    }
                    if (textures != null && !textures.isEmpty()) {
                        CategoryData category = textures.get(0);
                        List<MakeupTemplate> items = new ArrayList<>();

                        Iterator itemIterator = category.items.iterator();

                        while(itemIterator.hasNext()) {
                            ItemData item = (ItemData)itemIterator.next();
                            item.key = item.getKey();
                            item.categoryCode = category.categoryCode;
                            item.showPro = item.pro;
                            item.checkPurchase = item.showPro;
                            item.checkRedPoint = true;
                            item.showName = false;
                            MakeupTemplate temp = MakeupTemplate.createRemote(item.getKey(), item.thumbUrl, 2, 0);
                            temp.setItem(item);
                            temp.key = item.getKey();
                            temp.pro = item.pro;
                            temp.name = item.getKey();
                            temp.needRedDot = item.checkRedPoint;
                            temp.large = true;
                            items.add(temp);
                        }

                        this.textureItems = items;
                        return;
                    }
                }
            }
        }

        // Unreadable downloaded file: remove it and fall back to the bundled asset
        if (FileUtil.exists(path)) {
            FileUtil.delete(path);
        }

        if (!fromAsset) {
            this.loadTextureItems(true);
        }

    }

    public void release() {
    }

    /**
     * Holds the same monitor as the loaders. Tab indices 0 to 6 follow insertion order, and titles
     * come from string resources, so the application instance must already exist. Only style,
     * fill, texture and font have item lists; the color, gradient and blend tabs get null from
     * getItemsByTab.
     */
    private synchronized void initTabs() {
        if (this.tabs == null || this.tabs.isEmpty()) {
            this.tabs = new ArrayList();
            Category styleTab = new Category("textStyle", VideoApplication.getInstance().getResources().getString(R.string.text_style), 0);
            this.tabs.add(styleTab);
            Category fillTab = new Category("textFill", VideoApplication.getInstance().getResources().getString(R.string.text_fill), 1);
            this.tabs.add(fillTab);
            Category colorTab = new Category("textColor", VideoApplication.getInstance().getResources().getString(R.string.text_color), 2);
            this.tabs.add(colorTab);
            Category gradientTab = new Category("textGradient", VideoApplication.getInstance().getResources().getString(R.string.text_gradient), 3);
            this.tabs.add(gradientTab);
            Category textureTab = new Category("textTexture", VideoApplication.getInstance().getResources().getString(R.string.text_texture), 4);
            this.tabs.add(textureTab);
            Category fontTab = new Category("textFont", VideoApplication.getInstance().getResources().getString(R.string.text_font), 5);
            this.tabs.add(fontTab);
            Category blendTab = new Category("textBlend", VideoApplication.getInstance().getResources().getString(R.string.text_blend), 6);
            this.tabs.add(blendTab);
        }
    }

    /**
     * Null when the key is empty, the category has no list, or no template carries that key.
     */
    public ItemData getItemData(String itemKey, String category) {
        MakeupTemplate template = this.findItem(itemKey, category);
        return template != null ? template.getItem() : null;
    }

    /**
     * getStyleItems loads the style list if needed, whatever category is asked for, and a null
     * style list makes every lookup return null. The search is linear and returns the first
     * template whose attached item key equals itemKey, so with duplicate keys the earlier entry
     * wins.
     */
    public MakeupTemplate findItem(String itemKey, String category) {
        if (!TextUtils.isEmpty(itemKey) && this.getStyleItems() != null) {
            List<MakeupTemplate> items = this.getItemsByTab(category);
            if (items == null) {
                return null;
            } else {
                Iterator itemIterator = items.iterator();

                MakeupTemplate item;
                do {
                    if (!itemIterator.hasNext()) {
                        return null;
                    }

                    item = (MakeupTemplate)itemIterator.next();
                } while(item.getItem() == null || !itemKey.equals(item.getItem().getKey()));

                return item;
            }
        } else {
            return null;
        }
    }

    /**
     * Only a null list triggers initTabs here, though initTabs itself also rebuilds an empty one.
     */
    public List<Category> getTabs() {
        if (this.tabs == null) {
            this.initTabs();
        }

        return this.tabs;
    }

    /**
     * Calling equals on the constant lets a null tab fall through to null, as do textColor,
     * textGradient, textBlend and unknown codes; textFont, for example, returns the font list,
     * loading it first if it is still null.
     */
    public List<MakeupTemplate> getItemsByTab(String tab) {
        if ("textStyle".equals(tab)) {
            return this.getStyleItems();
        } else if ("textTexture".equals(tab)) {
            return this.getTextureItems();
        } else if ("textFont".equals(tab)) {
            return this.getFontItems();
        } else {
            return "textFill".equals(tab) ? this.getFillItems() : null;
        }
    }
}
