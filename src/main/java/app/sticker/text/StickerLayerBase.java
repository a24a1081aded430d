/*
 * Holds the state a sticker layer shares with subclasses in this package: the sticker overlay
 * view, its context, the host GL layout and a draw-end listener.
 */
package app.sticker.text;

import android.content.Context;

import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.aisg.selfextui.GLLayout;

import com.jalsario.sticker.visual.sticker.StickerView2;

public class StickerLayerBase extends layer.EffectLayer {
    StickerView2 stickerView;
    Context context;
    GLLayout layout;
    GLImageView.OnDrawEndListener drawEndListener;
}
