/*
 * An AutoCompleteTextView for typing mail recipients, which turns finished entries into contacts
 * held by an AddressBoxSimple. A text watcher checks for a trailing full-width or ASCII semicolon,
 * full-width comma or space and maps it to a comma. Once the text ends with a comma, the text is
 * split into contacts, each is handed to the box given through setAddressBox, and the field is
 * cleared. setAddressBox must therefore be called before any comma-terminated text arrives. Losing
 * focus or picking the item with id -1001 appends a comma, which runs the same parse path through
 * the watcher.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.flexbox.FlexboxLayout;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MailContactAdapter;

public class MailAddressAutoCompleteSimple extends AutoCompleteTextView {

    /**
     * Reused buffer for getLocationInWindow, so computing the dropdown offset allocates nothing.
     */
    private int[] location = new int[2];
    private Context context;

    public MailAddressAutoCompleteSimple(Context context) {
        super(context);
        init(context);
    }

    private AddressBoxSimple addressBox;

    public interface SelectListener {
        void onExtraItemSelected();
    }

    private SelectListener selectListener;

    public MailAddressAutoCompleteSimple(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MailAddressAutoCompleteSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 解析得到收件人邮箱然后显示
     */
    private void parseAndAddContacts(String text) {
        // Text with no comma at all returns early and is left in the field; only comma-containing
        // text is parsed and then cleared.
        if (null == text) {
            return;
        }
        if (text.length() > 0) {
            if (!text.contains(",")) {
                return;
            }
            String[] emails = text.split(",");
            for (int i = 0; i < emails.length; i++) {
                if (emails[i] != null && !"".equals(emails[i])) {
                    String contactSource = emails[i];
                    MailContact contact = new MailContact();
                    if (contactSource != null && !"".equals(contactSource)) {
                        // Each entry is pipe-separated: one field is parsed as a mail address, two
                        // are name|email, three are name|email|userId; with four or more fields
                        // the contact is left unfilled but still handed on at the end.
                        String[] split = contactSource.split("\\|");
                        if (split != null && split.length > 0) {
                            switch (split.length) {
                                case 1:
                                    Address[] addresses = Address.parse(contactSource.trim());
                                    if (addresses != null && addresses.length > 0) {
                                        Address address = addresses[0];
                                        String personal = address.getPersonal();
                                        if (TextUtils.isEmpty(personal)) {
                                            contact.setName(split[0]);
                                        } else {
                                            contact.setName(personal);
                                        }
                                        contact.setLoaderId(i);
                                        contact.setEmail(address.getAddress());
                                    }
                                    break;
                                case 2:
                                    contact.setLoaderId(i);
                                    contact.setName(split[0]);
                                    contact.setEmail(split[1]);
                                    break;
                                case 3:
                                    contact.setLoaderId(i);
                                    contact.setName(split[0]);
                                    contact.setEmail(split[1]);
                                    contact.setType("user");
                                    // A non-numeric third field leaves the user id unset.
                                    try {
                                        contact.setUser_id(Integer
                                                .parseInt(split[2]));
                                    } catch (NumberFormatException e) {
                                        MXLog.e("mx_app_warning", e);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        setSpannableText(contact);
                    }
                }
            }
        }
        // Clearing fires the watcher again with empty text, which the empty check in onTextChanged
        // ignores, so no recursion follows.
        setText("");
    }

    private void init(final Context context) {
        this.context = context;
        addTextChangedListener(textWatcher);
        // The platform raises thresholds below one to one, so suggestions appear after the first
        // typed character.
        setThreshold(0);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                MailContact contact = (MailContact) parent.getItemAtPosition(position);
                // Only the item carrying this sentinel id reacts; the separator is appended before
                // the listener runs, so text typed so far is turned into a contact first.
                if (contact.getId() == -1001) {
                    if (selectListener != null) {
                        appendSeparator();
                        selectListener.onExtraItemSelected();

                    }
                }
            }
        });
        // Falls back to an empty suggestion list when there is no current user or the contact
        // search throws.
        List<MailContact> list = new ArrayList<>();
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            try {
                list = ChatDatabase.getInstance(context).searchMailContacts(currentUser.getCurrentIdentity().getId(), null);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
        setAdapter(new MailContactAdapter(context, list, this));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void updateDropDownOffset() {
        getLocationInWindow(location);
        // Shifts the popup left by the view's window x, e.g. a field at x=120 gets offset -120, so
        // the dropdown lines up with the window's left edge.
        setDropDownHorizontalOffset(-location[0]);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The rewritten string is never written back to the field; it is only used to decide
            // whether to parse and as the parse input.
            String email = s.toString();
            if (email.endsWith("；")) {
                // When the text ends with a separator, every occurrence is replaced, e.g. "a;b;"
                // becomes "a,b,".
                email = email.replace("；", ",");
            }

            if (email.endsWith(";")) {
                email = email.replace(";", ",");
            }

            if (email.endsWith(" ")) {
                try {
                    // 如果输入的是空格，则不全
                    StringBuilder sb = new StringBuilder(email);
                    // Only the trailing space becomes a comma, so "Ann Lee " becomes "Ann Lee,"
                    // and keeps the inner space.
                    int lastSpace = email.lastIndexOf(" ");
                    sb.replace(lastSpace, lastSpace + 1, ",");
                    email = sb.toString();
                } catch (Exception e) {
                    email = email.replace(" ", ",");
                }
            }

            if (email.endsWith("，")) {
                email = email.replace("，", ",");
            }

            if (!TextUtils.isEmpty(email.trim())) {
                getSelectionEnd();
                if (email.endsWith(",")) {
                    parseAndAddContacts(email);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The parent is cast to FlexboxLayout on every change, so this view must sit directly
            // inside one or a ClassCastException follows.
            final View tempView = new View(context);
            tempView.setVisibility(View.GONE);
            ((FlexboxLayout) MailAddressAutoCompleteSimple.this.getParent()).addView(tempView);
            ((FlexboxLayout) MailAddressAutoCompleteSimple.this.getParent()).removeView(tempView);//刷新布局高度
        }
    };

    private void setSpannableText(MailContact contact) {
        addressBox.addContact(contact);
    }

    public void appendSeparator() {
        // Whitespace-only or empty text gets no comma; otherwise setText with the comma triggers
        // the watcher, which parses and clears the field.
        if (!"".equals(getText().toString().trim())) {
            setText(getText().toString() + ",");
        }
    }

    public void setAddressBox(AddressBoxSimple addressBox) {
        this.addressBox = addressBox;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Runs before super so that pending text is committed as a contact when the user leaves
        // the field.
        if (!focused) {
            appendSeparator();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public final void showDropDown() {
        // An already open popup is left as is; otherwise the offset is recomputed first, since the
        // field may have moved inside the flex layout.
        if (isPopupShowing()) {
            return;
        }
        updateDropDownOffset();
        super.showDropDown();
    }

}
