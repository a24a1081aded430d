package arcsoft.pssg.aplmakeupprocess.filter.engine;

/**
 * The native colour filter engine a filter process draws with. The engine is not shipped; this
 * stands for it so that its providers can hand one on.
 */
public class APLFilter {
}
