/*
 * Turns typed mail recipients into contacts: text typed into the field becomes a comma-separated
 * list when it ends with a separator, and then each entry is parsed into a MailContact and handed
 * to an AddressBox. A TextWatcher does the parsing, the last text is stored in content, and
 * blank-checked text can be passed on to an external watcher. A suggestion popup backed by
 * MailContactAdapter opens with no typing needed, and its list hides the soft keyboard when
 * touched. Typed text is committed when focus is lost or before the add-contact action, and
 * backspace events are forwarded through a wrapping InputConnection.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.k9.mail.Address;
import com.welbefen.kit.utils.KeyboardUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.MailContactAdapter;

@SuppressLint("AppCompatCustomView")
public class MailAddressAutoComplete extends AutoCompleteTextView {
    private Context context;
    /**
     * Reused buffer for the field's window coordinates, filled each time the drop-down is shown.
     */
    private int[] location = new int[2];
    private ContactSelectListener selectListener;
    private AddressBox addressBox;
    private BackspaceInputConnection inputConnection;
    /**
     * While true, non-blank text changes are also sent to the external watcher; they are sent
     * before separator handling, with the raw text.
     */
    private boolean dispatchEnabled = false;
    private TextWatcher externalWatcher;
    private String content;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String s = charSequence.toString();
            if (dispatchEnabled && externalWatcher != null && !TextUtils.isEmpty(s.trim())) {
                externalWatcher.onTextChanged(charSequence, start, before, count);
            }

            // When the text ends with a full-width semicolon, semicolon, space or full-width
            // comma, every occurrence of that character is replaced, not only the last one.
            if (s.endsWith("；")) {
                s = s.replace("；", ",");
            }
            if (s.endsWith(";")) {
                s = s.replace(";", ",");
            }
            if (s.endsWith(" ")) {
                s = s.replace(" ", ",");
            }
            if (s.endsWith("，")) {
                s = s.replace("，", ",");
            }

            if (!TextUtils.isEmpty(s.trim())) {
                getSelectionEnd();
                if (s.endsWith(",")) {
                    parseAndAddContacts(s);
                }
            }

            // The normalised text is stored, so getmContent returns what the watcher last saw
            // after replacement.
            setmContent(s);

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public MailAddressAutoComplete(Context context) {
        super(context);
        init(context);
    }

    public MailAddressAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MailAddressAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each comma-separated piece becomes one contact. A piece of "name|email" sets both fields.
     * "name|email|id" also marks the contact as a user, and a non-numeric id leaves the user id
     * unset. A piece without "|" is parsed as a mail address, with the address standing
     * in for an empty personal name. Any other part count leaves the contact unfilled.
     */
    private void parseAndAddContacts(String value) {
        if (value == null) {
            return;
        }
        String emailS;
        // Text without a comma is left untouched and not cleared.
        if (value.length() > 0) {
            if (!value.contains(",")) {
                return;
            }
            String[] emails = value.split(",");

            for (int i = 0; i < emails.length; i++) {
                // Empty pieces, such as the one between ",,", are skipped; String.split already
                // drops trailing empty pieces.
                if (null == emails[i] || "".equals(emails[i])) {
                    continue;
                }
                emailS = emails[i];
                MailContact mailContact = new MailContact();
                if (null == emailS || "".equals(emailS)) {
                    continue;
                }else {
                    String[] contacts = emailS.split("\\|");
                    if(null != contacts && contacts.length > 0){
                        switch (contacts.length) {
                            case 1:
                                Address[] addresses = Address.parse(emailS.trim());
                                if(addresses != null && addresses.length > 0) {
                                    Address address = addresses[0];
                                    String personal = address.getPersonal();
                                    if (TextUtils.isEmpty(personal)) {
                                        mailContact.setName(address.getAddress());
                                    } else {
                                        mailContact.setName(personal);
                                    }
                                    mailContact.setEmail(address.getAddress());
                                }
                                break;

                            case 2:
                                mailContact.setName(contacts[0]);
                                mailContact.setEmail(contacts[1]);
                                break;
                            case 3:
                                mailContact.setName(contacts[0]);
                                mailContact.setEmail(contacts[1]);
                                mailContact.setType("user");
                                try {
                                    mailContact.setUser_id(Integer.parseInt(contacts[2]));
                                } catch (NumberFormatException e) {
                                    MXLog.e("mx_app_warning", e);
                                }
                                break;
                        }
                    }
                }

                // Each parsed contact is offered to the address box, which rejects it when an
                // entry with the same email already exists.
                setSpannableText(mailContact);
            }
        }

        // The field is cleared once the contacts have been handed to the address box; this fires
        // the watcher again with empty text, which adds nothing.
        setText("");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void attachPopupTouchListener() {
        try {
            Field mPopupField = AutoCompleteTextView.class.getDeclaredField("mPopup");
            mPopupField.setAccessible(true);
            ListPopupWindow mPopupObject = (ListPopupWindow) mPopupField.get(this);
            if (null != mPopupObject) {
                final ListView listView = mPopupObject.getListView();
                if (null != listView) {
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            KeyboardUtils.hideSoftInputFromContext(getContext());
                            // Returning false lets the list handle the touch as usual after the
                            // keyboard is hidden.
                            return false;
                        }
                    });
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {

        }
    }

    /**
     * The address box is not set here, so setAddressBox must be called before any text is parsed
     * into contacts.
     */
    private void init(Context context) {
        this.context = context;
        addTextChangedListener(textWatcher);
        /**
         * 设置显示提示的字符串阈值，此处设置为零，实现不用搜索就可以显示下拉菜单
         */
        this.setThreshold(0);
        // 设置下拉菜单的背景图片，此处设置为透明色
        this.setDropDownBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.mx_transparent));
        // The click handler reads from this same list object, so it reads whatever the adapter
        // holds in it.
        final List<MailContact> contacts = new ArrayList<>();

        // 设置AutoCompleteTextView的数据源
        MailContactAdapter adapter = new MailContactAdapter(this.context, contacts, this);
        this.setAdapter(adapter);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long l) {
                // An item with a valid email and an id of -1001 commits the pending text and then
                // calls the select listener; an item with a missing or invalid email shows a
                // toast.
                if(!TextUtils.isEmpty(contacts.get(position).getEmail()) && ListLogFormatter.isValidEmail(contacts.get(position).getEmail())) {
                    if (((MailContact) parent.getItemAtPosition(position)).getId() == -1001) {
                        if (selectListener != null) {
                            commitPendingText();
                            selectListener.onAddContactClick();
                        }
                    }
                }else {
                    KitCommonUtils.showToast(MailAddressAutoComplete.this.context, MailAddressAutoComplete.this.context.getResources().getString(R.string.mx_mail_contact_address_config_fail),Toast.LENGTH_LONG);
                }
            }
        });

        // The wrapper has no target until the IME connects in onCreateInputConnection, so a
        // backspace listener can be set at any time after construction.
        inputConnection = new BackspaceInputConnection(null, true);
    }

    /**
     * 计算弹出框的偏移值
     */
    private void updateDropDownOffset() {
        // 获得输入框的位置
        this.getLocationInWindow(this.location);
        // 设置下拉框的偏移值
        this.setDropDownHorizontalOffset(-this.location[0]);
    }

    /**
     * Compares emails with equals on the new contact's email, so a duplicate address is dropped
     * and the existing entry is kept.
     */
    private void setSpannableText(MailContact mailContact) {
        List<MailContact> mailContacts = addressBox.getInputContacts();
        boolean flag = true;
        if(null != mailContacts && mailContacts.size() > 0){
            Iterator iterator = mailContacts.iterator();
            while(iterator.hasNext()){
                final MailContact contact = (MailContact) iterator.next();
                if(mailContact.getEmail().equals(contact.getEmail())){
                    flag = false;
                    break;
                }
            }
        }

        if(!flag){
            return;
        }

        addressBox.addContact(mailContact);
    }

    /**
     * Adding a comma to non-blank text makes the watcher parse it into contacts; blank text is
     * left unchanged.
     */
    public void commitPendingText() {
        if(!"".equals(getText().toString().trim()))
        setText(getText().toString() + ",");
    }

    public String getmContent() {
        return content;
    }

    public ContactSelectListener getmSelectListener() {
        return selectListener;
    }

    public void setAddressBox(AddressBox addressBox) {
        this.addressBox = addressBox;
    }

    /**
     * The connection the framework creates becomes the target of the shared wrapper, and the
     * wrapper is returned, so backspace events reach the listener.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        inputConnection.setTarget(super.onCreateInputConnection(editorInfo));
        return inputConnection;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Pending text is committed before the superclass handles the focus loss, so half-typed
        // addresses become contacts when the user leaves the field.
        if (!focused) {
            commitPendingText();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setBackSpaceLisetener(BackspaceInputConnection.OnBackspaceListener listener) {
        inputConnection.setOnBackspaceListener(listener);
    }

    public void setDispatchWatcher(boolean dispatchEnabled) {
        this.dispatchEnabled = dispatchEnabled;
    }

    public void setSelectListener(ContactSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTextWatcher(TextWatcher externalWatcher) {
        this.externalWatcher = externalWatcher;
    }

    public void setmContent(String content) {
        this.content = content;
    }

    /**
     * The offset is updated before the popup opens, and the touch listener is added after it
     * opens, so the popup's list already exists.
     */
    @Override
    public final void showDropDown() {
        // Shifting the popup left by the field's x position aligns it with the window's left edge:
        // a field at x = 48 gets an offset of -48.
        this.updateDropDownOffset();
        super.showDropDown();
        attachPopupTouchListener();
    }

    public interface ContactSelectListener {
        void onAddContactClick();
    }

}
