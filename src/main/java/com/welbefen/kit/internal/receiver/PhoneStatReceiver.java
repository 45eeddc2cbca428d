/*
 * Shows a caller-ID overlay for incoming calls whose number matches a stored contact, but only
 * when a user is signed in and call reminders are enabled for that user's current identity.
 * onReceive reads the phone call state on each broadcast. When the phone rings, doCheckPhone runs
 * ContactLookupTask off the main thread, and its result is posted back through a main-looper
 * handler so popPhone can add the overlay if the phone is still ringing. When the call goes
 * off-hook or idle, popPhoneRemove dismisses the overlay through the overlay's own click listener.
 */
package com.welbefen.kit.internal.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheManager;
import unnamed.ContactProvider;

public class PhoneStatReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStatReceiver";
    /**
     * Static so popPhoneRemove can reach the overlay even on a different receiver instance from
     * the one that added it; null when none is showing.
     */
    private static FrameLayout mFloatLayout;
    /**
     * Set on a RINGING broadcast and cleared by outgoing-call broadcasts and popPhoneRemove; the
     * delayed popup checks it so no overlay appears once the call is answered or ended.
     */
    private static boolean ringing = false;
    private static String incomingNumber = null;
    private Context context;
    private TextView phoneName;
    private TextView phoneDesc;
    private WindowManager.LayoutParams wmParams;
    private Handler handler;
    /**
     * Per-instance guard set when a lookup starts, so repeated ringing broadcasts on this instance
     * don't start a second lookup; cleared when the overlay is removed.
     */
    private boolean isPopup = false;
    /**
     * Area code of the current identity, refreshed on each reminder-enabled broadcast and used
     * only for lookups of numbers of six or fewer characters.
     */
    private String areaCode = null;

    @SuppressLint("InflateParams")
    private void popPhone(String phone, CallRemindContact contact) {
        // Without overlay permission nothing is shown and the method returns quietly.
        if (!FloatWindowManager.getInstance().checkPermission(
                context)) {
            return;
        }
        MXLog.log("mxdebug", "[PhoneStatReceiver][popPhone]");
        wmParams = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable, so key input stays with the call screen; no-limits lets the window extend
        // past the screen bounds.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.gravity = Gravity.CENTER;

        LayoutInflater inflater = LayoutInflater.from(context);
        mFloatLayout = (FrameLayout) inflater.inflate(R.layout.mx_phone_call_window, null);


        phoneName = (TextView) mFloatLayout.findViewById(R.id.phone_name);
        phoneDesc = (TextView) mFloatLayout.findViewById(R.id.phone_description);
        // The description is the department name, followed by the title in parentheses when one is
        // set, e.g. department Sales and title Manager give Sales(Manager).
        String phoneDescription = contact.getDept_name() + "";
        if (contact.getTitle() != null && !"".equals(contact.getTitle()))
            phoneDescription += "(" + contact.getTitle() + ")";
        phoneName.setText(contact.getName());
        phoneDesc.setText(phoneDescription);

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Added through the application context's WindowManager, the same service the click
        // listener later removes it from.
        wm.addView(mFloatLayout, wmParams);

        // Tapping the popup removes it from the window
        mFloatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the clicked view itself rather than reading the static field; a failure,
                // such as the view no longer being attached, is caught and printed.
                if (v != null) {
                    try {
                        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        wm.removeView(v);
                        isPopup = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void popPhoneRemove() {
        String layoutState = "[popPhoneRemove]mFloatLayout:" + mFloatLayout;
        MXLog.log("mxdebug", "[PhoneStatReceiver][popPhoneRemove]");
        if (mFloatLayout != null) {
            // Dismissal reuses the click listener, which removes the view from the window manager;
            // the field and ringing are reset afterwards even when no overlay existed.
            mFloatLayout.performClick();
            isPopup = false;
        }
        mFloatLayout = null;
        ringing = false;
    }


    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void doCheckPhone(String phone) {
        // Only the first ringing broadcast handled by this instance starts a lookup; the handler
        // is bound to the main looper so the delayed popup runs on the UI thread.
        if (!isPopup) {
            handler = new Handler(context.getMainLooper());
            isPopup = true;
            ContactLookupTask lookupTask = new ContactLookupTask(phone);
            lookupTask.execute();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // Exceptions anywhere below are caught and printed rather than thrown out of the receiver.
        try {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount == null) return;
            // Reminders are a per-identity setting, keyed by the current identity's id.
            boolean isRemindEnable = MXPreferenceEngine.getInstance(context).isCallRemindEnable(userAccount.getCurrentIdentity().getId());
            if (!isRemindEnable) return;

            MXLog.log("mxdebug", "[PhoneStatReceiver][onReceive]isRemindEnable:{}", isRemindEnable);
            areaCode = userAccount.getCurrentIdentity().getArea_code();
            if (intent.getAction().equals(
                    Intent.ACTION_NEW_OUTGOING_CALL)) {
                // An outgoing call clears ringing so a pending delayed popup won't show.
                ringing = false;
                String phoneNumber = intent
                        .getStringExtra("android.intent.extra.PHONE_NUMBER");
                String callStatus = "call OUT:" + phoneNumber;
            } else {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                MXLog.log("mxdebug", "[PhoneCheckThread]doInBackground:{}", tm.getCallState());
                // Non-outgoing broadcasts are classified by TelephonyManager's current call state,
                // not by the intent's extras.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        ringing = true;
                        // May be null or empty, in which case the lookup returns no contact and
                        // nothing is shown.
                        incomingNumber = intent
                                .getStringExtra("incoming_number");
                        MXLog.log("mxdebug", "[PhoneStatReceiver][onReceive]incoming_number:{}", incomingNumber);
                        try {
                            doCheckPhone(incomingNumber);
                        } catch (Exception e) {
                            MXLog.log("mxdebug", "[PhoneStatReceiver][onReceive]e:{}", e);
                            e.printStackTrace();
                        }
                        String callStatus = "RINGING :" + incomingNumber;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Answering a ringing call, like any off-hook state, dismisses the overlay
                        // and clears ringing.
                        if (ringing) {
                            String callStatuHOOK = "incoming ACCEPT :"
                                    + incomingNumber;
                        }
                        try {
                            popPhoneRemove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        try {
                            popPhoneRemove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a phone number to a stored contact on a background thread and hands any match to
     * the main thread for display.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private class ContactLookupTask extends AsyncTask<Void, Void, CallRemindContact> {

        private String phoneNumber;


        public ContactLookupTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected CallRemindContact doInBackground(Void... voids) {
            CallRemindContact localContact = null;
            try {
                if(TextUtils.isEmpty(phoneNumber)) return localContact;
                MXLog.log("mxdebug", "[PhoneCheckThread]doInBackground phoneNumber:{}", phoneNumber);
                // Dashes are stripped and only the last 11 characters kept, e.g. +8613800138000
                // (14 characters) becomes 13800138000.
                this.phoneNumber = phoneNumber.replaceAll("-", "");

                if (phoneNumber.length() > 11)
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
                // Mobile numbers are matched on a hash of their last eight digits, passed as
                // findContact's second argument; eight digits always fit in an int.
                if (ListLogFormatter.isMobileNumber(phoneNumber)) {
                    String parsePhone = KitCommonUtils.hashIntToCrc(Integer.parseInt(phoneNumber.substring(phoneNumber.length() - 8)));

                    localContact = ContactProvider.getInstance(context).findContact(context, parsePhone, null, null);
                } else if (phoneNumber.length() > 6) {
                    String parsePhone = phoneNumber;
                    if(phoneNumber.length()>=8) parsePhone = phoneNumber.substring(phoneNumber.length() - 8);
                    parsePhone = KitCommonUtils.hashIntToCrc(Integer.parseInt(parsePhone));
                    localContact = ContactProvider.getInstance(context).findContact(context, null, null, parsePhone);
                } else {
                    // Numbers of six or fewer characters are hashed whole and matched together
                    // with the identity's area code.
                    String parsePhone = KitCommonUtils.hashIntToCrc(Integer.parseInt(phoneNumber));
                    localContact = ContactProvider.getInstance(context).findContact(context, null, areaCode, parsePhone);
                }
            }catch (Exception e){
                MXLog.log("mxdebug", "[PhoneStatReceiver][CallRemindContact]e:{}", e);
                e.printStackTrace();
            }

            MXLog.log("mxdebug", "[PhoneStatReceiver][CallRemindContact]localContact:{}", localContact);
            return localContact;
        }

        @Override
        protected void onPostExecute(CallRemindContact localContact) {
            if(localContact!=null){
                try {
                    // Shown after 500 ms, and only if ringing is still true, so a call answered or
                    // ended during the lookup or the delay gets no overlay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ringing) popPhone(phoneNumber, localContact);
                        }
                    }, 500);
                }catch (Exception e){e.printStackTrace();}
            }else{
                MXLog.log("mxdebug", "[PhoneStatReceiver][CallRemindContact] localContact is NULL!");
            }
        }
    }
}
