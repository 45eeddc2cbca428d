/*
 * Render-prop keys through which the avatar and user-name tag handlers pass parsed values to the
 * span factories. Each key's string name must be distinct, and the private constructor means the
 * class holds only these static fields.
 */
package com.welbefen.kit.internal.markdown;

import io.noties.markwon.Prop;

public class PersonSpanKeys {
    public static final Prop<String> AVATAR_DESTINATION = Prop.of("person-avatar-destination");
    public static final Prop<String> ID = Prop.of("person-id");
    public static final Prop<Integer> FONT_SIZE = Prop.of("person-font-size");
    public static final Prop<Integer> FONT_COLOR = Prop.of("person-font-color");
    public static final Prop<Boolean> FONT_BOLD = Prop.of("person-font-bold");
    public static final Prop<Boolean> FONT_ITALIC = Prop.of("person-font-italic");

    private PersonSpanKeys() {
        //No instance
    }
}
