/*
 * Builds SQL text for message searches. buildWhereClause OR-joins the conditions into one
 * parenthesised group and collects their bound values in matching order. addPrefixToSelection
 * qualifies bare column names when tables are joined. Only column names from Searchfield enter the
 * SQL text; values always travel as parameters.
 */
package com.welbefen.kit.mail.k9.search;

import com.welbefen.kit.mail.k9.Account;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns search conditions into the WHERE clause of a query on the messages table, with the
 * values as parameters.
 */
public final class SqlQueryBuilder {

    private SqlQueryBuilder() {
    }

    /**
     * Appends "(cond OR cond ...)" for the conditions (nothing for none) and their values.
     */
    public static void buildWhereClause(Account account, List<SearchSpecification.SearchCondition> conditions,
            StringBuilder query, List<String> selectionArgs) {
        if (conditions == null || conditions.isEmpty()) {
            return;
        }
        query.append('(');
        for (int i = 0; i < conditions.size(); i++) {
            SearchSpecification.SearchCondition c = conditions.get(i);
            if (i > 0) {
                query.append(" OR ");
            }
            // A null value is searched as the empty string. EQUALS then matches empty columns,
            // while CONTAINS and STARTSWITH match any non-null column.
            String value = c.value == null ? "" : c.value;
            switch (c.attribute) {
                case EQUALS:
                    query.append(c.field.column).append(" = ?");
                    selectionArgs.add(value);
                    break;
                case STARTSWITH:
                    // The value "50%_off" becomes "50\%\_off%", so the user's % and _ match
                    // literally. The ESCAPE clause makes the backslash their escape character.
                    query.append(c.field.column).append(" LIKE ? ESCAPE '\\'");
                    selectionArgs.add(escapeLike(value) + "%");
                    break;
                default:
                    query.append(c.field.column).append(" LIKE ? ESCAPE '\\'");
                    selectionArgs.add("%" + escapeLike(value) + "%");
                    break;
            }
        }
        query.append(')');
    }

    private static String escapeLike(String value) {
        // Backslashes are doubled first; if this ran later, the backslashes just added before %
        // and _ would be doubled too.
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Puts the prefix (e.g. "messages.") before each of the column names where it stands alone
     * in the selection, so that joined tables don't make it ambiguous.
     */
    public static String addPrefixToSelection(String[] columnNames, String prefix, String selection) {
        String result = selection;
        for (String column : columnNames) {
            // The lookbehind skips names that follow a dot or sit inside a longer word, and the
            // lookahead skips longer names. With prefix "messages." and column uid, "uid = ?"
            // becomes "messages.uid = ?", while "m.uid" and "uidx" stay as they are.
            // quoteReplacement keeps any $ or \ in the prefix literal.
            result = result.replaceAll("(?<![\\w.])" + Pattern.quote(column) + "(?!\\w)",
                    Matcher.quoteReplacement(prefix + column));
        }
        return result;
    }
}
