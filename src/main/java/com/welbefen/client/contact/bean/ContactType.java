/*
 * The two kinds of picker entry: people and departments.
 */
package com.welbefen.client.contact.bean;

/**
 * What an entry of the org-tree picker is: a person or a department.
 */
public enum ContactType {
    PEOPLE, DEPT
}
