/*
 * Chooses which splash item to show and tracks how often each has been shown and clicked.
 * updateBeans filters incoming items into the static splashList, starts downloads through
 * prefetch, and rebuilds the static showList by merging counters saved in preferences.
 * selectSplash compares each item's current counts with its limits and prefers the lowest priority
 * value whose file is on disk. When no item qualifies, it resets every counter. recordImpression
 * and recordClick bump a counter and save the whole showList. Both lists are shared by all
 * instances, and selectSplash returns null until updateBeans has filled them.
 */
package com.jalsario.extra.generalui.splash.work;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.ScreenUtil;
import com.SelneTix.tools.PreferenceHelper;
import com.google.gson.JsonSyntaxException;
import com.jalsario.extra.generalui.splash.data.SplashShowBean;
import com.jalsario.extra.generalui.work.BaseAssistant;
import com.jalsario.openapi.response.SplashResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;
import validity.ValidityChecker;

public class SplashAssistant extends BaseAssistant<SplashResponse.SplashBean> {

    /**
     * Holds only items that matched the user range and date window in the last non-empty
     * updateBeans call.
     */
    public static List<SplashResponse.SplashBean> splashList;
    //Per-splash impression and click counters
    private static List<SplashShowBean> showList;

    public SplashAssistant(Context context) {
        super(context);
        type = 3;
    }

    @Override
    protected Map<String, File> collectMissingFiles(List<SplashResponse.SplashBean> beans) {
        Map<String, File> map = new HashMap<>();
        if (beans != null) {
            for (SplashResponse.SplashBean bean : beans) {
                if (TextUtils.isEmpty(bean.getFileUrl())) continue;
                if (!ValidityChecker.matchesUserRange(bean.getUserRange(), isEnabled())) continue;
                if (ValidityChecker.isExpired(bean.getDateEnd())) continue;
                // adapt to Screen
                String url = pickImageUrl(bean);
                File file = new File(getFilePath(bean));
                if (!file.exists())
                    map.put(url, file);
            }
        }
        return map;
    }

    /**
     * Picks the URL whose reference ratio, 0.5625 or 0.46223316, is closer to the screen's
     * short/long ratio. For 1080x1920 the ratio 0.5625 matches exactly, giving getFileUrl. For
     * 1080x2340 the ratio is about 0.4615, only 0.0007 from the second value, giving
     * getBigFileUrl. Ties go to the big file.
     */
    private String pickImageUrl(SplashResponse.SplashBean bean) {
        String url;
        if (TextUtils.isEmpty(bean.getBigFileUrl()))
            url = bean.getFileUrl();
        else {
            float screen = ScreenUtil.getShortSide() * 1f / ScreenUtil.getLongSide();
            if (Math.abs(screen - 0.56250f) < Math.abs(screen - 0.46223316f))
                url = bean.getFileUrl();
            else
                url = bean.getBigFileUrl();
        }
        return url;
    }

    @Override
    protected String getUrl(SplashResponse.SplashBean splashBean) {
        return splashBean.getFileUrl();
    }

    @Override
    protected int getItemId(SplashResponse.SplashBean splashBean) {
        return splashBean.getId();
    }

    /**
     * With conditions 0, an item stays a candidate while either count is below its limit;
     * otherwise both counts must be. For example, with localClick 1, localImpression 3, curClick 1
     * and curImpressive 2, the item qualifies under mode 0 (2 < 3) and is excluded otherwise (1 <
     * 1 fails).
     */
    public SplashResponse.SplashBean selectSplash() {
        if (splashList == null || splashList.isEmpty()) return null;
        if (showList == null || showList.isEmpty()) return null;

        ArrayList<SplashShowBean> priorTasks = new ArrayList<>();
        for (SplashShowBean showBean : showList) {
            if (showBean.getConditions() == 0) {
                if (showBean.getCurClick() < showBean.getLocalClick() || showBean.getCurImpressive() < showBean.getLocalImpression())
                    priorTasks.add(showBean);
            } else {
                if (showBean.getCurImpressive() < showBean.getLocalImpression() && showBean.getCurClick() < showBean.getLocalClick())
                    priorTasks.add(showBean);
            }
        }
        if (priorTasks.isEmpty()) {
            // The reset changes memory only; it is saved at the next recordImpression or
            // recordClick.
            resetCounters();
            return findHighestPriorityBean();
        } else {
            // Null here means no candidate has its file on disk yet, so counters are reset and the
            // fallback is used.
            SplashResponse.SplashBean bean = pickBestBean(priorTasks);
            if (null == bean) {
                resetCounters();
                return findHighestPriorityBean();
            }
            return bean;
        }
    }

    /**
     * Returns the available item with the smallest priority value; ties keep the earlier one. It
     * does not check whether the file is downloaded, and returns null when nothing is available.
     */
    private SplashResponse.SplashBean findHighestPriorityBean() {
        int priority = Integer.MAX_VALUE;
        SplashResponse.SplashBean bean = null;
        for (int i = 0; i < splashList.size(); i++) {
            SplashResponse.SplashBean temp = splashList.get(i);
            if (temp.getPriority() < priority && isAvailable(temp)) {
                priority = temp.getPriority();
                bean = temp;
            }
        }
        return bean;
    }

    private void resetCounters() {
        for (SplashShowBean showBean : showList) {
            showBean.setCurClick(0);
            showBean.setCurImpressive(0);
        }
    }

    /**
     * Considers only candidates whose file exists; the strict comparison keeps the earliest of
     * equal priorities. Returns null when none is cached.
     */
    private SplashResponse.SplashBean pickBestBean(ArrayList<SplashShowBean> tasks) {
        int priority = Integer.MAX_VALUE;
        SplashShowBean task = null;
        for (int i = 0; i < tasks.size(); i++) {
            SplashShowBean temp = tasks.get(i);
            if (priority > temp.getPriority()) {
                if (isCached(temp)) {
                    priority = temp.getPriority();
                    task = temp;
                }
            }
        }
        SplashResponse.SplashBean bean = null;
        if (null != task)
            bean = findBeanById(task.getId());
        return bean;
    }

    /**
     * A null or empty boardList leaves the previous splashList and showList untouched. prefetch
     * gets the unfiltered list, and collectMissingFiles applies its own checks.
     */
    public void updateBeans(List<SplashResponse.SplashBean> boardList) {
        if (splashList == null)
            splashList = new ArrayList<>();
        if (boardList == null || boardList.isEmpty()) return;
        if (!splashList.isEmpty())
            splashList.clear();
        for (int i = 0; i < boardList.size(); i++) {
            SplashResponse.SplashBean bean = boardList.get(i);
            if (!ValidityChecker.matchesUserRange(bean.getUserRange(), isEnabled())) continue;
            if (!ValidityChecker.isWithinDates(bean.getDateStart(), bean.getDateEnd())) continue;
            splashList.add(bean);
        }
        prefetch(boardList, true);
        syncShowList();
    }

    /**
     * Rebuilds showList in splashList order. Saved entries keep their counts with refreshed
     * limits, new ids start at zero, and saved ids no longer in splashList are dropped from memory
     * and from storage at the next save. An empty splashList leaves the old showList in place.
     */
    private void syncShowList() {
        if (splashList == null || splashList.isEmpty()) return;
        if (showList == null)
            showList = new ArrayList<>();
        if (!showList.isEmpty())
            showList.clear();
        ArrayList<SplashShowBean> localList = loadShowList();
        for (SplashResponse.SplashBean bean : splashList) {
            boolean match = false;
            for (SplashShowBean showBean : localList) {
                if (showBean.getId() == bean.getId()) {
                    showBean.updateConditions(bean);
                    showList.add(showBean);
                    match = true;
                    break;
                }
            }
            if (!match) {
                SplashShowBean showBean = new SplashShowBean(bean);
                showList.add(showBean);
            }
        }
    }

    /**
     * Never returns null: missing or malformed stored JSON both give an empty list.
     */
    private ArrayList<SplashShowBean> loadShowList() {
        String json = readShowListJson();
        ArrayList<SplashShowBean> list = TextUtils.isEmpty(json) ? new ArrayList<>() : parseGSONList(json);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * Returns false when the id is no longer in splashList, so stale counters are never picked by
     * pickBestBean.
     */
    private boolean isCached(SplashShowBean bean) {
        SplashResponse.SplashBean temp = findBeanById(bean.getId());
        if (temp != null) {
            File file = new File(getFilePath(temp));
            return file.exists();
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<SplashShowBean> parseGSONList(String json) {
        ArrayList<SplashShowBean> list = null;
        try {
            list = GsonUtil.getGson().fromJson(json, new TypeToken<ArrayList<SplashShowBean>>() {

            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first match or null; it needs splashList to be non-null.
     */
    private SplashResponse.SplashBean findBeanById(int id) {
        SplashResponse.SplashBean bean = null;
        for (int i = 0; i < splashList.size(); i++) {
            SplashResponse.SplashBean temp = splashList.get(i);
            if (temp.getId() == id) {
                bean = temp;
                break;
            }
        }
        return bean;
    }

    private SplashShowBean findShowBean(int id) {
        SplashShowBean showBean = null;
        for (int i = 0; i < showList.size(); i++) {
            SplashShowBean itemBean = showList.get(i);
            if (itemBean.getId() == id) {
                showBean = itemBean;
                break;
            }
        }
        return showBean;
    }

    /**
     * An id absent from showList is ignored. Otherwise the count goes up by one and the whole list
     * is written back to preferences.
     */
    public void recordImpression(SplashResponse.SplashBean bean) {
        SplashShowBean showBean = findShowBean(bean.getId());
        if (showBean == null) return;
        showBean.setCurImpressive(showBean.getCurImpressive() + 1);
        saveShowList(showList);
    }

    public void recordClick(SplashResponse.SplashBean bean) {
        SplashShowBean showBean = findShowBean(bean.getId());
        if (showBean == null) return;
        showBean.setCurClick(showBean.getCurClick() + 1);
        saveShowList(showList);
    }

    private String readShowListJson() {
        // When nothing is stored, this returns the empty default, and loadShowList starts with no
        // saved counters.
        return PreferenceHelper.getString(getContext(), "splash_pref.xml", "show_list", "");
    }

    private void saveShowList(List<SplashShowBean> showList) {
        String json = GsonUtil.getGson().toJson(showList);
        PreferenceHelper.putString(getContext(), "splash_pref.xml", "show_list", json);
    }
}
