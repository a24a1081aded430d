/*
 * Holds one optional template path for a 2D sticker; copyFrom and clear overwrite it, and equals
 * and hashCode look only at that path, so two parameters with the same path, or both with none,
 * count as equal.
 */
package arcsoft.pssg.aplmakeupprocess;

/**
 * The 2D sticker parameter: the directory of the sticker's template.
 */
public class APL2DStickerParam {

    private String m_templatePath;

    public APL2DStickerParam() {
    }

    public APL2DStickerParam(String templatePath) {
        m_templatePath = templatePath;
    }

    public String getTemplatePath() {
        return m_templatePath;
    }

    public void copyFrom(APL2DStickerParam other) {
        // A null source clears the path instead of throwing.
        m_templatePath = other != null ? other.m_templatePath : null;
    }

    public void clear() {
        m_templatePath = null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof APL2DStickerParam)) {
            return false;
        }
        String other = ((APL2DStickerParam) o).m_templatePath;
        return m_templatePath == null ? other == null : m_templatePath.equals(other);
    }

    @Override
    public int hashCode() {
        return m_templatePath == null ? 0 : m_templatePath.hashCode();
    }
}
