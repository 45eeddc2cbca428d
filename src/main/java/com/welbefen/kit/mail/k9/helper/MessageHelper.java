package com.welbefen.kit.mail.k9.helper;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.Address;

/**
 * How messages are shown in lists: who they are from, as seen by the account.
 */
public class MessageHelper {

    private static MessageHelper instance;

    private final Context context;

    private MessageHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MessageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageHelper(context);
        }
        return instance;
    }

    /**
     * True when one of the addresses is the account's own.
     */
    public boolean containsIdentity(Account account, Address[] addresses) {
        return account != null && account.isSelf(addresses);
    }

    /**
     * For a message the account sent, "me" is replaced by who it went to; otherwise the senders'
     * names (or addresses).
     */
    public CharSequence getDisplaySenders(Account account, Address[] from, Address[] to) {
        if (containsIdentity(account, from) && to != null && to.length > 0) {
            return context.getString(R.string.mx_mail_message_list_display_name_me) + " → " + names(to);
        }
        if (from == null || from.length == 0) {
            return context.getString(R.string.mx_mail_message_list_display_name_without_person);
        }
        return names(from);
    }

    private static String names(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address a : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(TextUtils.isEmpty(a.getPersonal()) ? a.getAddress() : a.getPersonal());
        }
        return sb.toString();
    }
}
