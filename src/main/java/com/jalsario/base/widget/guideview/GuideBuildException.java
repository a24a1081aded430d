/*
 * An unchecked exception whose message always carries the prefix "Build GuideFragment failed: ".
 */
package com.jalsario.base.widget.guideview;

class GuideBuildException extends RuntimeException {

    private static final long serialVersionUID = 6208777692136933357L;

    /**
     * The text is kept here because the superclass constructor is never given it.
     */
    private final String message;

    public GuideBuildException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return "Build GuideFragment failed: " + message;
    }
}
