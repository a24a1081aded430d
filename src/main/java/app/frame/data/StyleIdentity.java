/*
 * Identifies a makeup style by classification type and file path for the makeup API; both
 * factories use the hot-style type, and defaultStyle points at "style/0.txt". equals compares type
 * and path, treating two null paths as equal, while hashCode uses only the path, which stays
 * consistent because equal objects share a path.
 */
package app.frame.data;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

public class StyleIdentity implements APLMakeupAppProvide.APLStyleIdentity {
    public StyleClassifyType type;
    public String path;

    public static StyleIdentity fromPath(String path) {
        return new StyleIdentity(StyleClassifyType.HotStyleClassifyType_HotStyle, path);
    }

    public static StyleIdentity defaultStyle() {
        return new StyleIdentity(StyleClassifyType.HotStyleClassifyType_HotStyle, "style/0.txt");
    }

    private StyleIdentity(StyleClassifyType type, String path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof StyleIdentity)) {
            return false;
        }

        StyleIdentity other = (StyleIdentity) obj;
        return this.type == other.type &&
                (null != this.path ? this.path.equals(other.path) : (null == other.path));
    }

    @Override
    public int hashCode() {
        return null == path ? 0 : path.hashCode();
    }

    public enum StyleClassifyType {
        HotStyleClassifyType_HotStyle,
        HotStyleClassifyType_TestMyStyle,
        HotStyleClassifyType_TestJson,
        HotStyleClassifyType_P365MyStyle,
    }

    @Override
    public boolean isOriginalStyleIdentity() {
        // Both "style/0.txt" and "styles/0.txt" count as original; path must be non-null here.
        return StyleClassifyType.HotStyleClassifyType_HotStyle == type && (path.equals("style/0.txt") || path.equals("styles/0.txt"));
    }

}
