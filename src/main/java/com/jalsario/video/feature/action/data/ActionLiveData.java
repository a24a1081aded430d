/*
 * Process-wide LiveData carrying the latest MakeupAction.Action. It is created on the first
 * getInstance call, so every observer watches the same instance.
 */
package com.jalsario.video.feature.action.data;

import androidx.lifecycle.MutableLiveData;

public class ActionLiveData extends MutableLiveData<MakeupAction.Action> {

  private static ActionLiveData instance;
  public static ActionLiveData getInstance() {
    if (instance == null) {
      synchronized (ActionLiveData.class) {
        if (instance == null) {
          instance = new ActionLiveData();
        }
      }
    }
    return instance;
  }
}
