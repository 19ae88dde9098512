/*
 * Finds the generated binding class for an inflated layout root by the tag the layout writes on
 * that root, and turns such a tag back into a layout resource id. LAYOUTS serves getLayoutId, and
 * the switch in getDataBinder repeats the same tag strings, so the two lists must be kept
 * identical. BR_NAMES gives convertBrIdToString the variable name for each binding id.
 * collectDependencies adds the base-adapters library mapper to the merged mapper, so that mapper
 * can also resolve that library's layouts.
 */
package cn.wandersnail.bleutility;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.wandersnail.bleutility.databinding.*;
import navovo.blehelper.R;

/**
 * Maps each data-binding layout (its root tag "layout/<name>_0") to its checked-in binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Filled once by the static block and only read afterwards. Its keys must match the case
     * labels in getDataBinder character for character, because a tag found in one list but not the
     * other resolves in one direction only.
     */
    private static final Map<String, Integer> LAYOUTS = new HashMap<>();
    /**
     * A name's position is its binding id, so the order must not change: id 0 is "_all", id 2 is
     * "model", and id 5 is "viewModel".
     */
    private static final String[] BR_NAMES = {"_all", "device", "model", "goods", "history", "viewModel"};

    static {
        // Each key is the tag written on that layout's root view, including the "_0" suffix. For
        // example, "layout/main_activity_0" maps to R.layout.main_activity.
        LAYOUTS.put("layout/active_device_item_0", R.layout.active_device_item);
        LAYOUTS.put("layout/history_activity_0", R.layout.history_activity);
        LAYOUTS.put("layout/main_activity_0", R.layout.main_activity);
        LAYOUTS.put("layout/multi_fast_send_activity_0", R.layout.multi_fast_send_activity);
        LAYOUTS.put("layout/notice_dialog_0", R.layout.notice_dialog);
        LAYOUTS.put("layout/peripheral_init_activity_0", R.layout.peripheral_init_activity);
        LAYOUTS.put("layout/peripheral_mode_activity_0", R.layout.peripheral_mode_activity);
        LAYOUTS.put("layout/peripheral_mode_settings_dialog_0", R.layout.peripheral_mode_settings_dialog);
        LAYOUTS.put("layout/realtime_logs_fragment_0", R.layout.realtime_logs_fragment);
        LAYOUTS.put("layout/scan_filter_dialog_0", R.layout.scan_filter_dialog);
        LAYOUTS.put("layout/services_fragment_0", R.layout.services_fragment);
        LAYOUTS.put("layout/standard_slide_menu_fragment_0", R.layout.standard_slide_menu_fragment);
        LAYOUTS.put("layout/vip_active_activity_0", R.layout.vip_active_activity);
        LAYOUTS.put("layout/vip_goods_item_0", R.layout.vip_goods_item);
        LAYOUTS.put("layout/write_fragment_0", R.layout.write_fragment);
        LAYOUTS.put("layout/write_history_item_0", R.layout.write_history_item);
    }

    /**
     * The choice depends only on the root view's tag, and layoutId is never read. A view without a
     * tag fails with a RuntimeException rather than returning null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Takes the tag's string form. For example, a root tagged "layout/notice_dialog_0" is
        // bound by a new NoticeDialogBindingImpl.
        switch (tag.toString()) {
            case "layout/active_device_item_0":
                return new ActiveDeviceItemBindingImpl(component, view);
            case "layout/history_activity_0":
                return new HistoryActivityBindingImpl(component, view);
            case "layout/main_activity_0":
                return new MainActivityBindingImpl(component, view);
            case "layout/multi_fast_send_activity_0":
                return new MultiFastSendActivityBindingImpl(component, view);
            case "layout/notice_dialog_0":
                return new NoticeDialogBindingImpl(component, view);
            case "layout/peripheral_init_activity_0":
                return new PeripheralInitActivityBindingImpl(component, view);
            case "layout/peripheral_mode_activity_0":
                return new PeripheralModeActivityBindingImpl(component, view);
            case "layout/peripheral_mode_settings_dialog_0":
                return new PeripheralModeSettingsDialogBindingImpl(component, view);
            case "layout/realtime_logs_fragment_0":
                return new RealtimeLogsFragmentBindingImpl(component, view);
            case "layout/scan_filter_dialog_0":
                return new ScanFilterDialogBindingImpl(component, view);
            case "layout/services_fragment_0":
                return new ServicesFragmentBindingImpl(component, view);
            case "layout/standard_slide_menu_fragment_0":
                return new StandardSlideMenuFragmentBindingImpl(component, view);
            case "layout/vip_active_activity_0":
                return new VipActiveActivityBindingImpl(component, view);
            case "layout/vip_goods_item_0":
                return new VipGoodsItemBindingImpl(component, view);
            case "layout/write_fragment_0":
                return new WriteFragmentBindingImpl(component, view);
            case "layout/write_history_item_0":
                return new WriteHistoryItemBindingImpl(component, view);
            // Any tag not listed gives null, so this mapper binds nothing for that view.
            default:
                return null;
        }
    }

    /**
     * Takes the multi-root form used for layouts with several root views. It ignores its arguments
     * and always returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both end up as id 0. For example,
        // "layout/write_fragment_0" gives R.layout.write_fragment, and "layout/unknown_0" gives 0.
        Integer id = tag == null ? null : LAYOUTS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Indexes outside the array give null instead of throwing. For example, 5 gives
        // "viewModel", while -1 and 6 both give null.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each call builds a new list that holds one new library mapper.
        List<DataBinderMapper> result = new ArrayList<>();
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
