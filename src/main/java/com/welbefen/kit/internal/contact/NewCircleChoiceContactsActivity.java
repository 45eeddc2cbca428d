package com.welbefen.kit.internal.contact;

import com.welbefen.kit.ui.contacts.MXContactsActivity;

/**
 * The contact picker for the members of a new circle group; it hands back what MXContactsActivity
 * picks.
 */
public class NewCircleChoiceContactsActivity extends MXContactsActivity {
}
