/*
 * Shows the add-contact menu and sends the user to the screen for each entry. initView inflates
 * the layout, shows or hides entries based on kit configuration and the contact manager, and loads
 * the entry icons. onCreate then gives each entry a click handler. initView must run before those
 * handlers are attached, because it assigns both the layout fields and permissionRequest that they
 * use. The directory entry asks for storage write permission first, then tries a custom activity
 * named by a string resource before falling back to MXContactsActivity.
 */
package com.welbefen.kit.internal.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ContactRepository;

public class AddPersonalContactActivity extends BaseActivity {

    /**
     * Opens ContactQueryByNameActivity; it is shown only when the add-new-friend entry is hidden.
     */
    private RelativeLayout searchByNameLayout = null;
    /**
     * Opens ContactQueryByStarActivity; it is visible only when the kit configuration reports
     * isContactOcu.
     */
    private RelativeLayout findStarFriendLayout = null;
    /**
     * Opens the colleague directory after a permission request; it is visible only when
     * isContactCompany is set.
     */
    private RelativeLayout searchContactsLayout = null;

    /**
     * Opens ContactQueryByAnyActivity; it replaces searchByNameLayout when the contact manager
     * enables adding new friends.
     */
    private RelativeLayout addNewFriendLayout = null;

    private ImageButton titleLeftButton = null;

    /**
     * Shown together with addNewFriendLayout and hidden otherwise.
     */
    private View friendDivider;

    private ImageView searchNameIcon;
    private ImageView addPublicNumIcon;
    private ImageView addCompanyIcon;
    private ImageView addNewFriendIcon;
    /**
     * Created in initView and used only by the directory entry's click handler.
     */
    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listeners below, because it sets the content view and assigns every
        // layout field they dereference.
        initView();
        searchByNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(AddPersonalContactActivity.this,ContactQueryByNameActivity.class);
                startActivity(addIntent);
            }
        });
        findStarFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(AddPersonalContactActivity.this,ContactQueryByStarActivity.class);
                startActivity(addIntent);
            }
        });
        searchContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The directory opens only from onGranted. onDenied does nothing, and a rationale
                // case shows a dialog built from the denied permission names.
                permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // launch new activity
                        String customContactActivity = ResourceUtils.getStringByName(AddPersonalContactActivity.this,
                                "mx_contact_activity_custom");
                        // The same params, starting at department ID 0, go to either the custom
                        // screen or the built-in one.
                        ContactsParams params = new ContactsParams.Builder().setStartDeptID(0).build(AddPersonalContactActivity.this);

                        // launchCustomActivity returns false for a blank resource or a class that
                        // cannot be started, and the built-in MXContactsActivity opens instead.
                        if (!launchCustomActivity(AddPersonalContactActivity.this, customContactActivity, params)) {
                            MXContactsActivity.startContactActivity(AddPersonalContactActivity.this, params);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(AddPersonalContactActivity.this,PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });

            }
        });
        addNewFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(AddPersonalContactActivity.this,ContactQueryByAnyActivity.class);
                startActivity(addIntent);
            }
        });
    }

    private void initView() {
        // Built before any click can happen, so the directory handler always finds it assigned.
        permissionRequest = new PermissionRequest(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.mx_contact_search_main, null);
        setContentView(view);
        TextView titleTextView = (TextView) findViewById(R.id.title_name);
        titleTextView.setText(R.string.mx_top_right_add_contact);

        searchByNameLayout = (RelativeLayout) findViewById(R.id.search_by_name);
        findStarFriendLayout = (RelativeLayout) findViewById(R.id.find_more_star_friend);
        searchContactsLayout = (RelativeLayout) findViewById(R.id.search_contacts);
        addNewFriendLayout = (RelativeLayout) findViewById(R.id.search_add_new_friend);

        friendDivider = findViewById(R.id.view_mx_contact_search_main_friend_divider);
        // Both feature flags are read again on every onCreate, so a configuration change shows up
        // the next time the screen opens.
        if (MXKit.getInstance().getKitConfiguration().isContactCompany()) {
            searchContactsLayout.setVisibility(View.VISIBLE);
        } else {
            searchContactsLayout.setVisibility(View.GONE);
        }
        if (MXKit.getInstance().getKitConfiguration().isContactOcu()) {
            findStarFriendLayout.setVisibility(View.VISIBLE);
        } else {
            findStarFriendLayout.setVisibility(View.GONE);
        }

        // Exactly one of the add-new-friend and search-by-name entries is visible, and the divider
        // follows the add-new-friend entry.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)) {
            addNewFriendLayout.setVisibility(View.VISIBLE);
            searchByNameLayout.setVisibility(View.GONE);
            friendDivider.setVisibility(View.VISIBLE);
        } else {
            addNewFriendLayout.setVisibility(View.GONE);
            searchByNameLayout.setVisibility(View.VISIBLE);
            friendDivider.setVisibility(View.GONE);
        }

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        // The title's back button and the hardware back key both just finish this activity.
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchNameIcon = (ImageView) findViewById(R.id.search_name_icon);
        addPublicNumIcon = (ImageView) findViewById(R.id.mx_add_public_num);
        addCompanyIcon = (ImageView) findViewById(R.id.mx_add_contacts_company);
        addNewFriendIcon = (ImageView) findViewById(R.id.mx_search_add_new_friend);

        // All four icons are local drawables, but they are loaded through ImageLoader with the
        // avatar display options.
        ImageLoader.getInstance().displayImage(R.drawable.mx_contacts_icon_search_by_name, searchNameIcon, MXKit.getInstance()
                .getAvatarDisplayImageOptions());

        ImageLoader.getInstance().displayImage(R.drawable.mx_contacts_icon_add_account, addPublicNumIcon, MXKit.getInstance()
                .getAvatarDisplayImageOptions());

        ImageLoader.getInstance().displayImage(R.drawable.mx_icon_colleague_directory, addCompanyIcon, MXKit.getInstance()
                .getAvatarDisplayImageOptions());

        ImageLoader.getInstance().displayImage(R.drawable.mx_add_new_friend_icon, addNewFriendIcon, MXKit.getInstance()
                .getAvatarDisplayImageOptions());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and reported as handled, so the superclass never sees it. Every
        // other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AddPersonalContactActivity.this.finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns true only when customActivity names a loadable Activity subclass and it was started.
     * The params go as JSON from ContactRepository under the "params" extra. For example, an empty
     * string returns false at once, and a loadable class that is not an Activity skips the block
     * and also returns false.
     */
    public boolean launchCustomActivity(Context context, String customActivity, ContactsParams params) {
        if (TextUtils.isEmpty(customActivity)) {
            return false;
        }

        try {
            Class<?> clazz = Class.forName(customActivity);
            if (clazz != null & Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(context, clazz);
                intent.putExtra("params", ContactRepository.getInstance().buildParamsJson(params));
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as an unknown class name, is logged and becomes a false return,
            // so the caller falls back.
            MXLog.e("mx_app_warning", e);
        }
        return false;
    }

}
