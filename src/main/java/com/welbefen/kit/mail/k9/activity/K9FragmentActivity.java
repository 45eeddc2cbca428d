package com.welbefen.kit.mail.k9.activity;

/**
 * Base of the mail screens that show fragments; the mail theme and action bar come from
 * {@link K9Activity}, fragments from the platform's activity.
 */
public class K9FragmentActivity extends K9Activity {
}
