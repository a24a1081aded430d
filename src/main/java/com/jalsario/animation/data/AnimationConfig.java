/*
 * Describes a particle animation as a list of resource entries. Each entry names a particle image
 * in icon, gives min/max ranges for angle, spin, scale and x/y speed, and carries a lasting value
 * and a birthrate. The class only holds data and has no logic beyond getters and setters. @Keep
 * stops code shrinking from removing or renaming these classes and members.
 */
package com.jalsario.animation.data;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The field is spelled "resourcelist" while its accessors use "ResourceList", so the field name
 * and the accessor names differ in case.
 */
@Keep
public class AnimationConfig {

    /**
     * 粒子资源列表
     */
    private List<ResourceBean> resourcelist;

    /**
     * Returns null until setResourceList has been called, so callers must handle a missing list.
     */
    public List<ResourceBean> getResourceList() {
        return resourcelist;
    }

    public void setResourceList(List<ResourceBean> resourcelist) {
        this.resourcelist = resourcelist;
    }

    /**
     * Each min/max pair is stored exactly as given, and no setter checks that min is at most max.
     * Consumers that pick values inside a range get the pair in whatever order it was set.
     */
    @Keep
    public static class ResourceBean {
        /**
         * 播放时长
         */
        private int lasting;

        /**
         * 最小角度
         */
        private int angle_min;
        /**
         * 最大角度
         */
        private int angle_max;

        /**
         * 最小角速度
         */
        private int spin_min;
        /**
         * 最大角速度
         */
        private int spin_max;

        /**
         * 粒子资源名称
         */
        private String icon;

        /**
         * 粒子的最大缩放比例
         */
        private double scale_max;
        /**
         * 粒子的最小缩放比例
         */
        private double scale_min;

        /**
         * y坐标最小速度
         */
        private double speed_y_min;

        /**
         * y坐标最大速度
         */
        private double speed_y_max;

        /**
         * x坐标最小速度
         */
        private double speed_x_min;

        /**
         * x坐标最大速度
         */
        private double speed_x_max;

        /**
         * 生成粒子
         */
        private float birthrate;

        public int getLasting() {
            return lasting;
        }

        public void setLasting(int lasting) {
            this.lasting = lasting;
        }

        public int getAngle_min() {
            return angle_min;
        }

        public void setAngle_min(int angle_min) {
            this.angle_min = angle_min;
        }

        public int getAngle_max() {
            return angle_max;
        }

        public void setAngle_max(int angle_max) {
            this.angle_max = angle_max;
        }

        public int getSpin_min() {
            return spin_min;
        }

        public void setSpin_min(int spin_min) {
            this.spin_min = spin_min;
        }

        public int getSpin_max() {
            return spin_max;
        }

        public void setSpin_max(int spin_max) {
            this.spin_max = spin_max;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public double getScale_max() {
            return scale_max;
        }

        public void setScale_max(double scale_max) {
            this.scale_max = scale_max;
        }

        public double getScale_min() {
            return scale_min;
        }

        public void setScale_min(double scale_min) {
            this.scale_min = scale_min;
        }

        public double getSpeed_y_min() {
            return speed_y_min;
        }

        public void setSpeed_y_min(double speed_y_min) {
            this.speed_y_min = speed_y_min;
        }

        public double getSpeed_y_max() {
            return speed_y_max;
        }

        public void setSpeed_y_max(double speed_y_max) {
            this.speed_y_max = speed_y_max;
        }

        public double getSpeed_x_min() {
            return speed_x_min;
        }

        public void setSpeed_x_min(double speed_x_min) {
            this.speed_x_min = speed_x_min;
        }

        public double getSpeed_x_max() {
            return speed_x_max;
        }

        public void setSpeed_x_max(double speed_x_max) {
            this.speed_x_max = speed_x_max;
        }

        /**
         * birthrate is the only float field; the ranges use int or double.
         */
        public float getBirthrate() {
            return birthrate;
        }

        public void setBirthrate(float birthrate) {
            this.birthrate = birthrate;
        }
    }
}
