/*
 * Shows four beauty effects in a horizontal list. onCreate restores the last chosen effect and
 * each effect's level from EffectSettings, and onDestroy writes them back. Taps change the
 * selection and update a BeautyEffectSaveModel. An activity-scoped EffectViewModel carries the
 * level and the show-original switch, and its observers apply the effect only while this page is
 * visible. A visibility signal that arrives before the view exists is remembered and replayed from
 * onViewCreated; onCreate must run first because every later callback reads selectedItem.
 */
package com.welbefen.kit.meetkit.xylink.effect.beauty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirex.sdk.otf.BeautyType;
import com.welbefen.kit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import unnamed.EffectSettings;
import unnamed.EffectViewModel;

/**
 * Lists the beauty effects, applies the selected one and keeps its level.
 */
public class BeautyEffectFragment extends Fragment {

    private static final String TAG = "BeautyEffectFragment";

    private final Logger logger = Logger.getLogger(TAG);

    /**
     * Set by either onAttach overload and used as the ViewModel owner and the adapter's context; a
     * host that is not an AppCompatActivity makes the cast throw.
     */
    private AppCompatActivity activity;
    private RecyclerView recyclerView;
    private BeautyEffectAdapter adapter;

    /**
     * Both this class and FilterEffectFragment fetch EffectViewModel with the activity as owner,
     * so they share one instance; their observers check the visibility hint for that reason.
     */
    private EffectViewModel viewModel;

    /**
     * Filled once in onCreate and passed by reference to the adapter, so flag changes made here
     * appear after notifyDataSetChanged. Index 0 is the none entry, which is the only entry whose
     * level control is disabled.
     */
    private final List<BeautyItem> items = new ArrayList<>();
    /**
     * Non-null once onCreate ends, and the only item whose selected flag is true.
     */
    private BeautyItem selectedItem = null;
    /**
     * In-memory state that clicks and level updates change; it is handed to EffectSettings only in
     * onDestroy.
     */
    private BeautyEffectSaveModel saveModel;

    /**
     * Keeps setUserVisibleHint from using recyclerView before onViewCreated assigns it.
     */
    private boolean viewCreated = false;
    // set when the fragment became visible before its view existed; replayed in onViewCreated
    private boolean pendingUserVisible = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first call builds EffectViewModel through its no-argument constructor; later calls
        // with the same activity return the stored instance.
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(EffectViewModel.class);
        // Smooth starts at level 25 and the other entries start at 0; any level saved for a type
        // replaces these.
        items.add(new BeautyItem("BeautyNone", R.string.str_effect_beauty_none, R.drawable.ic_effect_none_un_focus, R.drawable.ic_effect_none_focus, 0));
        items.add(new BeautyItem("Smooth", R.string.str_effect_beauty_dermabrasion, R.drawable.ic_effect_dermabrasion_un_focus, R.drawable.ic_effect_dermabrasion_focus, 25));
        items.add(new BeautyItem("Whiten", R.string.str_effect_beauty_whitening, R.drawable.ic_effect_whitening_un_focus, R.drawable.ic_effect_whitening_focus, 0));
        items.add(new BeautyItem("Blush", R.string.str_effect_beauty_ruddy, R.drawable.ic_effect_ruddy_un_focus, R.drawable.ic_effect_ruddy_focus, 0));

        saveModel = EffectSettings.getSavedBeautySaveModel();
        if (saveModel != null) {
            // Restores the selection and each item's level together. Example: a saved model with
            // effectType Whiten and effectLevelMap {Smooth=40} selects Whiten at level 0 and
            // raises Smooth from 25 to 40. Types missing from the map keep their starting levels.
            for (BeautyItem item : items) {
                if (item.effectType.equals(saveModel.effectType)) {
                    selectedItem = item;
                }
                Integer level = saveModel.effectLevelMap.get(item.effectType);
                if (level != null) {
                    item.level = level;
                }
            }
        } else {
            logger.info("getSavedBeautySaveModel == null");
            saveModel = new BeautyEffectSaveModel();
        }

        // Covers both a fresh model and a saved effectType that matches no item; each falls back
        // to the none entry and records it as the chosen type.
        if (selectedItem == null) {
            selectedItem = items.get(0);
            saveModel.effectType = selectedItem.effectType;
        }
        selectedItem.selected = true;
        logger.info("init, effectType: " + selectedItem.effectType + ", filterLevel: " + selectedItem.level);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy save beauty model");
        // The only place the model is persisted, so selection and level changes reach
        // EffectSettings only when the fragment is destroyed.
        EffectSettings.saveBeautySaveModel(saveModel);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_effect);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BeautyEffectAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        // Tapping the current selection does nothing. Otherwise the selected flag moves to the
        // tapped item, every row is rebound, and the level control is disabled only for position 0
        // and set to the item's stored level. Example: tapping Blush at position 3 enables the
        // control at 0.
        adapter.setOnItemClickListener((position, item) -> {
            if (item == selectedItem) return;
            selectedItem.selected = false;
            item.selected = true;
            adapter.notifyDataSetChanged();
            selectedItem = item;
            logger.info("select filter item, filterType: " + selectedItem.effectType + ", filterLevel: " + selectedItem.level);
            viewModel.setLevelEnabled(position != 0);
            viewModel.setLevel(selectedItem.level);

            saveModel.effectType = selectedItem.effectType;
            // Choosing none empties the set of active types. Any other choice adds its type to the
            // set and stores its level, so the set gains each distinct type picked since the last
            // none.
            if (saveModel.effectType.equals("BeautyNone")) {
                saveModel.effectiveEffectTypes.clear();
            } else {
                saveModel.effectiveEffectTypes.add(selectedItem.effectType);
                saveModel.effectLevelMap.put(selectedItem.effectType, selectedItem.level);
            }
        });


        // The visibility check stops a level meant for the filter page from being applied here. An
        // accepted level becomes the selected item's level, is stored in the map and is applied at
        // once.
        viewModel.getLevelData().observe(this, level -> {
            if (!getUserVisibleHint()) return;
            selectedItem.level = level;
            saveModel.effectLevelMap.put(selectedItem.effectType, selectedItem.level);
            EffectSettings.applyBeautyEffect(selectedItem.effectType, selectedItem.level);
            logger.info("update effect level, type: " + selectedItem.effectType + ". progress: " + level);
        });
        // While the original is shown, the selected type is applied at level 0; switching back
        // reapplies the level that the level observer keeps current.
        viewModel.getShowOriginalData().observe(this, changed -> {
            if (!getUserVisibleHint()) return;
            if (changed) {
                EffectSettings.applyBeautyEffect(selectedItem.effectType, 0);
            } else {
                EffectSettings.applyBeautyEffect(selectedItem.effectType, selectedItem.level);
            }
        });
        // Set before the replay so the nested setUserVisibleHint call takes the view-ready branch.
        viewCreated = true;
        if (pendingUserVisible) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Points the shared level control at this page: scrolls to the selection, enables the
        // control unless none is selected, and loads the selection's level. A visible signal that
        // arrives before the view exists is only noted. Hiding the page changes nothing.
        if (isVisibleToUser) {
            if (viewCreated) {
                pendingUserVisible = false;
                recyclerView.scrollToPosition(items.indexOf(selectedItem));
                viewModel.setLevelEnabled(items.indexOf(selectedItem) != 0);
                viewModel.setLevel(selectedItem.level);
            } else {
                pendingUserVisible = true;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    /**
     * One ClickHandler serves every row and finds the tapped item through the position stored as
     * the row's tag at bind time.
     */
    static class BeautyEffectAdapter extends RecyclerView.Adapter<BeautyViewHolder> {

        private final Context context;
        private final List<BeautyItem> items;
        private final ClickHandler clickHandler;

        private ItemClickListener listener;

        public BeautyEffectAdapter(Context context, List<BeautyItem> items) {
            this.context = context;
            this.items = items;
            this.clickHandler = new ClickHandler();
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull BeautyViewHolder holder, int position) {
            BeautyItem item = items.get(position);
            // Selected rows show the border, the focused icon and a selected title; other rows
            // hide the border and use the unfocused icon.
            holder.border.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            holder.title.setText(item.titleRes);
            holder.icon.setImageResource(item.selected ? item.selectedIconRes : item.unSelectedIconRes);
            holder.title.setSelected(item.selected);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickHandler);
        }

        @NonNull
        @Override
        public BeautyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_effect_beauty, parent, false);
            return new BeautyViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class ClickHandler implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Taps on rows without an Integer tag, or taps made before a listener is set, are
                // ignored.
                Object o = v.getTag();
                if (o instanceof Integer) {
                    if (listener != null) {
                        int p = (int) o;
                        BeautyItem beauty = items.get(p);
                        listener.onItemClick(p, beauty);
                    }
                }
            }
        }

        interface ItemClickListener {
            void onItemClick(int position, BeautyItem item);
        }

    }

    static class BeautyViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final View border;
        public final TextView title;

        public BeautyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_beauty);
            border = itemView.findViewById(R.id.v_border);
            title = itemView.findViewById(R.id.tv_beauty_title);
        }
    }

    /**
     * effectType is the key used in the save model and passed to EffectSettings. The four-argument
     * constructor leaves level at 25.
     */
    public static class BeautyItem {
        @BeautyType
        public String effectType;
        @StringRes
        public int titleRes;
        @DrawableRes
        public int unSelectedIconRes;
        @DrawableRes
        public int selectedIconRes;
        public boolean selected;
        public int level = 25;

        public BeautyItem(String effectType, int titleRes, int unSelectedIconRes, int selectedIconRes) {
            this.effectType = effectType;
            this.titleRes = titleRes;
            this.unSelectedIconRes = unSelectedIconRes;
            this.selectedIconRes = selectedIconRes;
        }

        public BeautyItem(String effectType, int titleRes, int unSelectedIconRes, int selectedIconRes, int level) {
            this.effectType = effectType;
            this.titleRes = titleRes;
            this.unSelectedIconRes = unSelectedIconRes;
            this.selectedIconRes = selectedIconRes;
            this.level = level;
        }
    }
}
