/*
 * Shows a none entry plus twenty filters in a horizontal list. onCreate restores the last chosen
 * filter and each filter's level from EffectSettings, and onDestroy writes them back. Only one
 * filter is recorded as chosen; its level is stored both in effectLevel and in the per-type map.
 * The fragment shares the activity-scoped EffectViewModel with BeautyEffectFragment, so its level
 * and show-original observers act only while this page is visible. A visibility signal that
 * arrives before the view exists is replayed from onViewCreated.
 */
package com.welbefen.kit.meetkit.xylink.effect.filter;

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

import com.welbefen.kit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import unnamed.EffectSettings;
import unnamed.EffectViewModel;

/**
 * Lists the filter effects, applies the selected one and keeps its level.
 */
public class FilterEffectFragment extends Fragment {

    private static final String TAG = "FilterEffectFragment";

    private final Logger logger = Logger.getLogger(TAG);

    /**
     * Set by either onAttach overload and used as the ViewModel owner and the adapter's context;
     * the cast throws unless the host is an AppCompatActivity.
     */
    private AppCompatActivity activity;
    private RecyclerView recyclerView;

    /**
     * The same instance the beauty page uses, because both request EffectViewModel with the
     * activity as owner.
     */
    private EffectViewModel viewModel;

    /**
     * Filled once in onCreate and shared by reference with the adapter. Index 0 is the none entry
     * at level 0; every other filter starts at 60 except Retro at 100, until saved levels replace
     * them.
     */
    private final List<FilterItem> items = new ArrayList<>();
    /**
     * Non-null after onCreate and the only item whose selected flag is true.
     */
    private FilterItem selectedItem;
    /**
     * In-memory state that clicks and level updates change; it is persisted only in onDestroy.
     */
    private FilterEffectSaveModel saveModel;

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
        // Returns the instance already stored for this activity if one exists, so level and
        // show-original signals are shared across both pages.
        viewModel = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(EffectViewModel.class);
        items.add(new FilterItem("FilterNone", R.string.str_effect_beauty_none, R.drawable.ic_effect_none_un_focus, 0));

        items.add(new FilterItem("Concise", R.string.str_effect_filter_laconic, R.drawable.ic_effect_laconic));
        items.add(new FilterItem("Natural", R.string.str_effect_filter_natural, R.drawable.ic_effect_natural));
        items.add(new FilterItem("Exquisite", R.string.str_effect_filter_exquisite, R.drawable.ic_effect_exquisite));
        items.add(new FilterItem("Peaceful", R.string.str_effect_filter_peaceful, R.drawable.ic_effect_peaceful));
        items.add(new FilterItem("Soft", R.string.str_effect_filter_soft, R.drawable.ic_effect_soft));
        items.add(new FilterItem("LightLuxury", R.string.str_effect_filter_light_luxury, R.drawable.ic_effect_light_luxury));
        items.add(new FilterItem("Youth", R.string.str_effect_filter_youth, R.drawable.ic_effect_youth));
        items.add(new FilterItem("Rain", R.string.str_effect_filter_after_rain, R.drawable.ic_effect_after_rain));
        items.add(new FilterItem("Campus", R.string.str_effect_filter_campus, R.drawable.ic_effect_campus));
        items.add(new FilterItem("Warmth", R.string.str_effect_filter_enthusiasm, R.drawable.ic_effect_enthusiasm));
        items.add(new FilterItem("Refreshing", R.string.str_effect_filter_fresh, R.drawable.ic_effect_fresh));
        items.add(new FilterItem("Galaxy", R.string.str_effect_filter_galaxy, R.drawable.ic_effect_galaxy));
        items.add(new FilterItem("Pure", R.string.str_effect_filter_clear, R.drawable.ic_effect_clear));
        items.add(new FilterItem("Dawn", R.string.str_effect_filter_morning, R.drawable.ic_effect_morning));
        items.add(new FilterItem("Dream", R.string.str_effect_filter_dream, R.drawable.ic_effect_dream));
        items.add(new FilterItem("Highlight", R.string.str_effect_filter_highlight, R.drawable.ic_effect_highlight));
        items.add(new FilterItem("Elegant", R.string.str_effect_filter_elegant, R.drawable.ic_effect_elegant));
        items.add(new FilterItem("Nostalgia", R.string.str_effect_filter_replacement, R.drawable.ic_effect_replacement));
        items.add(new FilterItem("Dark", R.string.str_effect_filter_dark_tone, R.drawable.ic_effect_dark_tone));
        items.add(new FilterItem("Retro", R.string.str_effect_filter_old_film, R.drawable.ic_effect_old_film, 100));

        saveModel = EffectSettings.getSavedFilterSaveModel();
        if (saveModel != null) {
            // Restores the selection and each item's level; effectLevel keeps its loaded value.
            // Example: a saved effectType of Dream with map {Dream=80, Soft=30} selects Dream at
            // 80 and sets Soft to 30, while the other filters stay at 60 (Retro at 100).
            for (FilterItem item : items) {
                if (item.effectType.equals(saveModel.effectType)) {
                    selectedItem = item;
                }
                Integer level = saveModel.effectLevelMap.get(item.effectType);
                if (level != null) {
                    item.level = level;
                }
            }
        } else {
            logger.info("getSavedFilterSaveModel == null");
            saveModel = new FilterEffectSaveModel();
        }
        // Covers a fresh model and a saved effectType that matches no item: the none entry is
        // chosen and its level, 0, is recorded as effectLevel.
        if (selectedItem == null) {
            selectedItem = items.get(0);
            saveModel.effectType = selectedItem.effectType;
            saveModel.effectLevel = selectedItem.level;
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
        logger.info("onDestroy save filter model");
        // The only place the model is persisted, so changes reach EffectSettings only when the
        // fragment is destroyed.
        EffectSettings.saveFilterSaveModel(saveModel);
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
        FilterEffectAdapter adapter = new FilterEffectAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        // Tapping the current selection does nothing. Otherwise the flags move, every row is
        // rebound, and the tapped filter's level is copied into effectLevel and the map. The
        // shared level control is then pointed at that filter. Example: tapping Soft at position 5
        // with no saved level stores Soft=60 and enables the control at 60.
        adapter.setOnItemClickListener((position, item) -> {
            if (item == selectedItem) return;
            selectedItem.selected = false;
            item.selected = true;
            adapter.notifyDataSetChanged();

            selectedItem = item;
            logger.info("select filter item, filterType: " + selectedItem.effectType + ", filterLevel: " + selectedItem.level);
            saveModel.effectType = selectedItem.effectType;
            saveModel.effectLevel = selectedItem.level;
            saveModel.effectLevelMap.put(saveModel.effectType, saveModel.effectLevel);
            viewModel.setLevelEnabled(position != 0);
            viewModel.setLevel(selectedItem.level);
        });


        // The visibility check stops a beauty-page level from being applied as a filter level.
        // Accepted levels update the item, effectLevel and the map, and are applied at once.
        viewModel.getLevelData().observe(this, level -> {
            if (!getUserVisibleHint()) return;
            selectedItem.level = level;
            saveModel.effectLevel = selectedItem.level;
            saveModel.effectLevelMap.put(selectedItem.effectType, level);
            EffectSettings.applyFilterEffect(selectedItem.effectType, selectedItem.level);
            logger.info("update effect level, type: " + selectedItem.effectType + ". progress: " + level);
        });
        // Showing the original switches to the none filter rather than the selected filter at 0;
        // switching back reapplies the selected filter at its stored level.
        viewModel.getShowOriginalData().observe(this, changed -> {
            if (!getUserVisibleHint()) return;
            if (changed) {
                EffectSettings.applyFilterEffect("FilterNone", 0);
            } else {
                EffectSettings.applyFilterEffect(selectedItem.effectType, selectedItem.level);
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
        // Enables the level control unless none is selected, loads the selection's level, and
        // scrolls to the selection. An early visible signal is only noted. Hiding the page changes
        // nothing.
        if (isVisibleToUser) {
            if (viewCreated) {
                pendingUserVisible = false;
                viewModel.setLevelEnabled(items.indexOf(selectedItem) != 0);
                viewModel.setLevel(selectedItem.level);
                recyclerView.scrollToPosition(items.indexOf(selectedItem));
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
     * One ClickHandler serves every row and finds the item through the position stored as the
     * row's tag at bind time.
     */
    static class FilterEffectAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        private final Context context;
        private final List<FilterItem> items;
        private final ClickHandler clickHandler;

        private ItemClickListener listener;

        public FilterEffectAdapter(Context context, List<FilterItem> items) {
            this.context = context;
            this.items = items;
            this.clickHandler = new ClickHandler();
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            FilterItem item = items.get(position);
            holder.border.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            holder.title.setText(item.titleRes);
            // Only the none entry swaps icons on selection, using the shared none drawables; other
            // rows always show their iconRes and mark the selection with the border and title
            // state.
            if (position == 0) {
                holder.icon.setImageResource(item.selected ? R.drawable.ic_effect_none_focus : R.drawable.ic_effect_none_un_focus);
            } else {
                holder.icon.setImageResource(item.iconRes);
            }
            holder.title.setSelected(item.selected);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickHandler);
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_effect_filter, parent, false);
            return new FilterViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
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
                        FilterItem filter = items.get(p);
                        listener.onItemClick(p, filter);
                    }
                }
            }
        }

        interface ItemClickListener {
            void onItemClick(int position, FilterItem item);
        }
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final View border;
        public final TextView title;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_filter);
            border = itemView.findViewById(R.id.v_border);
            title = itemView.findViewById(R.id.tv_filter_title);
        }
    }

    /**
     * effectType is the key used in the save model and passed to EffectSettings. The
     * three-argument constructor leaves level at 60.
     */
    public static class FilterItem {
        public String effectType;
        @StringRes
        public int titleRes;
        @DrawableRes
        public int iconRes;
        public boolean selected;
        public int level = 60;

        public FilterItem(String effectType, int titleRes, int iconRes) {
            this.effectType = effectType;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public FilterItem(String effectType, int titleRes, int iconRes, int level) {
            this.effectType = effectType;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.level = level;
        }
    }
}
