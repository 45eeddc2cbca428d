/*
 * Builds a full-width popup that lists one row per phone number, for choosing which number to
 * call. Each row has a call entry and, for numbers that pass AppUtils.isValidPhone, a second entry
 * that dials the number with a configured prefix. When an entry is tapped, the dial listener
 * registered on MXUIEngine's ContactManager gets the call if there is one; otherwise the system
 * dialer opens. The popup then closes. Tapping the content area, tapping outside, or pressing the
 * Menu key also closes it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactCallPopup extends PopupWindow {
  private Context context;
  private LinearLayout contentLayout = null;

  /**
   * If numbers is null or empty, no rows are added and an empty layout is shown. userId and
   * userName are only handed on to the dial listener.
   */
  public ContactCallPopup(final Context context, final String userId, final String userName, String[] numbers) {
    super(context);
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(context);
    contentLayout = (LinearLayout) inflater.inflate(R.layout.contact_list_menu_layout, null);

    String callText = this.context.getResources().getString(R.string.contact_list_call);
    if (null != numbers && numbers.length > 0) {
      for (int i = 0; i < numbers.length; i++) {
        View itemLayout = inflater.inflate(R.layout.contact_list_menu_item, null);
        // The value is copied to a final local so that each row's listeners capture that row's own
        // number.
        final String number = numbers[i];
        String maskCellphone = AppUtils.maskCellphone(number);

        TextView callNumber = (TextView) itemLayout.findViewById(R.id.callnumber);
        final TextView callPlus = (TextView) itemLayout.findViewById(R.id.callplus);
        // The label shows the masked form, but dialing always uses the unmasked number.
        callNumber.setText(callText + " " + maskCellphone);
        callNumber.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The listener is looked up on each click, so a listener registered after the popup
            // was built is still used.
            ContactManager.ContactDialListener listener = MXUIEngine.getInstance().getContactManager().getDialListener();
            if (null != listener) {
              listener.onDial(ContactCallPopup.this.context, userId, userName, number);
            } else {
              // With no listener and a blank number, nothing is dialed, but the popup is still
              // dismissed below.
              if (null != number && !"".equals(number.trim())) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
                ContactCallPopup.this.context.startActivity(dialIntent);
              }
            }
            dismiss();
          }
        });

        // The prefix entry appears only for a non-blank number that passes isValidPhone, and only
        // if the configured prefix string is non-empty. Otherwise callPlus keeps the visibility
        // set in the item layout.
        if (null != number && !"".equals(number.trim()) && AppUtils.isValidPhone(number)) {
          final String plus = this.context.getString(R.string.mx_config_dial_plus);
          if (null != plus && !"".equals(plus)) {
            callPlus.setVisibility(View.VISIBLE);
            callPlus.setText(this.context.getString(R.string.contact_call_plus) + " " + plus);
            callPlus.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                ContactManager.ContactDialListener listener = MXUIEngine.getInstance().getContactManager().getDialListener();
                if (null != listener) {
                  // The prefix is joined straight onto the trimmed number with no separator, the
                  // same string the tel: URI below uses.
                  listener.onDial(ContactCallPopup.this.context, userId, userName, plus + number.trim());
                } else {
                  if (null != number && !"".equals(number.trim())) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + plus + number.trim()));
                    ContactCallPopup.this.context.startActivity(dialIntent);
                  }
                }
                dismiss();
              }
            });
          }
        }

        // Rows are appended in the same order as the numbers array.
        contentLayout.addView(itemLayout);
      }
    }

    this.setContentView(contentLayout);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.setAnimationStyle(R.style.popup_animation);
    this.setFocusable(true);
    this.setOutsideTouchable(true);
    this.setTouchable(true);
    // A non-null background drawable is what lets a PopupWindow close on outside touches and Back
    // on older platform versions, together with the focusable and outside-touchable flags set
    // above.
    this.setBackgroundDrawable(new BitmapDrawable());
    contentLayout.setClickable(true);
    contentLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // The layout must be focusable in touch mode to receive the key events handled by the listener
    // below.
    contentLayout.setFocusableInTouchMode(true);
    contentLayout.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Menu key is consumed while the popup is showing; returning false lets every
        // other key pass through.
        if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
          dismiss();
          return true;
        }
        return false;
      }
    });
  }
}
