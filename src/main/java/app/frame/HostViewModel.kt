/*
 * Activity-scoped holder for the FrameDataManager that FrameFragment reads for its panel.
 */
package app.frame

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.content.FrameDataManager

class HostViewModel : ViewModel() {
    val state = MutableLiveData<FrameDataManager>()
}
