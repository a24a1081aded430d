/*
 * Holds screen state for the layout feature as LiveData for views to observe, plus plain fields
 * for the selection and the X/Y offsets. Each setter stores the value first and posts to LiveData
 * only when asked. Callers can therefore update silently, for example while the observed view is
 * the source of the change. Offset notifications carry only a true flag, so observers read the
 * actual values through the getters.
 */
package app.layout;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.frame.data.ValueSelector;
import com.jalsario.layout.data.LayoutData;
import com.jalsario.video.feature.common.bean.ItemData;
import tab.Category;

public class LayoutViewModel extends ViewModel {
    public MutableLiveData<LayoutData> layoutData = new MutableLiveData<>();
    public MutableLiveData<Category> categoryItem = new MutableLiveData<>();
    public MutableLiveData<ItemData> itemData = new MutableLiveData<>();

    public MutableLiveData<Boolean> showLoading = new MutableLiveData<>();
    public MutableLiveData<Boolean> showVisible = new MutableLiveData<>();
    public MutableLiveData<Boolean> offsetXChanged = new MutableLiveData<>();
    public MutableLiveData<Boolean> offsetYChanged = new MutableLiveData<>();
    /**
     * Nothing in this class sets offsetCommitted or selectedLiveData; other code posts to them
     * directly.
     */
    public MutableLiveData<Boolean> offsetCommitted = new MutableLiveData<>();

    public MutableLiveData<ValueSelector> selectedLiveData = new MutableLiveData<>();
    public MutableLiveData<ValueSelector> currentLiveData = new MutableLiveData<>();

    /**
     * This field is the current selection. currentLiveData only mirrors it when setSelected is
     * asked to notify.
     */
    ValueSelector selected;

    public ValueSelector getSelected() {
        return selected;
    }

    float offsetY;

    public float getOffsetY() {
        return offsetY;
    }

    float offsetX;

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * LiveData.setValue must be called on the main thread, so a notifying call from a background
     * thread fails.
     */
    public void setSelected(ValueSelector selected, boolean needNotifyDataChange) {
        this.selected = selected;
        if (needNotifyDataChange) {
            currentLiveData.setValue(selected);
        }
    }

    /**
     * The value itself lives in a plain field. offsetYChanged only carries true as a signal, so
     * observers must read the value through getOffsetY.
     */
    public void setOffsetY(float offsetY, boolean needNotifyDataChange) {
        this.offsetY = offsetY;
        if (needNotifyDataChange) {
            offsetYChanged.setValue(true);
        }
    }

    /**
     * Same pattern as setOffsetY: the value lives in the field, and offsetXChanged only signals
     * that it changed.
     */
    public void setOffsetX(float offsetX, boolean needNotifyDataChange) {
        this.offsetX = offsetX;
        if (needNotifyDataChange) {
            offsetXChanged.setValue(true);
        }
    }
}
