/*
 * Shared holder of observable state for the feature screens. Each field is a final MutableLiveData
 * that one component sets and others observe, and several come in first and second pairs (look
 * selection, classify, param, contour, item). The class has no methods, so every update goes
 * straight through the public fields, and each holds no value until something sets it.
 */
package app.frame.data;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.color.ColorSelection;
import app.result.ValueHolder;

import com.jalsario.video.feature.common.bean.ItemFeature;
import com.jalsario.video.feature.makeup.visual.contour.ContourParameter;

public class FeatureViewModel extends ViewModel {

    public final MutableLiveData<String> titleData = new MutableLiveData<>();

    public final MutableLiveData<String> subtitleData = new MutableLiveData<>();

    public final MutableLiveData<LookSelection> lookSelectionData = new MutableLiveData<>();

    public final MutableLiveData<LookSelection> lookSelectionSecondData = new MutableLiveData<>();

    public final MutableLiveData<PairValue> classifyFirstData = new MutableLiveData<>();

    public final MutableLiveData<PairValue> classifySecondData = new MutableLiveData<>();

    public final MutableLiveData<ItemState> itemStateData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> visibleData = new MutableLiveData<>();

    /**
     * Both param fields carry FeatureEntry records, so observers must check the entry's kind to
     * know which payload is set.
     */
    public final MutableLiveData<FeatureEntry> paramData = new MutableLiveData<>();

    public final MutableLiveData<FeatureEntry> paramSecondData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> enabledData = new MutableLiveData<>();

    public final MutableLiveData<ColorSelection> styleData = new MutableLiveData<>();

    public final MutableLiveData<ContourParameter> contourData = new MutableLiveData<>();

    public final MutableLiveData<ContourParameter> contourSecondData = new MutableLiveData<>();

    public final MutableLiveData<ItemFeature> itemData = new MutableLiveData<>();

    public final MutableLiveData<ItemFeature> itemSecondData = new MutableLiveData<>();

    public final MutableLiveData<ValueHolder> tintData = new MutableLiveData<>();


    public final MutableLiveData<LookSelection> lookData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
}
