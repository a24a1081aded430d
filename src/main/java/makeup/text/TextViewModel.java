/*
 * Holds the text-editing state shared across the activity: the selected item, the current
 * TextStyleData, and the published style and sticker list. setCurrentStyle changes currentStyle
 * silently, setStyleAndPublish also sets styleLiveData on the calling thread, and postStyle posts
 * it for delivery on the main thread.
 */
package makeup.text;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.video.feature.common.bean.ItemData;

import java.util.List;

import tab.Category;

public class TextViewModel extends ViewModel {

    public final MutableLiveData<Category> loadingState = new MutableLiveData<>();
    public final MutableLiveData<Category> errorState = new MutableLiveData<>();
    public final MutableLiveData<ItemData> itemSelection = new MutableLiveData<>();
    public final MutableLiveData<ItemData> pendingItem = new MutableLiveData<>();
    public final MutableLiveData<TextStyleData> styleLiveData = new MutableLiveData<>();
    public final MutableLiveData<TextStyleData> styleUpdates = new MutableLiveData<>();
    public final MutableLiveData<List<Sticker>> stickerList = new MutableLiveData<>();

    /**
     * A plain field, not live data: changes made through setCurrentStyle or to the object in place
     * reach observers only when a publish method or styleUpdates carries it.
     */
    TextStyleData currentStyle;

    public TextStyleData getTextStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(TextStyleData style) {
        this.currentStyle = style;
    }

    public void setStyleAndPublish(TextStyleData style) {
        this.currentStyle = style;
        this.styleLiveData.setValue(currentStyle);
    }

    public void postStyle(TextStyleData style) {
        this.currentStyle = style;
        this.styleLiveData.postValue(currentStyle);
    }
}
