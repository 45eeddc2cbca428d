/*
 * Dialog button handler whose click only dismisses the dialog it belongs to and changes nothing
 * else; it keeps the MemberLongClickListener handed to it in a field.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

/**
 * "Cancel" on the remove-member dialog: closes it and keeps the member.
 */
class CancelDeleteMemberListener implements DialogInterface.OnClickListener {

    final MemberLongClickListener listener;

    CancelDeleteMemberListener(MemberLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
