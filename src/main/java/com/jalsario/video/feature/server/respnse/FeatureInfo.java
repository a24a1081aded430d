package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

/**
 * One makeup feature template of the feature list: its template file name and thumbnail.
 */
@Keep
public class FeatureInfo extends TemplateAdapterData {
    public String templateName;
    public String title;
    public String thumbUrl;
}
