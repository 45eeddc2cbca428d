/*
 * An immutable description of a custom directory entry: all four values are fixed in the
 * constructor and only read afterwards.
 */
package com.welbefen.kit.api.bean;

/**
 * A root entry the host app adds to the directory (ContactManager.addCustomContactOption): its
 * name, avatar, the key it is reported back with when tapped, and its place among the entries.
 */
public class CustomContactOption {
    private final String name;
    private final String avatar;
    private final String uniqueKey;
    /**
     * order is kept as given, with no range or uniqueness check, so two options may share a place.
     */
    private final int order;

    public CustomContactOption(String name, String avatar, String uniqueKey, int order) {
        this.name = name;
        this.avatar = avatar;
        this.uniqueKey = uniqueKey;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public int getOrder() {
        return order;
    }
}
