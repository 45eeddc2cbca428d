package unnamed;

import androidx.databinding.BaseObservable;

/**
 * The data bound to the meeting's special-effects panel (fragment_special_effects, variable
 * "data"); the panel's layout binds none of its fields yet.
 */
public class SpecialEffectsData extends BaseObservable {
}
