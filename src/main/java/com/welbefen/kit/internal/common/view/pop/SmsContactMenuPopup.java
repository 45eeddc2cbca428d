/*
 * Builds a menu with one row per phone number, and each row opens an SMS compose screen for its
 * number. Rows are added in array order, each showing the prompt string and the number as
 * formatted by KitCommonUtils; a null or empty array gives a menu with no rows. Tapping the menu
 * background, pressing the Menu key, or tapping any row closes the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

public class SmsContactMenuPopup extends PopupWindow {

  private Context context;
  private LinearLayout layout = null;

  public SmsContactMenuPopup(Context context, String[] phoneNumbers) {
    super(context);
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(this.context);
    layout = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);

    String prompt = this.context.getResources().getString(R.string.mx_contact_list_sms);
    if (phoneNumbers != null && phoneNumbers.length > 0) {
      for (int i = 0; i < phoneNumbers.length; i++) {
        final String number = phoneNumbers[i];
        View item = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
        // Formatting changes only the label; the click handler still uses the raw number captured
        // in number.
        String formatPhoneNumber = KitCommonUtils.formatPhoneNumber(number);
        TextView textView = (TextView) item
            .findViewById(R.id.callnumber);
        textView.setText(prompt + " " + formatPhoneNumber);
        textView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View arg0) {
            // A null or blank number closes the menu without starting anything. Other numbers are
            // trimmed into an "smsto:" URI, so " 123 " becomes smsto:123.
            if (number != null && !"".equals(number.trim())) {
              Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
              context.startActivity(data);
            }
            SmsContactMenuPopup.this.dismiss();
          }
        });
        layout.addView(item);
      }
    }

    setContentView(layout);
    setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    setAnimationStyle(R.style.mx_popup_animation);
    setFocusable(true);
    setOutsideTouchable(true);
    setTouchable(true);
    setBackgroundDrawable(new BitmapDrawable());

    layout.setClickable(true);
    layout.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        dismiss();
      }
    });

    layout.setFocusableInTouchMode(true);
    // The Menu key closes the popup only while it is showing and then consumes the event; any
    // other key is passed on.
    layout.setOnKeyListener(new View.OnKeyListener() {

      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && SmsContactMenuPopup.this.isShowing()) {
          SmsContactMenuPopup.this.dismiss();
          return true;
        } else {
          return false;
        }
      }
    });

  }

}
