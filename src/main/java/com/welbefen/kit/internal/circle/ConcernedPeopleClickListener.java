/*
 * Opens CircleConcernedPeopleUI for one message attribute when the view it is attached to is
 * clicked, passing the attribute in the intent extra "message_attribute_po".
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;

public class ConcernedPeopleClickListener implements View.OnClickListener {

    private final MessageAttributePO messageAttribute;


    public ConcernedPeopleClickListener(MessageAttributePO messageAttribute) {
        this.messageAttribute = messageAttribute;
    }

    @Override
    public void onClick(View v) {
        String TAG = "onClick() called with: v = [" + v + "]";

        // A listener built with a null attribute does nothing on click.
        if (messageAttribute == null) {
            return;
        }
        Context context = v.getContext();
        Intent intent = new Intent(context, CircleConcernedPeopleUI.class);
        intent.putExtra("message_attribute_po", messageAttribute);

        // Starting an activity from a non-Activity context (for example the application context)
        // needs FLAG_ACTIVITY_NEW_TASK; an Activity context opens the screen in its current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }
}
