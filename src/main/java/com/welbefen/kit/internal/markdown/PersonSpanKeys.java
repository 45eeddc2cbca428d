package com.welbefen.kit.internal.markdown;

import unnamed.ConfigOption;

/**
 * Keys that the tag handlers set and the span factories read back from the same props; each name
 * string must stay distinct, and both sides must agree on each key's type.
 */
public class PersonSpanKeys {
    public static final ConfigOption<String> AVATAR_DESTINATION = ConfigOption.of("person-avatar-destination");
    public static final ConfigOption<String> ID = ConfigOption.of("person-id");
    public static final ConfigOption<Integer> FONT_SIZE = ConfigOption.of("person-font-size");
    public static final ConfigOption<Integer> FONT_COLOR = ConfigOption.of("person-font-color");
    public static final ConfigOption<Boolean> FONT_BOLD = ConfigOption.of("person-font-bold");
    public static final ConfigOption<Boolean> FONT_ITALIC = ConfigOption.of("person-font-italic");

    private PersonSpanKeys() {
        //No instance
    }
}
