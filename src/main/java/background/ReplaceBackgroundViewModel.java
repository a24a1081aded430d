/*
 * Activity-scoped selection state shared by the controller and the UI. Setters always or
 * conditionally update the current fields, but post to live data only when isSaveHistory is true.
 * The controller observes those posts and applies them, so a setter with history off just records
 * state silently.
 */
package background;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalsario.video.feature.common.bean.ItemData;

import app.frame.data.ValueSelector;

import tab.Category;

public class ReplaceBackgroundViewModel extends ViewModel {

    public MutableLiveData<ValueSelector> colorLiveData = new MutableLiveData<>();
    public MutableLiveData<ItemData> itemLiveData = new MutableLiveData<>();
    public MutableLiveData<Category> categoryLiveData = new MutableLiveData<>();
    public MutableLiveData<ValueSelector> colorEventLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshLiveData = new MutableLiveData<>();

    ItemData currentItem;
    ValueSelector currentColor;

    public ValueSelector getColor() {
        return currentColor;
    }

    public ItemData getItem() {
        return currentItem;
    }

    public void setColor(ValueSelector color, boolean isSaveHistory) {
        this.currentColor = color;
        if (isSaveHistory) {
            colorLiveData.setValue(color);
        }
    }

    /**
     * With isCurrent false, the item is posted without changing currentItem.
     */
    public void setItem(ItemData item, boolean isSaveHistory, boolean isCurrent) {
        if (isCurrent) {
            this.currentItem = item;
        }
        if (isSaveHistory) {
            itemLiveData.setValue(item);
        }
    }
}
