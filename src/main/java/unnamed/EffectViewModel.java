/*
 * Holds the LiveData that the effects panel and its pages observe: the current level, whether the
 * slider is enabled, and whether the original picture is shown. The level is also kept in a plain
 * int, so getLevel works without observing.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The effects panel's level slider and compare button, shared by the panel and its beauty and
 * filter pages.
 */
public class EffectViewModel extends ViewModel {

    /**
     * Has no value until setLevel or changeLevel runs; the two flags start false.
     */
    private final MutableLiveData<Integer> levelData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> levelEnabled = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> showOriginalData = new MutableLiveData<>(false);
    private int level;

    /** The level the user set on the slider. */
    public MutableLiveData<Integer> getLevelData() {
        return levelData;
    }

    /** Whether the slider applies (not for "none"). */
    public MutableLiveData<Boolean> getLevelEnabledData() {
        return levelEnabled;
    }

    /** True while the user holds the compare button: the picture shows without effect. */
    public MutableLiveData<Boolean> getShowOriginalData() {
        return showOriginalData;
    }

    public void setLevelEnabled(boolean enabled) {
        levelEnabled.setValue(enabled);
    }

    /** The selected effect's level: the page that shows it applies it, and the slider shows it. */
    public void setLevel(int level) {
        // setValue must be called on the main thread, as with any LiveData setValue. The int is
        // updated first, so an observer that calls getLevel sees the new value.
        this.level = level;
        levelData.setValue(level);
    }

    public int getLevel() {
        return level;
    }

    /** The user moved the slider. */
    public void changeLevel(int level) {
        this.level = level;
        levelData.setValue(level);
    }

    public void setShowOriginal(boolean showOriginal) {
        showOriginalData.setValue(showOriginal);
    }
}
