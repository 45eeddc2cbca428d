/*
 * Shows recipient chips in a wrapping container; tapping a chip opens a menu that mails that
 * recipient or copies their address. Contacts and buttons are kept in parallel, so each button's
 * child index equals its list index. Chip deletion, the click-to-focus handler and keyboard
 * deletion are wired only when editMode is true. Otherwise init disables the input and its key
 * listener consumes every key. An optional Address array from setContactInfos lets resolveAddress
 * replace a contact's email with a matching address before it is mailed or copied.
 */
package com.welbefen.kit.internal.common.view;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressFocusHandler;

public class AddressBoxSimple extends LinearLayout {
    private MailAddressAutoCompleteSimple addressInput;
    private FlexboxLayout contactContainer;
    private List<MailContact> inputContacts = new ArrayList<>();
    private AddressFocusHandler focusHandler;
    private boolean needFocus;
    /**
     * When true, a chip whose email fails validation gets the error background; it starts false.
     */
    private boolean showInvalid = false;
    private boolean editMode = false;
    private Context context;
    /**
     * Indexed by contact loader id in resolveAddress; it starts empty, so lookups fall back to the
     * contact's email.
     */
    private Address[] contactInfos = new Address[0];

    public AddressBoxSimple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public AddressBoxSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AddressBoxSimple(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only the entry whose index equals the contact's loader id can match. Example: for loader id
     * 2, entry 2's address is used when its personal name or address equals the chip name. A null
     * or empty array, an id out of range or a name mismatch yields contact.getEmail().
     */
    private String resolveAddress(MailContact contact) {
        String address = null;
        if (contactInfos != null && contactInfos.length > 0) {
            for (int i = 0; i < contactInfos.length; i++) {
                // An entry counts only if its array index equals the contact's loader id and
                // either its personal name or its address equals the contact name. Its address is
                // then used.
                if (contact.getLoaderId() == i && ((contactInfos[i].getPersonal() != null && contactInfos[i].getPersonal().equals(contact.getName())) || (contactInfos[i].getAddress() != null && contactInfos[i].getAddress().equals(contact.getName())))) {
                    address = contactInfos[i].getAddress();
                    break;
                }
            }
        }

        // 未匹配到时使用联系人的邮箱地址
        if (address == null) {
            address = contact.getEmail();
        }

        return address;
    }

    /**
     * Builds a two-item dialog: item 0 mails the resolved address and any other item copies it.
     * The address is resolved only when an item is picked, so it uses whatever contactInfos holds
     * at that moment.
     */
    private void showContactMenu(final MailContact contact) {
        List<CharSequence> menuChoices = new ArrayList<CharSequence>();
        menuChoices.add(context.getString(R.string.mx_mail_address_box_simple_choose_action_send));
        menuChoices.add(context.getString(R.string.mx_mail_address_box_simple_choose_action_copy));

        CharSequence choices[] = menuChoices.toArray(new CharSequence[menuChoices.size()]);
        AlertDialog.Builder menuBuilder = new AlertDialog.Builder(context).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String address = resolveAddress(contact);

                if (which == 0) {
                    Uri uri = Uri.parse("mailto:" + address);

                    PackageManager pm = context.getPackageManager();
                    Intent mailto = new Intent(Intent.ACTION_SENDTO, uri);
                    mailto.putExtra("com.android.browser.application_id", context.getPackageName());
                    // The check runs on the implicit mailto intent, before the redirect below. If
                    // nothing can handle it, a toast is shown and no activity is started.
                    if (pm.resolveActivity(mailto, 0) == null) {
                        KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                        return;
                    }

                    // 开启邮件功能时，将intent的跳转类改为MessageCompose
                    if (FeatureChecker.getInstance(context).isMailEnabled()) {
                        // 判断是否显示邮件功能
                        if(MXMail.isMailAppEnable(context)){
                            // The intent is sent to MessageCompose only when both the mail feature
                            // and the mail app are enabled, and its mailto data stays attached.
                            mailto.setClass(context, MessageCompose.class);
                        }
                    }
                    context.startActivity(mailto);
                } else {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The address is copied as plain text with an empty label.
                    ClipData clip = ClipData.newPlainText("", address);
                    cmb.setPrimaryClip(clip);
                    KitCommonUtils.showToast(context, "已复制", Toast.LENGTH_LONG);
                }
            }
        });
        menuBuilder.setCancelable(true).show();
    }

    public void getFocuse() {
        if (needFocus) {
            focusHandler.onRequestFocus(this);
        }
    }

    public List<MailContact> getInputContacts() {
        return inputContacts;
    }

    /**
     * Same format as the editable box: quoted name and angle-bracketed email for "user" contacts,
     * bare email for other types, and a trailing comma after each entry.
     */
    public String getText() {
        List<MailContact> addrList = getInputContacts();
        StringBuffer addrBuffer = new StringBuffer();
        for (MailContact item : addrList) {
            String addressStr = null;
            if ("user".equals(item.getType())) {
                addressStr = "\"" + item.getName() + "\"" + " <" + item.getEmail() + ">";
            } else {
                addressStr = item.getEmail();
            }
            addrBuffer.append(addressStr).append(",");
        }
        return addrBuffer.toString();
    }

    /**
     * Unlike the editable box, this never adjusts the input's width. Every chip gets the
     * contact-menu click handler; focus, DEL and long-press deletion are added only in edit mode.
     */
    public void addContact(final MailContact contact) {
        ViewGroup vg = (ViewGroup) View.inflate(context, R.layout.mx_mail_address_btn, null);
        final Button button = vg.findViewById(R.id.compose_addr_view_btn);
        if (showInvalid) {
            // 如果邮箱地址不符合规则显示错误背景
            if (!ListLogFormatter.isValidEmail(contact.getEmail())) {
                button.setBackgroundResource(R.drawable.mx_s_compose_addr_btn_error);
            }
        }

        vg.removeView(button);

        button.setText(contact.getName());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button toBtn = (Button) v;
                // Raises the chip's maximum width to 2000 px and redraws it before the menu opens.
                toBtn.setMaxWidth(2000);
                v.invalidate();
                showContactMenu(contact);
            }
        });

        if (editMode) {
            button.setFocusableInTouchMode(true);
            button.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        button.setSelected(true);
                    } else {
                        button.setSelected(false);
                    }
                }
            });
            button.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (button.isSelected()) {
                            // Child index and list index coincide, so one index removes both.
                            int index = contactContainer.indexOfChild(button);
                            contactContainer.removeView(button);
                            inputContacts.remove(index);
                            focusInput();
                            return true;
                        }
                    }
                    return false;
                }
            });

            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int index = contactContainer.indexOfChild(v);
                    contactContainer.removeView(v);
                    inputContacts.remove(index);

                    return true;
                }
            });
        }

        // Inserted at the list size before the contact joins the list, so the button's child index
        // equals its list index.
        contactContainer.addView(button, inputContacts.size());
        contactContainer.setVisibility(View.VISIBLE);
        inputContacts.add(contact);
    }

    public void clearInput() {
        addressInput.appendSeparator();
    }

    /**
     * Ignored when any comma-separated part already matches a chip, so an existing recipient isn't
     * appended to the input again.
     */
    public void appendText(String emailAddress) {
        if (containsContact(emailAddress)) {
            return;
        }

        addressInput.append(emailAddress);
    }

    /**
     * Same two-step rule as the editable box: an unselected chip only gets focus, a selected one
     * is removed. Negative positions, such as size()-1 with no chips, are ignored.
     */
    public void removeContact(int position) {
        if (position < 0) {
            return;
        }

        Button button = (Button) contactContainer.getChildAt(position);
        if (!button.isSelected()) {
            button.requestFocus();
        } else {
            contactContainer.removeView(button);
            inputContacts.remove(position);
        }
    }

    public void clearInputText() {
        addressInput.setText("");
    }

    /**
     * Splits on commas, skips empty parts, trims each part and compares it with every contact's
     * email and name. Example: "x, y" checks "x" and then "y". Null or empty input gives false.
     */
    public boolean containsContact(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        String[] items = email.split(",");
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            for (MailContact contact : inputContacts) {
                if (item.trim().equals(contact.getEmail()) || item.trim().equals(contact.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Must run after inflation and before other methods. It reads editMode once to choose between
     * opening the keyboard on a click and disabling the input.
     */
    public void init(String name, AddressFocusHandler focusHandler, boolean needFocus, boolean hasMoreExpand) {
        addressInput = (MailAddressAutoCompleteSimple) findViewById(R.id.to_address);
        addressInput.setDropDownBackgroundResource(R.color.mx_transparent);
        this.focusHandler = focusHandler;
        this.needFocus = needFocus;
        addressInput.setAddressBox(this);

        contactContainer = (FlexboxLayout) findViewById(R.id.contact_btn_container);
        ImageView arrowRight = (ImageView) findViewById(R.id.arrow_right);
        if (!hasMoreExpand) {
            arrowRight.setVisibility(GONE);
        }

        TextView tv = (TextView) findViewById(R.id.mail_sent_to_text);
        tv.setText(name);

        if (editMode) {
            this.setOnClickListener(new FocusClickListener());
        } else {
            addressInput.setClickable(false);
            addressInput.setEnabled(false);
        }

        addressInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Outside edit mode every key is consumed, so nothing reaches the input.
                if (!editMode) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // An empty or whitespace-only input turns DEL into deleting the last chip.
                    if ("".equals(addressInput.getText().toString().trim())) {
                        removeContact(inputContacts.size() - 1);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Stores the given array itself and returns it; null is allowed, because resolveAddress checks
     * for it.
     */
    public Address[] setContactInfos(Address[] contactInfos) {
        this.contactInfos = contactInfos;

        return contactInfos;
    }

    /**
     * Unlike the editable box, this ignores edit mode. It returns false at the first email that
     * fails validation, and true for an empty list.
     */
    public boolean isAllValid() {
        for (MailContact addr : inputContacts) {
            if (!ListLogFormatter.isValidEmail(addr.getEmail())) {
                return false;
            }
        }

        return true;
    }

    public void focusInput() {
        addressInput.requestFocus();
    }

    public void setSelectListener(MailAddressAutoCompleteSimple.SelectListener selectListener) {
        addressInput.setSelectListener(selectListener);
    }

    public class FocusClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Focus comes first, then the forced soft keyboard and the input's dropdown.
            addressInput.requestFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(addressInput, InputMethodManager.SHOW_FORCED);
            addressInput.showDropDown();
        }
    }
}
