/*
 * Lets the user look up a single person by mobile number. The title bar's right button reads the
 * typed text and accepts it only when it is non-blank and made entirely of digits. It then passes
 * the number to PersonInfoService.searchPeople while a progress dialog shows. On success the first
 * person in the returned list opens in ContactDetailActivity, and a null or empty list shows a
 * "user not exist" toast. The back key and the title's left button both just finish the screen.
 */
package com.welbefen.kit.internal.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactQueryByMobileActivity extends BaseActivity {

    private EditText mobileEditText = null;

    private ImageButton leftButton = null;

    private MXThemeTitleBarButton rightButton = null;

    private TextView titleText = null;

    private PersonInfoService contactService = null;

    private ProgressDialog progressDialog;


    /**
     * The pattern is anchored at both ends, so it matches only when every character is a digit;
     * the star also matches the empty string, e.g. "" gives true and "138a" gives false.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(str);
        if( matcher.find() ) {
            return true;
        } else {
            return false;
        }
    }


    private void initView() {
        LayoutInflater factory = LayoutInflater.from(this);
        RelativeLayout searchLayout = (RelativeLayout) factory.inflate(R.layout.mx_contact_search_mobile, null);
        setContentView(searchLayout);

        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.mx_search_mobile);

        mobileEditText = (EditText) findViewById(R.id.contact_search_account_et);

        rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        rightButton.setText(R.string.mx_search);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEditText.getText().toString();

                // Both checks are needed: isNumeric alone accepts "", and the trim check alone
                // accepts letters; input such as " 138" passes the trim check but fails isNumeric
                // because of the space, so it gets the toast.
                if (!"".equals(mobile.trim()) && isNumeric(mobile)) {

                    // Indeterminate and cancelable by the user; it is dismissed in success and failure.
                    progressDialog = ProgressDialog.show(ContactQueryByMobileActivity.this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_search_in_progress_pls_wait), true, true);

                    // The callback is bound to this activity, and failure dismisses the dialog
                    // before handing the error to ServiceCallback's own failure handling.
                    contactService.searchPeople(mobile, new ServiceCallback(ContactQueryByMobileActivity.this) {

                        @Override
                        public void failure(MXError error) {
                            progressDialog.dismiss();
                            super.failure(error);
                        }

                        @Override
                        public void success(Object result) {
                            progressDialog.dismiss();
                            // The result is used as a raw List and only element 0 is read, so if
                            // several people come back for one number, the first one returned is
                            // shown.
                            List peopleList = (List) result;
                            if (peopleList != null && !peopleList.isEmpty()) {
                                ContactPeople people = (ContactPeople) peopleList.get(0);
                                Intent intent = new Intent(ContactQueryByMobileActivity.this, ContactDetailActivity.class);
                                // These are the same two extras the name search uses to start
                                // ContactDetailActivity.
                                intent.putExtra("person_id", people.getPerson_id());
                                intent.putExtra("searched_person_detail", true);
                                startActivity(intent);
                            }
                            else{
                                KitCommonUtils.showToast(ContactQueryByMobileActivity.this, getString(R.string.mx_toast_user_not_exist), Toast.LENGTH_SHORT);
                            }
                        }

                    });

                } else {
                    KitCommonUtils.showToast(ContactQueryByMobileActivity.this, getString(R.string.mx_toast_please_input_mobile_num), Toast.LENGTH_SHORT);
                }
            }
        });

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        contactService = new PersonInfoService();
    }


    /**
     * Returning true consumes the back key after finish(); any other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

}
