/*
 * Builds and fills the plain list row that the contact and chat lists use, in code rather than
 * from a layout file. bind reuses a row it made before, recognised by its Holder tag, or else
 * creates one, then sets the avatar, texts and check box for the item. name hands callers the name
 * line so they can set styled text after bind.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

/**
 * The row the small contact lists share: an avatar, a name with a second line, and a check box
 * where the list picks people.
 */
final class ContactRows {

    private ContactRows() {
    }

    /**
     * Kept as the row's tag so a recycled row finds its views without searching the view tree.
     */
    private static final class Holder {
        ImageView avatar;
        TextView name;
        TextView detail;
        CheckBox check;
    }

    /**
     * Fills convertView when it is such a row, else a new one. checked null hides the check box;
     * avatarUrl null hides the avatar.
     */
    static View bind(Context context, View convertView, String avatarUrl, boolean showAvatar, String name, String detail, Boolean checked) {
        Holder holder;
        LinearLayout row;
        // A convertView from any other layout lacks the Holder tag and is not reused.
        if (convertView != null && convertView.getTag() instanceof Holder) {
            row = (LinearLayout) convertView;
            holder = (Holder) convertView.getTag();
        } else {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(context, 10);
            row.setPadding(padding, padding, padding, padding);
            holder = new Holder();
            holder.avatar = new ImageView(context);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            holder.name = new TextView(context);
            holder.detail = new TextView(context);
            texts.addView(holder.name);
            texts.addView(holder.detail);
            // Width 0 with weight 1 lets the two texts take whatever space is left between avatar
            // and check box.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new CheckBox(context);
            // Neither clickable nor focusable, so touches go to the list item itself rather than
            // to the box.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            row.addView(holder.check);
            row.setTag(holder);
        }
        // Visibility follows showAvatar alone; an empty avatarUrl shows the default avatar image
        // rather than hiding the avatar.
        holder.avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        if (showAvatar) {
            if (TextUtils.isEmpty(avatarUrl)) {
                holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                KitCommonUtils.displayAvatar(ImageUtil.resolveUrl(avatarUrl), holder.avatar);
            }
        }
        holder.name.setText(name);
        holder.detail.setText(detail);
        // An empty detail hides the second line, so the row keeps only the name line.
        holder.detail.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        holder.check.setVisibility(checked == null ? View.GONE : View.VISIBLE);
        // Written as a null check so a null checked is never unboxed; the state is set on every
        // bind because rows are recycled.
        holder.check.setChecked(checked != null && checked);
        return row;
    }

    /** The name line of a row made by bind. */
    static TextView name(View row) {
        return ((Holder) row.getTag()).name;
    }

    /**
     * Converts dp to pixels with the screen density and truncates; e.g. 10 at density 1.5 gives
     * 15, and 3 at density 1.5 gives 4.5, returned as 4.
     */
    static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
