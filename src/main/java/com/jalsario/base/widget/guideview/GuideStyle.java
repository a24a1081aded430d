/*
 * Holds display settings for a guide overlay: alpha, colors, finger-image shape, offsets, size,
 * gravity and touch behavior. The class implements Parcelable so these settings can be written to
 * and read back from a Parcel. Only some fields travel through the Parcel. After a round trip,
 * view is null, shadow is false and anchorX/anchorY are -1, because writeToParcel and CREATOR skip
 * them.
 */
package com.jalsario.base.widget.guideview;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;

class GuideStyle implements Parcelable {

    /**
     * Package-private, so instances come from this package or from CREATOR.
     */
    GuideStyle() {
    }

    /**
     * Reads must match writeToParcel's order exactly: twelve ints, then clickable and
     * dismissOnTouch as bytes. A new field needs the same slot in both methods.
     */
    public static final Parcelable.Creator<GuideStyle> CREATOR = new Parcelable.Creator<GuideStyle>() {
        @Override
        public GuideStyle createFromParcel(Parcel source) {
            GuideStyle guideStyle = new GuideStyle();
            guideStyle.alpha = source.readInt();
            guideStyle.highlightColor = source.readInt();
            guideStyle.tipColor = source.readInt();
            guideStyle.backgroundColor = source.readInt();
            guideStyle.shape = source.readInt();
            guideStyle.offsetX = source.readInt();
            guideStyle.offsetY = source.readInt();
            guideStyle.radius = source.readInt();
            guideStyle.padding = source.readInt();
            guideStyle.width = source.readInt();
            guideStyle.height = source.readInt();
            guideStyle.gravity = source.readInt();
            // Only a stored byte of 1 reads as true, and writeToParcel writes only 0 or 1.
            guideStyle.clickable = source.readByte() == 1;
            guideStyle.dismissOnTouch = source.readByte() == 1;
            return guideStyle;
        }

        @Override
        public GuideStyle[] newArray(int size) {
            return new GuideStyle[size];
        }
    };

    /**
     * Not written to the Parcel, so a restored style has no view.
     */
    View view;
    //引导布局的透明度
    int alpha = 255;
    //高亮显示区域的背景颜色
    int highlightColor = Color.WHITE;
    //需要显示的文本颜色
    int tipColor = Color.WHITE;
    //需要显示的文本的位置针对高亮区的位置
    int gravity = Gravity.NO_GRAVITY;
    //引导层的覆盖层颜色
    int backgroundColor = android.R.color.black;

    //响应点击
    boolean clickable = true;

    //点击手指引导图片资源
    int shape;
    /**
     * Not parceled; restored styles always have shadow false.
     */
    boolean shadow;

    //手指引导图片布局左上角相对于指示锚点的x,y偏移量
    int offsetX;
    int offsetY;

    int radius;
    int padding;

    //手指引导图片大小
    int width;
    int height;
    //定位锚点的x、y最终坐标位置
    int anchorX = -1;
    int anchorY = -1;
    boolean dismissOnTouch;

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.alpha);
        dest.writeInt(this.highlightColor);
        dest.writeInt(this.tipColor);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.shape);
        dest.writeInt(this.offsetX);
        dest.writeInt(this.offsetY);
        dest.writeInt(this.radius);
        dest.writeInt(this.padding);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.gravity);
        dest.writeByte((byte) (this.clickable ? 1 : 0));
        dest.writeByte((byte) (this.dismissOnTouch ? 1 : 0));
    }
}
