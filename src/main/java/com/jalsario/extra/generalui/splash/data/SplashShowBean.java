/*
 * Holds display counters for one splash item: the priority, condition mode and impression and
 * click limits copied from a SplashBean, plus current click and impression counts that start at
 * zero. SplashAssistant keeps a list of these and stores it in preferences as Gson JSON, so
 * current counts survive restarts. @Keep stops shrinking from renaming or removing the class.
 */
package com.jalsario.extra.generalui.splash.data;

import androidx.annotation.Keep;

import com.jalsario.openapi.response.SplashResponse;

import java.io.Serializable;

@Keep
public class SplashShowBean implements Serializable {

    private final int id;
    private int priority;
    private int conditions;
    private int localImpression;
    private int localClick;

    private int curClick;
    private int curImpressive;

    public SplashShowBean(SplashResponse.SplashBean bean) {
        id = bean.getId();
        priority = bean.getPriority();
        conditions = bean.getConditions();
        localImpression = bean.getLocalImpression();
        localClick = bean.getLocalClick();
        curClick = 0;
        curImpressive = 0;
    }

    public int getConditions() {
        return conditions;
    }

    public int getCurClick() {
        return curClick;
    }

    public int getCurImpressive() {
        return curImpressive;
    }

    public int getId() {
        return id;
    }

    public int getLocalClick() {
        return localClick;
    }

    public int getLocalImpression() {
        return localImpression;
    }

    public int getPriority() {
        return priority;
    }

    public void setCurClick(int curClick) {
        this.curClick = curClick;
    }

    public void setCurImpressive(int curImpressive) {
        this.curImpressive = curImpressive;
    }

    /**
     * Refreshes the limits from a newer copy of the same splash and leaves the current counts as
     * they are, so progress toward the limits carries across list updates. A bean with another id
     * is ignored.
     */
    public void updateConditions(SplashResponse.SplashBean bean) {
        if (id != bean.getId())
            return;
        priority = bean.getPriority();
        conditions = bean.getConditions();
        localImpression = bean.getLocalImpression();
        localClick = bean.getLocalClick();
    }
}
