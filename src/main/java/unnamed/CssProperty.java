/*
 * Holds one CSS key and value pair; package code fills it through assign, and copy returns a new
 * instance carrying the same two strings.
 */
package unnamed;

import androidx.annotation.NonNull;

public class CssProperty {

    private String key;
    private String value;

    /**
     * Both fields stay null until assign is called, so package callers must assign before the
     * getters are used.
     */
    CssProperty() {
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "CssProperty{"
                + "key='" + key + '\''
                + ", value='" + value + '\''
                + '}';
    }

    @NonNull
    public CssProperty copy() {
        CssProperty copyProperty = new CssProperty();

        copyProperty.assign(key, value);
        return copyProperty;
    }

    void assign(@NonNull final String key, @NonNull final String value) {
        this.key = key;
        this.value = value;

    }
}
