/*
 * Shows the makeup templates of one feature category in a list and keeps the chosen one in step
 * with an activity-wide view model. The category comes from the fragment arguments; loadFeatures
 * fills the list from the repository, and selections arriving on paramSecondData reload it.
 * shouldSelect, the gate handed to the adapter, either publishes a choice on paramData, opens the
 * subscription screen for pro items, or hands a missing template to the repository with cache,
 * after which onDLTransactionFinish completes the selection. tintData carries 1 when a template is
 * added and 2 when its download ends.
 */
package feature.picker;

import com.jalsario.video.R;

import app.template.MakeupResources;
import app.template.MakeupConfig;

import app.feature.UiHelper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.SelneTix.tools.FileUtil;
import com.hjq.toast.ToastUtils;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.feature.server.respnse.FeatureInfo;
import com.jalsario.video.widget.recyclerView.SmoothRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common2.SubscribeRouter;
import app.common2.LiveEventBus;
import app.common2.SubscriptionPrefs;

import app.makeup4.FeatureRepository;
import app.makeup4.MakeupConfigLoader;

import makeup.ui.BaseFragment;
import makeup.ui.TemplateAdapter;

import app.frame.data.FeatureEntry;
import app.frame.data.FeatureViewModel;

import app.result.ValueHolder;

import events.DownloadResult;

/**
 * 化妆特征选择片段
 *
 * 显示某一特征类型的模板列表，管理模板选中状态、模板下载和重置。
 * 酒窝、雀斑、美人痣会显示对应的标题。
 *
 * @see BaseFragment 基础片段类
 * @see FeatureRepository 特征仓库
 */
public class FeatureSelectionFragment extends BaseFragment<FeatureInfo> implements TemplateAdapter.SelectionGate<FeatureInfo> {

    // UI组件
    SmoothRecyclerView recyclerView;
    TemplateAdapter<FeatureInfo> adapter;

    // 数据管理
    List<FeatureInfo> features;
    FeatureViewModel viewModel;
    /**
     * The currently selected item; loadFeatures defaults it to the first entry and passes its key
     * to the adapter.
     */
    FeatureInfo info;
    Observer<Boolean> loadingObserver;

    /*
     * 选择特征项
     * 代码逻辑说明：
     * 1. 将传入的FeatureInfo设置为当前选中项
     * 2. 使用setValue方法通知所有观察者该特征项已被选中
     * 代码意义：统一管理特征项的选中状态
     */
    private void selectFeature(FeatureInfo info) {
        // Publishes on paramData, not on paramSecondData, which is the stream this fragment
        // listens to.
        this.info = info;
        viewModel.paramData.setValue(FeatureEntry.ofFeature(info, category));
    }

    /*
     * 设置缩略图资源
     * 代码逻辑说明：
     * 1. 有thumbUrl时使用网络地址（resType = 2）
     * 2. 否则若本地文件存在则使用本地路径（resType = 3）
     * 3. 否则若资产中存在则使用资产路径（resType = 0）
     * 代码意义：确定模板缩略图的来源和路径
     */
    private void resolveThumbnail(FeatureInfo info, String time) {
        // Sources are tried in a fixed order and the first match wins; if none matches, resType
        // and resPath keep their earlier values. The file name is time plus .png inside the folder
        // named by the category's template label, either under the configured template directory
        // or among the assets.
        String path = FeatureRepository.getTemplateLabel(category);
        if (!TextUtils.isEmpty(info.thumbUrl)) {
            info.resType = 2;
            info.resPath = info.thumbUrl;
        } else if (FileUtil.exists(MakeupConfig.getInstance().getConfig().getTemplateDir() + path + "/" + time + ".png")) {
            info.resPath = MakeupConfig.getInstance().getConfig().getTemplateDir() + path + "/" + time + ".png";
            info.resType = 3;
        } else if (FileUtil.isFileAvailable(MakeupConfig.getInstance().getConfig().getContext(), time + ".png", path)) {
            info.resPath = path + "/" + time + ".png";
            info.resType = 0;
        }
    }

    /*
     * 检查特征列表是否包含指定模板
     * 代码逻辑说明：
     * 1. 检查模板ID是否为空
     * 2. 遍历特征列表
     * 3. 比较每个特征的key和传入的id
     * 4. 如果找到匹配项返回true
     * 5. 遍历完成后返回false
     * 代码意义：避免重复添加相同的模板
     */
    public static boolean containsFeature(List<FeatureInfo> list, String id) {
        if (TextUtils.isEmpty(id)) return false;
        for (FeatureInfo t : list) {
            // Every item's key must be non-null, since equals is called on it; loadFeatures copies
            // templateName into key for repository items.
            if (t.key.equals(id)) return true;
        }
        return false;
    }

    /**
     * 处理布尔事件变化
     *
     * 值为true时显示提示。
     *
     * @param loading 事件值
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            showTip();
        }
    }

    /**
     * 处理条目更新
     *
     * 条目属于当前特征类型时，更新选中项并重新加载列表。
     *
     * @param entry 特征条目
     */
    private void onResultChanged(FeatureEntry entry) {
        if (entry != null) {
            // Entries for other categories are ignored. When features is already loaded,
            // loadFeatures reuses the list, only adding the entry's template if missing and moving
            // the selection.
            if (category.equals(entry.key)) {
                info = entry.featureInfo;
                loadFeatures();
            }
        }
    }

    /**
     * 处理重置按钮点击
     *
     * 将当前特征类型设置为未选择状态。
     *
     * @param view 重置按钮视图
     */
    private void onResetClicked(View view) {
        // Only publishes a none entry for this category; info itself is not changed here.
        viewModel.paramData.setValue(FeatureEntry.ofNone(category));
    }

    /**
     * 创建片段实例
     * 代码逻辑说明：
     * 1. 创建新的FeatureSelectionFragment实例
     * 2. 将特征ID存储到Bundle中
     * 3. 设置为Fragment的参数
     * 4. 返回配置好的Fragment实例
     * 代码意义：为每个特征类型创建独立的Fragment实例
     */
    public static FeatureSelectionFragment newInstance(String feature) {
        FeatureSelectionFragment fragment = new FeatureSelectionFragment();
        Bundle args = new Bundle();
        args.putString("feature", feature);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * 加载特征列表
     * 代码逻辑说明：
     * 1. 特征列表为空时从FeatureRepository加载
     * 2. 为每个特征设置key、大图标志和名称（name为空时使用title）
     * 3. 对非空模板设置缩略图资源
     * 4. 默认选中第一项
     * 5. 处理当前选中的模板名，结果为空则返回
     * 6. 列表中不包含该模板时新建并添加
     * 7. 更新适配器数据并选中当前特征
     * 代码意义：初始化特征列表并设置当前选中状态
     */
    private void loadFeatures() {
        // The repository is read only when the list is missing or empty; it must then hold at
        // least one item, because the first item becomes the default selection.
        if (features == null || features.isEmpty()) {
            features = FeatureRepository.getInstance().getFeatureInfos(category);
            for (FeatureInfo t : features) {
                // Repository items are keyed by templateName, the same key containsFeature and the
                // adapter match on.
                t.key = t.templateName;
                t.large = true;
                if (TextUtils.isEmpty(t.name)) {
                    t.name = t.title;
                }
                if (!MakeupConfigLoader.isNoneValue(t.templateName)) {
                    resolveThumbnail(t, t.templateName);
                }
            }
            info = features.get(0);
        }

        // The current template's name without its extension; an empty result leaves the adapter
        // untouched.
        String s = MakeupResources.stripExtension(info.templateName);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // A selected template that the list lacks, such as one set from paramSecondData, is
        // appended as a bare item keyed by the stripped name.
        if (!containsFeature(features, s)) {
            FeatureInfo item = new FeatureInfo();
            item.templateName = s;
            item.key = s;
            resolveThumbnail(item, s);
            features.add(item);
        }
        adapter.setItemsWithKey(features, info.key, true);
    }

    @Override
    public boolean shouldSelect(ValueHolder<FeatureInfo> IViewData) {
        // Pro items need an active subscription; otherwise the subscription screen opens and the
        // selection is refused.
        if (IViewData.objectValue.pro && !SubscriptionPrefs.INSTANCE.isSubscribing(getContext())) {
            // 弹出购买
            SubscribeRouter.launchSubscribe(getActivity(), FeatureCodes.nameForKey(category), null);
            return false;
        }

        // A template not yet present is handed to addTemplate with cache and refused for now;
        // onDLTransactionFinish selects it later. tintData 1 is posted only when addTemplate
        // reports success.
        if (!FeatureRepository.hasTemplate(category,IViewData.objectValue.templateName)) {
            register();
            boolean add = FeatureRepository.addTemplate(cache, IViewData.objectValue, category, true);
            if (add) {
                viewModel.tintData.setValue(new ValueHolder<>(1));
            }
            return false;
        }

        selectFeature(IViewData.objectValue);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_selector, container, false);
    }

    /**
     * 处理下载完成事件
     *
     * 从缓存中移除对应模板；下载失败时提示，成功时选中该模板。
     *
     * @param event 下载完成事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadResult event) {
        // Only events for keys held in cache are handled, and removing the key means each download
        // is handled once; both outcomes post tintData 2.
        if (cache != null && event != null && !TextUtils.isEmpty(event.key) && cache.containsKey(event.key)) {
            FeatureInfo cur = cache.remove(event.key);
            if (!event.success) {
                viewModel.tintData.setValue(new ValueHolder<>(2));
                ToastUtils.show(R.string.network_unavailable);
                return;
            }

            adapter.refreshItem(cur.key);
            selectFeature(cur);
            viewModel.tintData.setValue(new ValueHolder<>(2));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A forever observer is not tied to a lifecycle, so it must be removed by hand or it keeps
        // a reference to this fragment.
        if (loadingObserver != null) {
            LiveEventBus.getProState().removeObserver(loadingObserver);
        }
    }

    /*
     * 视图创建完成回调
     * 代码逻辑说明：
     * 1. 调用父类方法初始化基础视图
     * 2. 从Bundle中获取特征ID并设置到category变量
     * 3. 订阅全局布尔事件并处理提示
     * 4. 获取ViewModel并订阅其条目数据
     * 5. 设置重置按钮的点击监听器
     * 6. 为酒窝、雀斑、美人痣设置对应标题
     * 7. 初始化RecyclerView和TemplateAdapter并设置监听器
     * 8. 为美人痣设置特殊的视图类型
     * 9. 加载特征列表并显示
     * 代码意义：完成片段的完整初始化和功能配置
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getString("feature");
        }

        final FeatureSelectionFragment that = this;

        // A recreated view would otherwise add a second forever observer.
        if (loadingObserver != null) {
            LiveEventBus.getProState().removeObserver(loadingObserver);
        }
        loadingObserver = v -> that.onLoadingChanged(v);
        LiveEventBus.getProState().observeForever(loadingObserver);

        // Scoped to the activity, so fragments of the same activity share one FeatureViewModel.
        viewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeatureViewModel.class);
        // The view is the lifecycle owner here, so this observer lasts as long as this view,
        // not as long as the activity.
        viewModel.paramSecondData.observe(getViewLifecycleOwner(), b -> that.onResultChanged(b));

        view.findViewById(R.id.btn_reset).setOnClickListener(v -> that.onResetClicked(v));

        if ("Dimples".equals(category)) {
            ((AppCompatTextView) view.findViewById(R.id.title)).setText(R.string.dimples);
        } else if ("Freckles".equals(category)) {
            ((AppCompatTextView) view.findViewById(R.id.title)).setText(R.string.freckles);
        } else if ("Beauty_mole".equals(category)) {
            ((AppCompatTextView) view.findViewById(R.id.title)).setText(R.string.beautymole);
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        UiHelper.setupRecyclerView(recyclerView);

        adapter = new TemplateAdapter<>(recyclerView);
        // The adapter receives this fragment as its selection gate, so shouldSelect decides each
        // proposed selection.
        adapter.clickListener = this;
        if ("Beauty_mole".equals(category)) {
            adapter.setViewType(TemplateAdapter.VIEW_TYPE_ITEM);
        }
        // Must run after the adapter exists, because loadFeatures passes the list to it.
        loadFeatures();
    }
}
