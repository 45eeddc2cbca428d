/*
 * Builds a horizontal bar of text buttons for a message TextView and shows it as a popup just
 * above that text. The builder collects the anchor, the gap, the copy switch and the callback;
 * show() then adds one button per action in a fixed order and positions the bar using its measured
 * height. The add-contact button appears only when the whole trimmed text looks like a phone
 * number.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.util.regex.Pattern;

/**
 * A bar of actions shown above a message text: copy (when allowed), forward, collect, add a
 * phone number to the contacts (when the text is one) and close.
 */
public class ActionMenuPopup extends PopupWindow {

    /**
     * A whole-string match of an optional plus, a digit, five or more digits, spaces or hyphens,
     * and a closing digit, so at least seven characters: "555-1234" matches, while "12345" and
     * "call 5551234" do not.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9 -]{5,}[0-9]");

    private ActionMenuPopup(View content) {
        // The final true makes the popup focusable, so it takes key events such as back while it
        // is shown.
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E6333333")));
        // With outside touches allowed and a background set, a touch outside the bar dismisses it.
        setOutsideTouchable(true);
    }

    public static class ActionMenuBuilder {
        private final TextView anchor;
        /**
         * Defaults to 0, which puts the bar right on the text's top edge.
         */
        private float offset;
        private boolean copyEnabled = true;
        private MessageActionCallback callback;

        public ActionMenuBuilder(TextView anchor) {
            this.anchor = anchor;
        }

        /** Distance in dp between the text and the bar. */
        public ActionMenuBuilder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        public ActionMenuBuilder setCopyEnabled(boolean copyEnabled) {
            this.copyEnabled = copyEnabled;
            return this;
        }

        public ActionMenuBuilder setCallback(MessageActionCallback callback) {
            this.callback = callback;
            return this;
        }

        public ActionMenuPopup show() {
            final Context context = anchor.getContext();
            // The text is read once here; every action works on this snapshot even if the TextView
            // changes while the bar is up.
            final CharSequence text = anchor.getText();
            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            final ActionMenuPopup popup = new ActionMenuPopup(bar);
            if (copyEnabled) {
                // Each action dismisses the popup first and only then calls the callback if one
                // was set, so the bar closes even without a callback.
                addAction(bar, R.string.mx_menu_copy, v -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                    popup.dismiss();
                    if (callback != null) {
                        callback.onCopy(v, text);
                    }
                });
            }
            addAction(bar, R.string.mx_forward, v -> {
                popup.dismiss();
                if (callback != null) {
                    callback.onForward(v, text);
                }
            });
            addAction(bar, R.string.mx_collection, v -> {
                popup.dismiss();
                if (callback != null) {
                    callback.onCollect(v, text);
                }
            });
            // Null text skips the check, and trimming lets text with surrounding spaces still
            // match.
            if (text != null && PHONE.matcher(text.toString().trim()).matches()) {
                addAction(bar, R.string.mx_chat_add_contact, v -> {
                    popup.dismiss();
                    if (callback != null) {
                        callback.onAddContact(v, text.toString().trim());
                    }
                });
            }
            addAction(bar, R.string.mx_close, v -> {
                popup.dismiss();
                if (callback != null) {
                    callback.onClose(v);
                }
            });
            // Converts the dp gap to pixels for the screen density and truncates to int, e.g. 8 dp
            // is 16 px at density 2.
            int offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, context.getResources().getDisplayMetrics());
            // The bar has not been laid out yet, so it is measured here without size limits to get
            // its height for the offset below.
            bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // showAsDropDown puts the bar below the anchor; the negative y lifts it by the anchor
            // height, its own height and the gap, so its bottom sits offsetPx above the text's
            // top. E.g. text 100 px, bar 120 px and gap 16 px give y = -236.
            popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + bar.getMeasuredHeight() + offsetPx), Gravity.START);
            return popup;
        }

        private static void addAction(LinearLayout bar, int label, View.OnClickListener listener) {
            TextView action = new TextView(bar.getContext());
            action.setText(label);
            action.setTextColor(Color.WHITE);
            action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Gives each button 10 dp of padding on all sides, converted for the density.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, bar.getResources().getDisplayMetrics());
            action.setPadding(pad, pad, pad, pad);
            action.setOnClickListener(listener);
            bar.addView(action);
        }
    }
}
