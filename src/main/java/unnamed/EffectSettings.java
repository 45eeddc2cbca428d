/*
 * Static holder that forwards beauty and filter choices to the video SDK singleton. It keeps the
 * last saved models in memory only, so they are null until first saved and are lost when the
 * process ends.
 */
package unnamed;

import com.valvirex.sdk.otf.NemoSDK;
import com.welbefen.kit.meetkit.xylink.effect.beauty.BeautyEffectSaveModel;
import com.welbefen.kit.meetkit.xylink.effect.filter.FilterEffectSaveModel;

/**
 * The camera picture's beauty and filter effects: applied through the video SDK, and the user's
 * choices kept for the next time the panel opens (while the app runs).
 */
public final class EffectSettings {

    private static BeautyEffectSaveModel beautySaveModel;
    private static FilterEffectSaveModel filterSaveModel;

    private EffectSettings() {
    }

    public static void applyBeautyEffect(String effectType, int level) {
        NemoSDK.getInstance().setBeautyEffect(effectType, level);
    }

    public static void applyFilterEffect(String effectType, int level) {
        NemoSDK.getInstance().setFilterEffect(effectType, level);
    }

    public static synchronized BeautyEffectSaveModel getSavedBeautySaveModel() {
        return beautySaveModel;
    }

    /**
     * The saved models are guarded by the class lock, so a save on one thread is seen by a later
     * get on another.
     */
    public static synchronized void saveBeautySaveModel(BeautyEffectSaveModel model) {
        beautySaveModel = model;
    }

    public static synchronized FilterEffectSaveModel getSavedFilterSaveModel() {
        return filterSaveModel;
    }

    public static synchronized void saveFilterSaveModel(FilterEffectSaveModel model) {
        filterSaveModel = model;
    }
}
