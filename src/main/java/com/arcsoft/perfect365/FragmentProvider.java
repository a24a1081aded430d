package com.arcsoft.perfect365;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Creates the fragment shown for a tag, for the tags it accepts.
 */
public interface FragmentProvider extends FragmentTagMatcher {
    Fragment createFragment(@NonNull String tag);
}
