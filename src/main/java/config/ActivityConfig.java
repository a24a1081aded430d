package config;

import callback.ResultCallback;
import app.frame.data.MakeupItem;

/**
 * What the editor screen offers its feature controllers: the running edit session (its engine
 * holds the effect layers, {@code getEditSession().engine.findEffect(id)}) and applying a makeup
 * item under a feature key.
 */
public interface ActivityConfig {

    app.makeup.MakeupController getEditSession();

    void applyMakeupItem(MakeupItem item, String key, ResultCallback<Boolean> callback);
}
