/*
 * Maps layout resource ids and root-view tags to binding classes for ten layouts, and maps
 * bindable property ids to their names. getLayoutId turns a root tag such as
 * "layout/fragment_waiting_room_0" into a layout resource id. getDataBinder turns that id into a
 * small local number through INTERNAL_LAYOUT_ID_LOOKUP, checks the view's tag against the one
 * expected string, and constructs the matching binding. Ids not found here give 0 or null, and
 * collectDependencies supplies two further mappers for the data binding library to consult. All
 * lookup tables are static, filled once during class initialization and then only read.
 */
package com.welbefen.kit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.databinding.ActivityCreateScheduleLayoutBindingImpl;
import com.welbefen.kit.databinding.ActivityMessageForwardDetailLayoutBindingImpl;
import com.welbefen.kit.databinding.ActivityWebCreateScheduleLayoutBindingImpl;
import com.welbefen.kit.databinding.DialogFaceSettingBindingImpl;
import com.welbefen.kit.databinding.DialogMessageCombineForwardLayoutBindingImpl;
import com.welbefen.kit.databinding.DialogSubtitleSetLayoutBindingImpl;
import com.welbefen.kit.databinding.FragmentSpecialEffectsBindingImpl;
import com.welbefen.kit.databinding.FragmentWaitingRoomBindingImpl;
import com.welbefen.kit.databinding.MxDialogFragmentDateChoiseBindingImpl;
import com.welbefen.kit.databinding.MxEditScheduleViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CollectedBinderMapperTwo;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The local layout constants run from 1 to 10 with no gaps. 0 stays unused because
     * SparseIntArray.get returns 0 for an absent key, and getDataBinder reads 0 as an unknown
     * layout.
     */
    private static final int LAYOUT_ACTIVITYCREATESCHEDULELAYOUT = 1;

    private static final int LAYOUT_ACTIVITYMESSAGEFORWARDDETAILLAYOUT = 2;

    private static final int LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT = 3;

    private static final int LAYOUT_DIALOGFACESETTING = 4;

    private static final int LAYOUT_DIALOGMESSAGECOMBINEFORWARDLAYOUT = 5;

    private static final int LAYOUT_DIALOGSUBTITLESETLAYOUT = 6;

    private static final int LAYOUT_FRAGMENTSPECIALEFFECTS = 7;

    private static final int LAYOUT_FRAGMENTWAITINGROOM = 8;

    private static final int LAYOUT_MXDIALOGFRAGMENTDATECHOISE = 9;

    private static final int LAYOUT_MXEDITSCHEDULEVIEW = 10;

    /**
     * Converts R.layout ids, which are arbitrary resource integers, into the dense constants above
     * so that getDataBinder can switch on them. The capacity of 10 equals the number of entries
     * put below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

    static {
        // A layout added here also needs a tag entry in InnerLayoutIdLookup and a case in
        // getDataBinder. Without the case, the lookup succeeds but the method falls through to the
        // null return.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_schedule_layout, LAYOUT_ACTIVITYCREATESCHEDULELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_forward_detail_layout, LAYOUT_ACTIVITYMESSAGEFORWARDDETAILLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_create_schedule_layout, LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_face_setting, LAYOUT_DIALOGFACESETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_message_combine_forward_layout, LAYOUT_DIALOGMESSAGECOMBINEFORWARDLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_subtitle_set_layout, LAYOUT_DIALOGSUBTITLESETLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_special_effects, LAYOUT_FRAGMENTSPECIALEFFECTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_waiting_room, LAYOUT_FRAGMENTWAITINGROOM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_dialog_fragment_date_choise, LAYOUT_MXDIALOGFRAGMENTDATECHOISE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_edit_schedule_view, LAYOUT_MXEDITSCHEDULEVIEW);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two mappers added: the data binding library's base
        // adapters mapper and another mapper of this program. The library can consult them for
        // layouts and BR ids this class does not know.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new CollectedBinderMapperTwo());
        return result;
    }

    @Override
    public String convertBrIdToString(int id) {
        // SparseArray.get yields null for any id other than 0 and 1, so only the two ids declared
        // in BR resolve; for example, 1 gives "data".
        return InnerBrLookup.brIdMap.get(id);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
                                         int layoutId) {
        // An unknown resource id comes back as 0, skips the whole block and reaches the null
        // return. For example, R.layout.fragment_waiting_room gives 8 and reaches the waiting room
        // case.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read before the switch, so any known layout whose root view has no tag
            // throws instead of returning null.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYCREATESCHEDULELAYOUT: {
                    // Only the exact "_0" tag matches. Calling equals on the literal means a tag
                    // that is not a String simply fails the comparison and leads to the exception.
                    if ("layout/activity_create_schedule_layout_0".equals(tag)) {
                        return new ActivityCreateScheduleLayoutBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for activity_create_schedule_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMESSAGEFORWARDDETAILLAYOUT: {
                    if ("layout/activity_message_forward_detail_layout_0".equals(tag)) {
                        return new ActivityMessageForwardDetailLayoutBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for activity_message_forward_detail_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT: {
                    if ("layout/activity_web_create_schedule_layout_0".equals(tag)) {
                        return new ActivityWebCreateScheduleLayoutBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for activity_web_create_schedule_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFACESETTING: {
                    if ("layout/dialog_face_setting_0".equals(tag)) {
                        return new DialogFaceSettingBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for dialog_face_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGMESSAGECOMBINEFORWARDLAYOUT: {
                    if ("layout/dialog_message_combine_forward_layout_0".equals(tag)) {
                        return new DialogMessageCombineForwardLayoutBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for dialog_message_combine_forward_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSUBTITLESETLAYOUT: {
                    if ("layout/dialog_subtitle_set_layout_0".equals(tag)) {
                        return new DialogSubtitleSetLayoutBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for dialog_subtitle_set_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSPECIALEFFECTS: {
                    if ("layout/fragment_special_effects_0".equals(tag)) {
                        return new FragmentSpecialEffectsBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for fragment_special_effects is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTWAITINGROOM: {
                    if ("layout/fragment_waiting_room_0".equals(tag)) {
                        return new FragmentWaitingRoomBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for fragment_waiting_room is invalid. Received: " + tag);
                }
                case  LAYOUT_MXDIALOGFRAGMENTDATECHOISE: {
                    if ("layout/mx_dialog_fragment_date_choise_0".equals(tag)) {
                        return new MxDialogFragmentDateChoiseBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for mx_dialog_fragment_date_choise is invalid. Received: " + tag);
                }
                case  LAYOUT_MXEDITSCHEDULEVIEW: {
                    if ("layout/mx_edit_schedule_view_0".equals(tag)) {
                        return new MxEditScheduleViewBindingImpl(component, view);
                    }
                    throw new java.lang.IllegalArgumentException("The tag for mx_edit_schedule_view is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutId is not one of the ten layouts mapped above.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0 at once, the same value used for any unknown tag.
        if (tag == null) {
            return 0;
        }
        // The Integer is checked before unboxing. An unknown tag such as "layout/other_0" gives
        // null here and 0 as the result, which is the value getDataBinder treats as no layout.
        Integer tmpVal = InnerLayoutIdLookup.layoutIdMap.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component,
                                         View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, which would otherwise throw.
        if (views == null || views.length == 0) {
            return null;
        }
        // For a known layout, only the first view's tag is checked, and a missing tag throws.
        // Whether or not a tag is present, no binding is built from several views here, and every
        // path returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Because this is a nested holder class, it is initialized only on first use, so brIdMap is
     * built when convertBrIdToString is first called. Its keys 0 and 1 match BR._all and BR.data.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> brIdMap;

        static {
            brIdMap = new SparseArray<String>(2);
            brIdMap.put(0, "_all");
            brIdMap.put(1, "data");
        }
    }

    /**
     * Holds the reverse direction of INTERNAL_LAYOUT_ID_LOOKUP's keys, mapping each root tag of
     * the form "layout/<name>_0" to that layout's resource id. It is built on the first
     * getLayoutId call, since a nested class is initialized only when first used.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> layoutIdMap;

        static {
            layoutIdMap = new HashMap<String, Integer>(10);
            layoutIdMap.put("layout/activity_create_schedule_layout_0", R.layout.activity_create_schedule_layout);
            layoutIdMap.put("layout/activity_message_forward_detail_layout_0", R.layout.activity_message_forward_detail_layout);
            layoutIdMap.put("layout/activity_web_create_schedule_layout_0", R.layout.activity_web_create_schedule_layout);
            layoutIdMap.put("layout/dialog_face_setting_0", R.layout.dialog_face_setting);
            layoutIdMap.put("layout/dialog_message_combine_forward_layout_0", R.layout.dialog_message_combine_forward_layout);
            layoutIdMap.put("layout/dialog_subtitle_set_layout_0", R.layout.dialog_subtitle_set_layout);
            layoutIdMap.put("layout/fragment_special_effects_0", R.layout.fragment_special_effects);
            layoutIdMap.put("layout/fragment_waiting_room_0", R.layout.fragment_waiting_room);
            layoutIdMap.put("layout/mx_dialog_fragment_date_choise_0", R.layout.mx_dialog_fragment_date_choise);
            layoutIdMap.put("layout/mx_edit_schedule_view_0", R.layout.mx_edit_schedule_view);
        }
    }
}
