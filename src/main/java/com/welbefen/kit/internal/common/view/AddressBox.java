/*
 * Shows mail recipients as a wrapping row of chip buttons followed by a free-text input, and keeps
 * a list of contact entities in the same order as the buttons. init must run first: it looks up
 * the input, container, arrow and label views and wires up the delete, backspace and focus
 * handlers. addContact and every delete path change the container and the list together, so a
 * button's child index is kept equal to its list index. After a change, updateInputWidth resizes
 * the input to fill what is left of its row. Edit mode controls chip selection, deletion and the
 * add-contact dropdown, while getText and isAllValid read the list.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressFocusHandler;

public class AddressBox extends LinearLayout {

    private MailAddressAutoComplete addressInput;
    private FlexboxLayout contactContainer;
    /**
     * Contacts in display order; entry i matches the button at child index i of contactContainer,
     * and every removal path relies on that.
     */
    private List<MailContact> inputContacts = new ArrayList<>();
    private AddressFocusHandler focusHandler;
    /**
     * When true, getFocuse hands this box to focusHandler; it is set only by init.
     */
    private boolean needFocus;
    /**
     * Starts true; when false, chips can't be selected or deleted and the add-contact click does
     * nothing.
     */
    private boolean editMode = true;
    private OnClickListener itemClickListener;

    private InputMethodManager inputMethodManager;
    private ExpandListener expandListener;

    private Context context;

    public AddressBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public AddressBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressBox(Context context) {
        this(context, null);
    }

    /**
     * Posted so it runs after the next layout pass, when the container and view have real
     * positions. Free space is measured from view's right edge, or from its left edge when
     * leftPoint is true. Example: with a 300 px container and a button right edge at 220, 80
     * remains, so the input's minimum width becomes 80. A right edge at 290 leaves 10, below
     * MIN_INPUT_WIDTH, so 25 is used. Zero or less takes the full 300.
     */
    private void updateInputWidth(final View view, final boolean leftPoint) {
        contactContainer.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = contactContainer.getWidth();
                int childRight = leftPoint ? view.getLeft() : view.getRight();
                int childWidth = parentWidth - childRight;
                ViewGroup.LayoutParams params = addressInput.getLayoutParams();
                if (childWidth <= 0) {
                    // 子控件占据整个父控件
                    addressInput.setMinimumWidth(parentWidth);
                } else if (childWidth < MIN_INPUT_WIDTH) {
                    // 剩余空间不足，使用最小宽度
                    addressInput.setMinimumWidth(MIN_INPUT_WIDTH);
                } else {
                    addressInput.setMinimumWidth(childWidth);
                }
                // The width is reset to WRAP_CONTENT so the minimum width set above governs,
                // replacing the fixed width set by addContact or the focus handler.
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                addressInput.setLayoutParams(params);
            }
        });
    }

    /**
     * Requires init to have run. The input is first set to a fixed 10 px width; updateInputWidth
     * later sets its real minimum width once the new chip has been laid out.
     */
    public void addContact(final MailContact contact) {
        FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) addressInput.getLayoutParams();
        lp.width = 10;
        addressInput.setLayoutParams(lp);
        ViewGroup vg = (ViewGroup) View.inflate(context, R.layout.mx_mail_address_btn, null);
        final Button button = vg.findViewById(R.id.compose_addr_view_btn);
        // 如果邮箱地址不符合规则显示错误背景
        if (!ListLogFormatter.isValidEmail(contact.getEmail())) {
            button.setBackgroundResource(R.drawable.mx_s_compose_addr_btn_error);
        }
        // The button is detached from its inflated wrapper because a view that already has a
        // parent can't be added to another ViewGroup.
        vg.removeView(button);

        // Focusability is fixed from editMode at the time the chip is added, so a later
        // setEditMode call doesn't change chips already shown.
        if (!editMode) {
            button.setFocusable(false);
            button.setFocusableInTouchMode(false);
        } else {
            button.setFocusableInTouchMode(true);
        }
        button.setText(contact.getName());
        button.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change on a chip also asks the input to take focus; the selected state
                // set below is what the DEL handler checks.
                addressInput.requestFocus();
                if (!editMode) {
                    return;
                }
                if (hasFocus) {
                    button.setSelected(true);
                } else {
                    button.setSelected(false);
                }
            }
        });

        button.setOnClickListener(itemClickListener);

        button.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A DEL press on a selected chip deletes it; the child index is reused as the list
                // index, which holds only while buttons and list stay aligned.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (button.isSelected()) {
                        if (!editMode) {
                            return false;
                        }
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

        // Inserted at the current list size, so the new button lands right after the existing
        // chips; this must happen before inputContacts.add below, or the index would be one too
        // high.
        contactContainer.addView(button, inputContacts.size());
        updateInputWidth(button, false);

        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!editMode) {
                    return true;
                }

                int index = contactContainer.indexOfChild(v);
                contactContainer.removeView(v);
                inputContacts.remove(index);

                return true;
            }
        });

        // Computed after addView, so the container is visible whenever at least one chip exists.
        contactContainer.setVisibility(contactContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // Added only after the button took index size(), which keeps list and buttons aligned.
        inputContacts.add(contact);
    }

    public void clearInput() {
        addressInput.commitPendingText();
    }

    public void getFocuse() {
        if (needFocus) {
            focusHandler.onRequestFocus(this);
        }
    }

    public List<MailContact> getInputContacts() {
        return inputContacts;
    }

    //返回输入框中的内容
    public String getInputText() {
        // Focus is cleared before the input's content is read.
        clearFocus();
        return addressInput.getmContent();
    }

    public OnClickListener getOnAdderssItemClickListener() {
        return itemClickListener;
    }

    /**
     * Each "user" contact becomes its name in double quotes followed by its email in angle
     * brackets, and any other type becomes just the email. Every entry is followed by a comma, so
     * two contacts give "A,B," and an empty list gives an empty string.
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

    public void appendText(String emailAddress) {
        // Spaces are stripped only from non-null input; null is passed to append as is.
        if (emailAddress != null) {
            //去掉邮箱地址中的空格
            emailAddress = emailAddress.replace(" ", "");
        }
        addressInput.append(emailAddress);
    }

    /**
     * Two-step delete: a chip that isn't selected is only given focus, and it is removed only when
     * a call finds it already selected. Negative positions are ignored, such as size()-1 when
     * there are no chips.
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
            // leftPoint is true because the removed button's left edge is where the freed space
            // now starts.
            updateInputWidth(button, true);
        }
    }

    public void clearInputText() {
        addressInput.setText("");
    }

    public void clearAll() {
        // Removes only the first size() children, which are the chips, and leaves the input in the
        // container.
        contactContainer.removeViews(0, inputContacts.size());
        inputContacts.clear();
        addressInput.setText("");
    }

    /**
     * Must be called once the layout is inflated and before any method that touches addressInput
     * or contactContainer.
     */
    public void init(String name, AddressFocusHandler focusHandler, boolean needFocus, boolean hasMoreExpand) {
        addressInput = (MailAddressAutoComplete) findViewById(R.id.to_address);
        addressInput.setDropDownBackgroundResource(R.color.mx_list_bg_contact_dropdown_item);
        this.focusHandler = focusHandler;
        this.needFocus = needFocus;
        addressInput.setAddressBox(this);
        contactContainer = (FlexboxLayout) findViewById(R.id.contact_btn_container);
        contactContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput();
            }
        });

        ImageView arrowRight = (ImageView) findViewById(R.id.arrow_right);
        //根据参数决定是否显示展开箭头
        if (!hasMoreExpand) {
            arrowRight.setVisibility(GONE);
        }
        TextView tv = (TextView) findViewById(R.id.mail_sent_to_text);
        tv.setText(name);
        ImageView addContact = (ImageView) findViewById(R.id.iv_add_contact);
        addContact.setOnClickListener(new AddContactClickListener());

        addressInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only an empty or whitespace-only input turns DEL into deleting the last chip
                    // through removeContact.
                    if ("".equals(addressInput.getText().toString().trim())) {
                        removeContact(inputContacts.size() - 1);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        // The same empty-input rule is applied on the input's backspace callback as well as on DEL
        // key events.
        addressInput.setBackSpaceLisetener(new BackspaceInputConnection.OnBackspaceListener() {
            @Override
            public boolean onBackspace() {
                if ("".equals(addressInput.getText().toString().trim())) {
                    removeContact(inputContacts.size() - 1);
                    return true;
                }
                return false;
            }
        });

        addressInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Width handling applies only while the input's parent is a FlexboxLayout.
                if (!(addressInput.getParent() instanceof FlexboxLayout)) {
                    return;
                }
                int count = contactContainer.getChildCount();
                // A count of 1 means the input is the container's only child, so it spans the full
                // width; otherwise the child just before the input, the last chip, decides the
                // remaining width.
                if (count == 1) {
                    ViewGroup.LayoutParams params = addressInput.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    addressInput.setLayoutParams(params);
                } else {
                    View view = contactContainer.getChildAt(count - 2);
                    updateInputWidth(view, false);
                }
            }
        });
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Outside edit mode the first iteration returns true, so the addresses are never checked. In
     * edit mode it returns false at the first email that fails validation, and true for an empty
     * list.
     */
    public boolean isAllValid() {
        for (MailContact addr : inputContacts) {
            if (!editMode) {
                return true;
            } else if (!ListLogFormatter.isValidEmail(addr.getEmail())) {
                return false;
            }
        }
        return true;
    }

    public void appendSpace() {
        addressInput.append(" ");
    }

    public void focusInput() {
        addressInput.requestFocus();
    }

    /**
     * Makes the input focusable again before requesting focus and forcing the soft keyboard; does
     * nothing while addressInput is still null before init.
     */
    public void showInput() {
        if (addressInput != null && inputMethodManager != null) {
            addressInput.setFocusable(true);
            addressInput.setFocusableInTouchMode(true);
            addressInput.requestFocus();
            inputMethodManager.showSoftInput(addressInput, InputMethodManager.SHOW_FORCED);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnAdderssItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectListener(MailAddressAutoComplete.ContactSelectListener selectListener) {
        addressInput.setSelectListener(selectListener);
    }

    public void setTextChangedListener(TextWatcher textChangedListener) {
        addressInput.setTextWatcher(textChangedListener);
    }

    public void setmExpandAddressBoxListener(ExpandListener expandAddressBoxListener) {
        this.expandListener = expandAddressBoxListener;
    }

    public interface ExpandListener {
        void onExpand();
    }

    public class AddContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dispatch flag is set before the edit-mode check, so it is set even when the
            // click is otherwise ignored. The click then needs a select listener already set
            // through setSelectListener, because its onAddContactClick is called.
            addressInput.setDispatchWatcher(true);
            if (!editMode) {
                return;
            }
            addressInput.showDropDown();
            addressInput.getmSelectListener().onAddContactClick();
        }
    }

    /**
     * Minimum input width in pixels, used when less than this remains on the chip row.
     */
    private static final int MIN_INPUT_WIDTH = 25;
}
