package com.welbefen.kit.mail.k9.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The WHERE clause a mail search becomes. */
public class SqlQueryBuilderTest {

    @Test
    public void conditionsAreOredWithTheirValuesAsParameters() {
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<>();
        SqlQueryBuilder.buildWhereClause(null, Arrays.asList(
                new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SUBJECT, SearchSpecification.Attribute.CONTAINS, "report"),
                new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER, SearchSpecification.Attribute.STARTSWITH, "bob"),
                new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.FOLDER, SearchSpecification.Attribute.EQUALS, "3")),
                query, args);
        assertEquals("(subject LIKE ? ESCAPE '\\' OR sender_list LIKE ? ESCAPE '\\' OR folder_id = ?)", query.toString());
        assertEquals(Arrays.asList("%report%", "bob%", "3"), args);
    }

    @Test
    public void wildcardsTypedByTheUserAreTakenLiterally() {
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<>();
        SqlQueryBuilder.buildWhereClause(null, Arrays.asList(
                new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SUBJECT, SearchSpecification.Attribute.CONTAINS, "50%_off\\")),
                query, args);
        assertEquals(Arrays.asList("%50\\%\\_off\\\\%"), args);
    }

    @Test
    public void noConditionsAddNothing() {
        StringBuilder query = new StringBuilder("x");
        SqlQueryBuilder.buildWhereClause(null, new ArrayList<>(), query, new ArrayList<>());
        assertEquals("x", query.toString());
    }

    @Test
    public void prefixGoesOnlyOnBareColumnNames() {
        assertEquals("messages.subject = ? AND folders.subject_x = 1 AND t.subject = 2",
                SqlQueryBuilder.addPrefixToSelection(new String[]{"subject"}, "messages.", "subject = ? AND folders.subject_x = 1 AND t.subject = 2"));
    }
}
