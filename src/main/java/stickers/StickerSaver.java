package stickers;

import com.jalsario.sticker.visual.sticker.Sticker;

import java.util.List;

/**
 * Keeps the stickers shown on the preview for the export to render.
 */
public final class StickerSaver {
    private StickerSaver() {
    }

    public static void save(List<Sticker> data, List<Sticker> stickers) {
        data.clear();
        if (stickers != null) {
            data.addAll(stickers);
        }
    }
}
