package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which no registry here serves: ARouter's route processor
 * (arouter-compiler) looks this type up by name while it writes the route tables, and fails when it is missing.
 */
public class Fragment {
}
