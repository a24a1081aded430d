package scene;

/**
 * What the stickers are being used for: SAVE while an export records them.
 */
public enum SceneType {
    SAVE
}
