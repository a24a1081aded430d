package com.arcsoft.perfect365;

import androidx.annotation.NonNull;

/**
 * Tells whether a fragment tag is one of those a provider serves.
 */
public interface FragmentTagMatcher {
    boolean accepts(@NonNull String tag);
}
