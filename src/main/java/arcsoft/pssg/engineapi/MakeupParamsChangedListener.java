/*
 * Declares a parameter-change callback and a boolean wait query.
 */
package arcsoft.pssg.engineapi;

public interface MakeupParamsChangedListener {
    void callaVelParamsChanged();
    boolean needWaitParamsReady();
}
