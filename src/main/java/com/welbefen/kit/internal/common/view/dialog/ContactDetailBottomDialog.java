/*
 * Offers the actions for one contact phone number as rows of a bottom sheet: call, call with a
 * configured prefix, call back through the app, copy, send SMS and add to the phone's contacts.
 * onCreate adds the rows in that fixed order, and some appear only under a condition. Calls go
 * through the contact manager's dial listener when one is registered and otherwise dial directly.
 * The call-back and add-to-contacts rows report to the ContactDetailClickListener set through
 * setListener. The number may be null or blank, and several rows check for that before acting.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactDetailBottomDialog extends ContentVerticalBaseBottomDialog{

    private PermissionRequest mPermissionRequest;
    private String mobileNumber;
    private String mCallName;
    private String mCallAvatar;
    private boolean mShowCopySwitch;

    /**
     * Receives the actions this dialog does not perform itself; both methods get the raw,
     * untrimmed number, which may be null.
     */
    public interface ContactDetailClickListener {
        void onAddToMobile(String mobileNumber);
        void onClickDialBack(String number);
    }

    private ContactDetailClickListener mListener;

    /**
     * The context is cast to Activity, so passing any other context, such as an application
     * context, throws ClassCastException here.
     */
    public ContactDetailBottomDialog(@NonNull Context context,String callName,String callAvatar, String mobileNumber,boolean showCopySwitch) {
        super(context);
        mPermissionRequest = new PermissionRequest((Activity)context);
        mCallName = callName;
        mCallAvatar = callAvatar;
        this.mobileNumber = mobileNumber;
        mShowCopySwitch = showCopySwitch;

    }

    private void addCallPhoneTextView(){
        String call = getContext().getResources().getString(R.string.mx_contact_list_call);
        TextView callNumberTextView = makeTextView();
        // A null number still produces the row, labeled with the call text alone.
        callNumberTextView.setText(call.concat(" ").concat(this.mobileNumber == null ? "" : this.mobileNumber));
        callNumberTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A blank number skips dialing, but the tap still closes the sheet.
                if (mobileNumber != null && !"".equals(mobileNumber.trim())) {

                    ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                    if(dialListener!=null){
                        dialListener.onDial(getContext(),mCallName,mCallAvatar,mobileNumber);
                    }else {
                        KitCommonUtils.dialPhone(getContext(),mobileNumber);
                    }

                }
                dismiss();
            }
        });
        addView(callNumberTextView);
    }

    private void addPlusCallNumberTextView() {
        if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
            // As in the contact list dialog, the prefixed row appears only for a non-blank mobile
            // number and a non-empty prefix resource. The dialed string is the prefix followed by
            // the trimmed number, with no space.
            if (ListLogFormatter.isMobileNumber(mobileNumber)) {
                final String plus = getContext().getString(R.string.mx_config_dial_plus);
                if (!"".equals(plus)) {
                    String call = getContext().getResources().getString(R.string.mx_contact_list_call);
                    TextView plusCallNumberTextView = makeTextView();
                    plusCallNumberTextView.setText(call.concat(" ").concat(plus).concat(" ").concat(mobileNumber));
                    plusCallNumberTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Here the sheet is dismissed before dialing, the reverse of the order
                            // in the plain call row.
                            dismiss();
                            ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                            if(dialListener!=null){
                                dialListener.onDial(getContext(),mCallName,mCallAvatar,plus + mobileNumber.trim());
                            }else {
                                KitCommonUtils.dialPhone(getContext(),plus + mobileNumber.trim());
                            }

                        }
                    });
                    addView(plusCallNumberTextView);
                }
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void addWaitCallTextView(){
        // The row is shown only when the stored preference enables wait calls. Its label formats
        // the app name into the menu string.
        boolean weatherSPVIPCallWaitEnableConfigEnable = MXPreferenceEngine.getInstance(getContext()).isDialWaitCallEnable();
        if(weatherSPVIPCallWaitEnableConfigEnable){
            TextView waitCallTextView = makeTextView();
            waitCallTextView.setText(String.format(getContext().getString(R.string.mx_menu_call_with_free), getContext().getString(R.string.mx_app_name)));
            waitCallTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        // Dialing is left to the listener; with none set, the tap only dismisses
                        // the sheet.
                        mListener.onClickDialBack(mobileNumber);
                    }
                    dismiss();
                }
            });
            addView(waitCallTextView);
        }
    }

    private void addCopyTextView() {
        // The copy row exists only when the constructor's showCopySwitch is true.
        if (!mShowCopySwitch) return;

        TextView copyTextView = makeTextView();
        copyTextView.setText(R.string.mx_menu_copy);
        copyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // If the clipboard service is unavailable, the tap does nothing and the sheet
                // stays open.
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("text", mobileNumber));
                    KitCommonUtils.showToastResId(getContext(), R.string.mx_phone_has_copy, Toast.LENGTH_SHORT);
                    dismiss();
                }
            }
        });
        addView(copyTextView);
    }

    private void addSMSTextView() {
        TextView copyTextView = makeTextView();
        copyTextView.setText(R.string.mx_contact_detail_sms);
        copyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
                    // The smsto URI carries the trimmed number, so the messaging app opens with it
                    // as the recipient.
                    Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobileNumber.trim()));
                    getContext().startActivity(it);
                }
                dismiss();
            }
        });
        addView(copyTextView);
    }

    private void addSaveToPhoneTextView() {
        TextView saveToPhoneTextView = makeTextView();
        saveToPhoneTextView.setText(R.string.mx_contact_detail_add_to_mobile);
        saveToPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The sheet closes first, and then the listener gets the number to save.
                if (mListener != null) mListener.onAddToMobile(mobileNumber);
            }
        });
        addView(saveToPhoneTextView);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addCallPhoneTextView();
        addPlusCallNumberTextView();
        addWaitCallTextView();
        addCopyTextView();
        addSMSTextView();
        addSaveToPhoneTextView();
    }

    public void setListener(ContactDetailClickListener mListener) {
        this.mListener = mListener;
    }
}
