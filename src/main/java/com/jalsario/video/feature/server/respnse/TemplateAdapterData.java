package com.jalsario.video.feature.server.respnse;

import androidx.annotation.Keep;

import com.jalsario.video.widget.recyclerView.BaseTabData;

/**
 * An entry that a template strip shows: its thumbnail source ({@code resType} 0 = url, 2 = file,
 * 3 = asset, otherwise the drawable {@code resId}), size and red-dot flag.
 */
@Keep
public class TemplateAdapterData extends BaseTabData {
    public int resType;
    public String resPath;
    public int resId;
    public boolean large;
    public boolean needRedDot;
    public boolean isOriginal;
}
