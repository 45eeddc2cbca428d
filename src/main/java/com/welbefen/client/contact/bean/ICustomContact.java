/*
 * Lets the picker hold people and departments in one list and tell them apart by type.
 */
package com.welbefen.client.contact.bean;

/**
 * An entry of the org-tree contact picker: a person (PeopleContact) or a department (DeptContact).
 */
public interface ICustomContact {
    ContactType getContactType();
}
