package unnamed;

/**
 * Holds the active flag through BooleanBase, together with the options passed in.
 */
public class ToggleSettings extends BooleanBase {
    private ConfigOptions options;

    public ToggleSettings(boolean active, ConfigOptions options) {
        super(active);
        this.options = options;
    }

    public ConfigOptions getOptions() {
        return options;
    }
}
