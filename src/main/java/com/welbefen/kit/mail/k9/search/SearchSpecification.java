/*
 * A search condition is a message field, a comparison and a value. Each field carries the message
 * table column that SqlQueryBuilder writes into the query text.
 */
package com.welbefen.kit.mail.k9.search;

import java.io.Serializable;

/**
 * What a mail search asks for: conditions on message fields.
 */
public interface SearchSpecification {

    /** The message fields a condition can look at. */
    enum Searchfield {
        SENDER("sender_list"),
        /**
         * Uses the same sender_list column as SENDER, so both produce identical SQL.
         */
        SENDER_NAME("sender_list"),
        SUBJECT("subject"),
        TO("to_list"),
        CC("cc_list"),
        BCC("bcc_list"),
        MESSAGE_CONTENTS("text_content"),
        PREVIEW("preview"),
        FOLDER("folder_id");

        /**
         * Package-private, so SqlQueryBuilder in this package reads it but code outside the
         * package cannot.
         */
        final String column;

        Searchfield(String column) {
            this.column = column;
        }
    }

    /** How a field is compared with the value. */
    enum Attribute {
        CONTAINS,
        EQUALS,
        STARTSWITH
    }

    /**
     * One condition: a field, a comparison and a value.
     */
    class SearchCondition implements Serializable {
        public final Searchfield field;
        public final Attribute attribute;
        public final String value;

        public SearchCondition(Searchfield field, Attribute attribute, String value) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
        }
    }
}
