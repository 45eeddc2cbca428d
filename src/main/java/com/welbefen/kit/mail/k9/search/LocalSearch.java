/*
 * A search on local mail with three lists: folder names and account UUIDs, each kept in insertion
 * order without duplicates, and conditions that are OR-ed together the way SqlQueryBuilder joins
 * them. The getters return the live lists, so changes made through them change the search. Being
 * Serializable needs the conditions to be Serializable too, which SearchCondition is.
 */
package com.welbefen.kit.mail.k9.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search of the mail on the device: the folders and accounts it covers, and conditions of
 * which any one must hold.
 */
public class LocalSearch implements SearchSpecification, Serializable {

    public static final String ALL_ACCOUNTS = "allAccounts";

    private final String name;
    private boolean manualSearch;
    private final List<String> folderNames = new ArrayList<>();
    private final List<String> accountUuids = new ArrayList<>();
    private final List<SearchCondition> conditions = new ArrayList<>();

    public LocalSearch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setManualSearch(boolean manualSearch) {
        this.manualSearch = manualSearch;
    }

    public boolean isManualSearch() {
        return manualSearch;
    }

    public void addFolder(String folderName) {
        // contains compares with equals, so adding a name twice keeps one entry; the check takes
        // time linear in the list length.
        if (!folderNames.contains(folderName)) {
            folderNames.add(folderName);
        }
    }

    public List<String> getFolderNames() {
        return folderNames;
    }

    public void addAccountUuid(String uuid) {
        if (!accountUuids.contains(uuid)) {
            accountUuids.add(uuid);
        }
    }

    /** The accounts searched; empty or {@link #ALL_ACCOUNTS} means all. */
    public List<String> getAccountUuids() {
        return accountUuids;
    }

    public boolean searchAllAccounts() {
        // An empty list counts as all accounts, and so does a list like [ALL_ACCOUNTS, "x"].
        return accountUuids.isEmpty() || accountUuids.contains(ALL_ACCOUNTS);
    }

    /** Adds a condition; a message matches when any of them holds. */
    public void or(SearchCondition condition) {
        conditions.add(condition);
    }

    public List<SearchCondition> getConditions() {
        return conditions;
    }
}
