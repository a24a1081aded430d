package sticker;

import download2.DownloadPaths;

/**
 * Where the face (spotlight 2D) stickers the makeup engine draws are stored.
 */
public class StickerPaths {
    public static final String SPOTLIGHT_STICKER_DIR = DownloadPaths.stickersDir;
}
