/*
 * Builder overrides the AlertDialog.Builder setters to store every value in its own fields instead
 * of handing them to the superclass, and create() applies them to a new MXDialog. An item list is
 * built as a ListView and takes the place of any custom view. fixMXDialogWidthAndShow builds,
 * shows and then widens a dialog.
 */
package com.welbefen.kit.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

/**
 * The kit's alert dialog. Its Builder keeps what the callers set and builds an MXDialog from it;
 * item lists (plain or with the current choice marked) are shown as a list that closes the dialog
 * after the click is reported.
 */
public class MXDialog extends AlertDialog {

    protected MXDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private List<? extends CharSequence> items;
        /**
         * -1 means no marked choice; create() picks the plain list layout for it.
         */
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemsListener;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Builder setTitle(int titleId) {
            // Resource ids are turned into text here and passed to the CharSequence setter, so
            // both paths fill the same field.
            return setTitle(context.getText(titleId));
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        @Override
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // items must not be null; a plain list clears any marked choice left by
            // setCustomSelectedView.
            this.items = Arrays.asList(items);
            this.checkedItem = -1;
            this.itemsListener = listener;
            return this;
        }

        /** A list of choices with the current one marked. */
        public Builder setCustomSelectedView(List<String> items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            // A value of 0 or more marks that row; -1 gives a plain list.
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            return this;
        }

        public Builder setCustomSelectedView(List<String> items, DialogInterface.OnClickListener listener) {
            return setCustomSelectedView(items, -1, listener);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        @Override
        public MXDialog create() {
            final MXDialog dialog = new MXDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                ListView listView = new ListView(context);
                // A marked choice gets radio-button rows; otherwise single-text rows.
                int layout = checkedItem >= 0 ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1;
                listView.setAdapter(new ArrayAdapter<CharSequence>(context, layout, (List<CharSequence>) items));
                if (checkedItem >= 0) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // Both single choice mode and setItemChecked are needed for the mark to show.
                    listView.setItemChecked(checkedItem, true);
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemsListener != null) {
                            // The listener gets the dialog and the row position, then the dialog
                            // closes whatever the listener did.
                            itemsListener.onClick(dialog, position);
                        }
                        dialog.dismiss();
                    }
                });
                // Items take the view slot, so a view set with setView is not shown when items
                // exist.
                dialog.setView(listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            // A button appears only when its text was set; a null listener still gives a button
            // that just closes.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCancelable(cancelable);
            // The same flag controls the back key and taps outside the dialog.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        /** Shows the dialog at 85% of the screen width, so long item texts are not squeezed. */
        public MXDialog fixMXDialogWidthAndShow(Activity activity, Builder builder) {
            // Builds from the builder argument, not from this one.
            MXDialog dialog = builder.create();
            // A dialog cannot be shown on a missing or finishing activity, so it is returned
            // unshown.
            if (activity == null || activity.isFinishing()) {
                return dialog;
            }
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is set after show(), once the window exists; e.g. a 1080 px screen gives 918
            // px.
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
            dialog.getWindow().setAttributes(params);
            return dialog;
        }
    }
}
