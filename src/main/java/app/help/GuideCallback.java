/*
 * BaseGuide.dismiss calls onGuideFinished to tell an owner the guide is done.
 */
package app.help;

public interface GuideCallback {
    void onGuideFinished(BaseGuide guide);
}
