/*
 * Tag matcher accepting exactly the tags that start with "featureFragment", as
 * FeatureFragmentFactory.accepts does.
 */
package app.frame.data;

import androidx.annotation.NonNull;

import com.arcsoft.perfect365.FragmentTagMatcher;

public class FeatureFragmentFilter implements FragmentTagMatcher {

    @Override
    public boolean accepts(@NonNull String tag) {
        return tag.startsWith("featureFragment");
    }

}
