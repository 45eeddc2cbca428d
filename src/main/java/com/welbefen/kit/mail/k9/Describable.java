package com.welbefen.kit.mail.k9;

/**
 * Something shown by its description: a mail account or a search over accounts.
 */
public interface Describable {
    String getDescription();

    void setDescription(String description);
}
